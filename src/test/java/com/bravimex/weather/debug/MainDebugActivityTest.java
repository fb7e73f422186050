/*
 * Opens the main debug menu and clicks each of its four entries, checking that every entry starts
 * the matching debug activity. keys and screens are parallel arrays, so entry i must open
 * screens[i]. The click calls the preference's listener directly, and the started intent is taken
 * from the application shadow's queue.
 */
package com.bravimex.weather.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainDebugActivityTest {

    @Test
    public void eachEntryOpensItsScreen() {
        MainDebugActivity menu = Robolectric.buildActivity(MainDebugActivity.class).setup().get();
        String[] keys = {"pre_key_debug_server", "pre_key_debug_weather", "pre_key_debug_ads", "pre_key_debug_smart_tips"};
        Class<?>[] screens = {GeneralDebugActivity.class, TipsDebugActivity.class, AdwareDebugActivity.class,
                SmartTipsDebugActivity.class};
        PreferenceScreen root = menu.getPreferenceScreen();
        for (int i = 0; i < keys.length; i++) {
            // The listener gets the same preference it is attached to, as the framework would pass
            // it.
            root.findPreference(keys[i]).getOnPreferenceClickListener().onPreferenceClick(root.findPreference(keys[i]));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The cast is unchecked but holds, because every class in screens is an activity.
            if (i == 3) {
                // the smart tips screen opens with no city stored (the others have their own tests)
                Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup();
            }
        }
    }
}
