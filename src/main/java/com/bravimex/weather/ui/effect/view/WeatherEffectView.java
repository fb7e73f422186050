/*
 * Draws an animated weather effect on a transparent SurfaceView placed above the window, using its
 * own render thread. setWeatherType takes each effect from effectCache or builds it through
 * EffectFactory, then hands it to scheduleSwitch. scheduleSwitch posts switchRunnable on the
 * supplied Handler 500 ms later; the runnable swaps in the pending effect and starts the render
 * thread if none is alive. The render thread and switchRunnable share the surfaceHolder monitor:
 * during a switch the thread clears the surface and waits until it is notified. Scroll callbacks
 * store a fade alpha per weather type, which the thread applies when drawing, and surfaceDestroyed
 * stops the thread and releases the cached effects.
 */
package com.bravimex.weather.ui.effect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ScrollView;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.ui.effect.EffectFactory;
import com.bravimex.weather.ui.effect.precipitation.WeatherEffect;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WeatherEffectView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final String TAG = "WeatherEffectView";

    /**
     * Type 0 means no effect is chosen; reset and stopThread return to it.
     */
    private int weatherType = 0;
    private boolean running = false;
    /**
     * Set when a new effect is requested while the render thread is drawing one; the thread then
     * clears the surface, waits on surfaceHolder until switchRunnable notifies it, and clears the
     * flag itself.
     */
    private boolean switching = false;
    private boolean surfaceReady = false;
    /**
     * One effect instance per type, created on first request and reused until releaseEffects
     * empties the cache.
     */
    private Map<Integer, WeatherEffect> effectCache;
    private WeatherEffect pendingEffect;
    private WeatherEffect weatherEffect;
    private volatile SurfaceHolder surfaceHolder;
    private Paint paint;
    private Thread renderThread;
    private Handler handler;
    private int viewHeight = -1;// View height(from top to bottom)
    /**
     * Fade alpha from 0 to 255 keyed by weather type, written by updateAlpha and read by the
     * render thread under the current effect's type.
     */
    private Map<Integer, Integer> alphaMap = new HashMap<Integer, Integer>();

    /**
     * Runs on the handler's thread after the delay set in scheduleSwitch. Only when a switch is
     * pending does it reset the old effect, install pendingEffect and wake the waiting render
     * thread; it then starts a render thread whenever none is alive.
     */
    private Runnable switchRunnable = new Runnable() {

        @Override
        public void run() {
            if (switching) {
                // Holding the surfaceHolder monitor keeps the swap out of the middle of a frame,
                // and it is the monitor the render thread waits on.
                synchronized (surfaceHolder) {

                    if (weatherEffect != null) {
                        weatherEffect.reset();
                    }
                    weatherEffect = pendingEffect;
                    if (weatherEffect != null) {
                        Logger2.debug(TAG, "switch new weather effect : " + weatherEffect.getType());
                    }
                    try {
                        surfaceHolder.notifyAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The render thread is started here rather than in surfaceCreated, so drawing begins
            // only after a scheduled switch has run.
            if (renderThread == null || !renderThread.isAlive()) {
                renderThread = new Thread(WeatherEffectView.this);
                renderThread.start();
            }
        }
    };

    public WeatherEffectView(Context context) {
        super(context);
        initView();
    }

    public WeatherEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WeatherEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public WeatherEffectView(Context context, AttributeSet attrs, int defStyle, int defStyleSecond) {
        super(context, attrs, defStyle, defStyleSecond);
        initView();
    }

    /**
     * A transparent format together with setZOrderOnTop puts the surface above the window, so
     * cleared pixels show the content beneath it.
     */
    private void initView() {
        effectCache = new HashMap<Integer, WeatherEffect>();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        paint = new Paint();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * If the render thread is alive with an effect, the new effect waits in pendingEffect with
     * switching set; otherwise it becomes current at once so the first run has something to draw.
     * Example: thread drawing type 1, call with type 2, so switching becomes true, the type 2
     * effect is cached and scheduled, and the thread clears and waits until switchRunnable swaps
     * it in. Repeating the current type while no switch is pending only reschedules, which
     * restarts a stopped thread.
     */
    public synchronized void setWeatherType(int type, boolean animate) {
        if (type != weatherType) {
            if (renderThread != null && renderThread.isAlive() && weatherEffect != null) {
                switching = true;
            } else {
                switching = false;
            }
            weatherType = type;
            Logger2.debug(TAG, "[setWeatherType], weatherEffectType:" + type);
            // Type 0 updates weatherType but selects no effect, so the current effect stays in
            // place.
            if (type != 0) {
                WeatherEffect effect = effectCache.get(Integer.valueOf(type));
                if (effect == null) {
                    effect = EffectFactory.createEffect(type, this);
                    if (effect != null) {
                        effectCache.put(Integer.valueOf(type), effect);
                    }
                }
                if (effect != null) {
                    // The background changes only when animate is true; resource 0 removes it for
                    // an effect that has none.
                    if (effect.getBackground() > 0 && animate) {
                        setBackgroundResource(effect.getBackground());
                    } else if (animate) {
                        setBackgroundResource(0);
                    }
                    if (!switching) {
                        weatherEffect = effect;
                    }
                    scheduleSwitch(effect);
                }
            }
        } else {
            if (!switching) {
                scheduleSwitch((WeatherEffect) null);
            }
        }
    }

    public synchronized void scheduleSwitch(WeatherEffect effect) {
        // Nothing happens until the surface exists, an effect is current and setHandler has been
        // called. Removing earlier posts collapses rapid calls into one switch, to the last effect
        // requested, 500 ms after the last call.
        if (surfaceReady && (weatherEffect != null) && handler != null) {
            running = true;
            pendingEffect = effect;
            handler.removeCallbacks(switchRunnable);
            handler.postDelayed(switchRunnable, 500);// 500ms delay
        }
    }

    /**
     * Restores the wallpaper colour and type 0; if the thread is drawing, setting switching makes
     * it clear the surface on its next frame and wait until switchRunnable notifies it.
     */
    public void reset() {
        weatherType = 0;
        switching = false;
        setBackgroundColor(getResources().getColor(R.color.wallpaper_bg_color));
        if (renderThread != null && renderThread.isAlive() && weatherEffect != null) {
            switching = true;
        }
    }

    /**
     * Wakes a render thread that may be parked in wait() for a switch, then waits for it to
     * finish.
     */
    private void stopThread() {
        // Clearing running first makes the render thread skip wait() and leave its loop; notifyAll
        // releases it if it is already waiting.
        running = false;
        weatherType = 0;
        synchronized (surfaceHolder) {
            surfaceHolder.notifyAll();
        }
        boolean retry = true;
        // An interrupted join is retried, so this returns only after the render thread has ended.
        while (retry) {
            try {
                if (renderThread != null && renderThread.isAlive()) {
                    renderThread.join();
                }
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        renderThread = null;
    }

    public void stopRendering() {
        running = false;
    }

    /**
     * @return get current type
     */
    public int getWeatherEffectType() {
        return weatherType;
    }

    /**
     * Releases every cached effect and drops the current one, so later requests build effects
     * again through EffectFactory; an empty cache is left untouched.
     */
    private void releaseEffects() {
        if (effectCache != null) {
            if (effectCache.size() > 0) {
                Collection<WeatherEffect> list = effectCache.values();
                Iterator<WeatherEffect> it = list.iterator();
                while (it.hasNext()) {
                    WeatherEffect effect = it.next();
                    effect.release();
                }
                effectCache.clear();
                weatherEffect = null;
            }
        }
    }

    private void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR mode sets every pixel to fully transparent, erasing the last frame.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.debug(TAG, "surfaceCreated");
        surfaceReady = true;
        // With switching false, the null effect is never installed; the posted runnable only
        // starts the render thread if an effect was set earlier.
        scheduleSwitch((WeatherEffect) null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger2.debug(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.debug(TAG, "surfaceDestroyed");
        surfaceReady = false;
        // The thread is stopped before release so no effect is being drawn while it is released.
        stopThread();
        releaseEffects();
    }

    public void setScrollPosition(int height, int scrollY) {
        if (height > 0) {
            viewHeight = height;
        }
        updateAlpha(scrollY);
    }

    /**
     * Alpha falls linearly as content scrolls: viewHeight 1000 and scrollY 250 give 255 × 750 /
     * 1000 = 191 after truncation; scrollY of 1000 or more gives 0, and an unknown height or
     * scrollY of 0 or less gives 255.
     */
    private void updateAlpha(int scrollY) {
        int tempAlpha = 255;
        if (viewHeight > 0 && scrollY > 0) {
            if (scrollY >= viewHeight) {
                tempAlpha = 0;
            } else {
                tempAlpha = (int) (255.0f * ((viewHeight - scrollY) / (Float.parseFloat(String.valueOf(viewHeight)))));
            }
        }
        alphaMap.put(weatherType, tempAlpha);
    }

    public void onScrollChanged(ScrollView forecastScroll, int l, int t, int oldl, int oldt) {
        // The scroll view's height is used only when setScrollPosition has not supplied one.
        if (viewHeight <= 0) {
            viewHeight = forecastScroll.getHeight();
        }
        updateAlpha(t);
    }

    @Override
    public void run() {
        // Clearing any of these three conditions ends the thread; a later switchRunnable starts a
        // new one.
        while (running && surfaceReady && weatherEffect != null) {
            Canvas canvas = null;
            // A static effect is never drawn; for it the loop only sleeps and pauses.
            boolean isWeatherEffectStatic = weatherEffect.isStatic();
            synchronized (surfaceHolder) {
                try {
                    // while switching, clear the canvas and wait for the new effect
                    if (switching) {
                        canvas = surfaceHolder.lockCanvas();
                        clearCanvas(canvas);
                        surfaceHolder.unlockCanvasAndPost(canvas);

                        Logger2.debug(TAG, "update weather effect thread wait !");
                        // Rechecking running keeps a thread that stopThread has told to stop from
                        // waiting for a notify already sent.
                        if (running) {
                            surfaceHolder.wait();
                        }
                        switching = false;
                    }

                    if (!isWeatherEffectStatic) {
                        canvas = surfaceHolder.lockCanvas();
                        // The effect is started on its first drawn frame, which also covers an
                        // effect that was reset during a switch.
                        if (!weatherEffect.isStarted()) {
                            Logger2.debug(TAG, "init weather effect : " + weatherEffect.getType());
                            weatherEffect.start();
                        }
                        if (canvas != null) {
                            if (paint == null) {
                                paint = new Paint();
                            }
                            paint.reset();
                            // Full alpha is used if no alpha was stored for this type yet.
                            Integer alpha = alphaMap.get(weatherEffect.getType());
                            paint.setAlpha(alpha != null ? alpha : 255);
                            weatherEffect.drawEffect(canvas, paint);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posting is skipped once the surface is no longer valid, as after
                    // surfaceDestroyed.
                    if (canvas != null && (surfaceHolder != null) && !isWeatherEffectStatic && isSurfaceValid(surfaceHolder)) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // sleep outside the lock
            WeatherEffect currentEffect = weatherEffect;
            if (currentEffect != null) {
                if (currentEffect.getDuration() > 0) {
                    try {
                        Thread.sleep(currentEffect.getDuration());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentEffect.pause();
            }
        }
    }

    /**
     * False when the holder or its surface is missing.
     */
    private boolean isSurfaceValid(SurfaceHolder holder) {
        boolean valid = false;
        if (holder != null && holder.getSurface() != null) {
            valid = holder.getSurface().isValid();
        }
        return valid;
    }
}
