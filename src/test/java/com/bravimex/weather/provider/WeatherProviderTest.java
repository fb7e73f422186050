/*
 * Checks the app's two content providers through a ContentResolver. The city provider answers a
 * row-id URI with that single row, and the settings provider keeps the weather-used flag.
 * insertCity returns the row id parsed from the URI that the insert hands back, which is the id
 * the row-id query needs.
 */
package com.bravimex.weather.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.provider.Uris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The two content providers through the ContentResolver, as other apps and the app reach them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {

    private long insertCity(ContentResolver resolver, String cityId, String name) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("name", name);
        return ContentUris.parseId(resolver.insert(Uris.CityUri.CONTENT_URI, values));
    }

    @Test
    public void queryByRowIdReturnsThatRowAlone() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insertCity(resolver, "2151330", "Beijing");
        long shanghai = insertCity(resolver, "2151849", "Shanghai");
        // Two rows exist, so a count of 1 proves the appended id filters the query. Only the name
        // column is requested, so it is column 0.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(Uris.CityUri.CONTENT_URI, shanghai),
                new String[]{"name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Shanghai", c.getString(0));
        }
    }

    @Test
    public void settingsProviderStoresWeatherUsed() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is set to 1 and then back to 0, so each read returns what was written, not a
        // default.
        CommonUtils.setWeatherUsed(app, 1);
        assertEquals(1, CommonUtils.getWeatherUsed(app));
        CommonUtils.setWeatherUsed(app, 0);
        assertEquals(0, CommonUtils.getWeatherUsed(app));
        Uri settings = Uri.parse("content://com.bravimex.weather.settings.provider/settings");
        // After two writes there is still one settings row: the second write changes that row
        // instead of adding one.
        try (Cursor c = app.getContentResolver().query(settings, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
