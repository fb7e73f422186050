/*
 * Turns on the general debug settings, then checks that the choices reach the shared UserSession
 * and that the next city search is answered by the rule's server. Each choice goes through choose,
 * which follows the framework's order: the change listener must accept the value before the
 * preference stores it. The server's authority is the last value set, after the scheme, method and
 * network lists.
 */
package com.bravimex.weather.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.model.UserSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralDebugActivityTest {
    /**
     * A new server for each test method; its authority is the value given to the last preference.
     */
    @Rule
    public WeatherServerRule server = new WeatherServerRule();

    @Test
    public void httpGetAndApacheSendTheNextQueryToTheChosenAuthority() throws Exception {
        GeneralDebugActivity activity = Robolectric.buildActivity(GeneralDebugActivity.class).setup().get();
        choose(activity, "key_general_enable", true);
        choose(activity, "key_general_scheme", "1");
        choose(activity, "key_general_method", "1");
        choose(activity, "key_general_network", "0");
        choose(activity, "key_general_authority", server.authority());

        UserSession session = UserSession.getInstance();
        // The session is expected to hold the four choices in its four string fields, in the order
        // scheme, method, network, authority. Joining them into one string compares all four at
        // once, and a failure shows every field.
        assertEquals("http GET apache " + server.authority(), session.getSessionId() + " " + session.getUuid()
                + " " + session.getUserName() + " " + session.getToken());
        // The callback can run on another thread, so the one-element array carries its result out
        // of the lambda and the latch makes the test wait, failing after 30 seconds instead of
        // hanging.
        final WeatherInfo[] weather = new WeatherInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        WeatherCore.getInstance().searchCity("2151330", (id, code, msg, data) -> {
            weather[0] = data;
            done.countDown();
        });
        assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
        // The answer is expected to carry the queried id in its source type.
        assertEquals("2151330", weather[0].getSourceType());
    }

    /** What the preference screen does with the user's choice: ask the listener, then store it. */
    private static void choose(GeneralDebugActivity activity, String key, Object value) {
        Preference preference = activity.findPreference(key);
        // assertTrue fails the test if the listener rejects the value; a real screen would not
        // store a rejected value either.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        // The value's type must match the preference kind (Boolean for a check box, String for
        // list and text preferences), or the cast throws ClassCastException.
        if (preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) preference).setChecked((Boolean) value);
        } else if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue((String) value);
        } else {
            ((EditTextPreference) preference).setText((String) value);
        }
    }
}
