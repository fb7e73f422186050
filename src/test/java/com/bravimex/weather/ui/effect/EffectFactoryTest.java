/*
 * Creates every weather effect id from 1 to 24 on a SurfaceView, starts it, draws three frames
 * onto a 540 by 960 bitmap canvas and releases it. It then checks that weather code 32 by day maps
 * to effect 24, whose type is also 24. Native graphics mode is set, so bitmap loading and drawing
 * run through real graphics code.
 */
package com.bravimex.weather.ui.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.bravimex.weather.ui.effect.precipitation.WeatherEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFactoryTest {

    @Test
    public void everyEffectLoadsItsBitmapsAndDrawsFrames() {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888));
        // Ids run from 1 to 24 inclusive, and a null from createEffect fails with the id in the
        // message.
        for (int id = 1; id <= 24; id++) {
            WeatherEffect effect = EffectFactory.createEffect(id, view);
            assertNotNull("effect " + id, effect);
            effect.start();
            Paint paint = new Paint();
            // Three frames are drawn, so drawing continues past the first frame after start.
            for (int frame = 0; frame < 3; frame++) {
                effect.drawEffect(canvas, paint);
            }
            // Each effect is released before the next id is created.
            effect.release();
        }
    }

    @Test
    public void blusteryWeatherGetsTheWindEffectUnderItsOwnType() {
        // WeatherEffectView keys the effect's alpha by getType()
        int id = EffectFactory.getIconId(32, TimeOfDay.Day);
        assertEquals(24, id);
        assertEquals(24, EffectFactory.createEffect(id, new SurfaceView(RuntimeEnvironment.getApplication())).getType());
    }
}
