/*
 * Maps numeric weather codes to effect ids and builds the animated effect for each id. getIconId
 * turns a weather code and a time of day into an id, and createEffect turns an id into a
 * WeatherEffect drawn on a SurfaceView. Every nonzero id that getIconId returns (1, 2, 3, 4, 7, 8,
 * 12, 16, 18, 22, 24) is one of createEffect's cases. An id of 0 makes createEffect return null.
 */
package com.bravimex.weather.ui.effect;

import android.content.Context;
import android.view.SurfaceView;

import com.bravimex.weather.ui.effect.precipitation.BlankEffect;
import com.bravimex.weather.ui.effect.precipitation.CloudsEffect;
import com.bravimex.weather.ui.effect.precipitation.DenseRainEffect;
import com.bravimex.weather.ui.effect.precipitation.DustEffect;
import com.bravimex.weather.ui.effect.precipitation.FadingSnowEffect;
import com.bravimex.weather.ui.effect.precipitation.FogEffect;
import com.bravimex.weather.ui.effect.precipitation.FogTileEffect;
import com.bravimex.weather.ui.effect.precipitation.HailEffect;
import com.bravimex.weather.ui.effect.precipitation.IdleEffect;
import com.bravimex.weather.ui.effect.precipitation.NoneEffect;
import com.bravimex.weather.ui.effect.precipitation.RainEffect;
import com.bravimex.weather.ui.effect.precipitation.RainEffect2;
import com.bravimex.weather.ui.effect.precipitation.RainRippleEffect;
import com.bravimex.weather.ui.effect.precipitation.RainSnowEffect;
import com.bravimex.weather.ui.effect.precipitation.RainSnowEffect2;
import com.bravimex.weather.ui.effect.precipitation.RainSnowEffect3;
import com.bravimex.weather.ui.effect.precipitation.RainSnowEffect4;
import com.bravimex.weather.ui.effect.precipitation.SnowEffect;
import com.bravimex.weather.ui.effect.precipitation.SnowHailEffect;
import com.bravimex.weather.ui.effect.precipitation.StarsCloudsEffect;
import com.bravimex.weather.ui.effect.precipitation.StarsEffect;
import com.bravimex.weather.ui.effect.precipitation.SunEffect;
import com.bravimex.weather.ui.effect.precipitation.ThunderRainEffect;
import com.bravimex.weather.ui.effect.precipitation.WeatherEffect;
import com.bravimex.weather.ui.effect.precipitation.WindBitmapEffect;

public class EffectFactory {
	
	/**
	 * Codes without a case return 0. For example, code 4 at Night gives 4 and code 29 gives 16
	 * whatever the time.
	 */
	public static int getIconId(int weatherCode, TimeOfDay daytime){
          int iconId = 0;
          switch (weatherCode) {
              case 1:
              case 2:
              case 3:
              case 5:
                  // The ternary treats anything but Day, including null, as night, so code 1 with
                  // a null daytime yields 2.
                  iconId = daytime == TimeOfDay.Day ? 1 : 2;
                  break;
              case 4:
              case 6:
                  iconId = daytime == TimeOfDay.Day ? 3 : 4;
                  break;
              case 7:
              case 8:
                  // without a known time of day the id stays 0
                  if (daytime == TimeOfDay.Day) {
                      iconId = 3;
                  } else if (daytime == TimeOfDay.Night) {
                      iconId = 4;
                  }
                  break;
              // Codes 24 and 25 give 7, the same id that createEffect builds as the hail effect.
              case 11:
                  iconId = 8;
                  break;
              case 12:
              case 13:
              case 14:
              case 18:
              case 26:
              case 39:
              case 40:
                  iconId = 12;
                  break;
              case 15:
              case 16:
              case 17:
              case 41:
              case 42:
                  iconId = 22;
                  break;
              case 19:
              case 20:
              case 21:
              case 22:
              case 23:
              case 43:
              case 44:
                  iconId =  18;
                  break;
              case 24:
              case 25:
                  iconId = 7;
                  break;
              case 29:
                  iconId = 16;
                  break;
              case 32:
                  iconId = 24;
                  break;
              case 33:
              case 34:
              case 37:
                  iconId = daytime == TimeOfDay.Day ? 1 : 2;
                  break;
              case 35:
              case 36:
              case 38:
                  iconId = daytime == TimeOfDay.Day ? 3 : 4;
                  break;
              default:
                  break;
          }

          return iconId;
    }
	
	/**
	 * Returns null for any id outside 1 to 24, including 0 from getIconId, so callers must check
	 * before use.
	 */
	public static WeatherEffect createEffect(int effect, SurfaceView surface) {
		// All effects are built from the surface's context, and both fog variants also receive the
		// surface itself.
		Context ctx = surface.getContext();
		WeatherEffect particle = null;
		switch (effect) {
		case 1:
			particle = new SunEffect(ctx);
			break;
		case 2:
			particle = new StarsEffect(ctx);
			break;
		case 3:
			particle = new CloudsEffect(ctx);
			break;
		case 4:
			particle = new StarsCloudsEffect(ctx);
			break;
		case 5:
			particle = new DustEffect(ctx);
			break;
		case 6:
			particle = new FogEffect(ctx, surface);
			break;
		case 7:
			particle = new HailEffect(ctx);
			break;
		case 8:
			particle = new FogTileEffect(ctx, surface);
			break;
		case 9:
			particle = new RainSnowEffect(ctx);
			break;
		case 10:
			particle = new RainEffect(ctx);
			break;
		case 11:
			particle = new RainRippleEffect(ctx);
			break;
		case 12:
			particle = new RainEffect2(ctx);
			break;
		case 13:
			particle = new RainSnowEffect2(ctx);
			break;
		case 14:
			particle = new DenseRainEffect(ctx);
			break;
		case 15:
			particle = new SnowHailEffect(ctx);
			break;
		case 16:
			particle = new RainSnowEffect3(ctx);
			break;
		case 17:
			particle = new FadingSnowEffect(ctx);
			break;
		case 18:
			particle = new SnowEffect(ctx);
			break;
		case 19:
			particle = new IdleEffect(ctx);
			break;
		case 20:
			particle = new BlankEffect(ctx);
			break;
		case 21:
			particle = new NoneEffect(ctx);
			break;
		case 22:
			particle = new ThunderRainEffect(ctx);
			break;
		case 23:
			particle = new RainSnowEffect4(ctx);
			break;
		case 24:
			particle = new WindBitmapEffect(ctx);
			break;
		default:
			particle = null;
			break;
		}	
		
		return particle; 
	}
}
