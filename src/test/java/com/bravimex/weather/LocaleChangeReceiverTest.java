/*
 * Switches the default locale to France, sends the system locale-changed broadcast, and checks
 * that WeatherCore's query language follows as a language-region tag. The default locale is
 * captured when the test instance is built and restored after each test, so other tests keep the
 * device locale.
 */
package com.bravimex.weather;

import android.content.Intent;
import android.os.Looper;

import com.bravimex.weather.core.WeatherCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    @Test
    public void localeChangeResetsTheQueryLanguage() {
        Locale.setDefault(Locale.FRANCE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling delivers the broadcast to the receivers registered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr-FR", WeatherCore.getInstance().getLanguage());
    }
}
