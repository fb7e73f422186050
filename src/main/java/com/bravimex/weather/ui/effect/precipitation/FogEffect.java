/*
 * Scrolls a fog strip sideways by drawing the same bitmap twice, edge to edge, so it appears
 * endless. initialize first decodes the bitmap scaled to the surface height and then places the
 * two layers; the order matters because the layer positions use the decoded width. Each drawEffect
 * call clears the canvas, draws both layers at their velocity coordinates, and then steps them.
 */
package com.bravimex.weather.ui.effect.precipitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceView;

import com.bravimex.weather.R;
import com.bravimex.weather.ui.effect.particle.Drop;

import java.util.ArrayList;

public class FogEffect extends WeatherEffect {

    /**
     * Static, so all FogEffect instances share it. loadBitmap sets it to screenWidth minus the
     * bitmap width, which right-aligns the first layer: a 2000-pixel-wide bitmap on a 1080-pixel
     * screen starts at -920.
     */
    private static float fogOffset = -0.0f;
    private Bitmap fogBitmap = null;
    private int fogWidth;
    private ArrayList<Drop> layers = new ArrayList<Drop>();

    public FogEffect(Context context, SurfaceView surface) {
        super(context, surface);
        initScreenMetrics();
    }

    @Override
    public void draw(Canvas canvas) {
        // do nothing here now
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) return;
        drawLayers(canvas, paint);
        scrollLayers();
    }

    @Override
    protected void initialize() {
        loadBitmap();
        initLayers();
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public int getBackground() {
        return R.drawable.cloudy_fog_bg;
    }

    @Override
    public long getDuration() {
        return 30;
    }

    @Override
    public void release() {
        if (fogBitmap != null && !fogBitmap.isRecycled()) {
            fogBitmap.recycle();
        }
    }

    private void loadBitmap() {
        // load fog images
        BitmapFactory.Options resOptions = new BitmapFactory.Options();
        resOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.fog, resOptions);
        // Ratio of the bitmap's natural height to the surface height. Declaring that ratio times
        // the screen density as the source density makes the decoder scale by its inverse: for a
        // 1600-pixel-high image, an 800-pixel surface and density 480, inDensity is 960 and the
        // result is half size, 800 pixels high. The (int) cast truncates, so the fit is close but
        // not always exact.
        double scaleY = (double) resOptions.outHeight / getSurfaceHeight();
        resOptions.inScaled = true;
        resOptions.inDensity = (int) (scaleY * screenDensity);
        resOptions.inTargetDensity = screenDensity;
        resOptions.inJustDecodeBounds = false;
        fogBitmap = BitmapFactory.decodeResource(resources, R.drawable.fog,resOptions);
        fogOffset = screenWidth - fogBitmap.getWidth() + 0.0f;
        fogWidth = fogBitmap.getWidth();
    }

    private void initLayers() {
        Drop layer = new Drop(0, fogOffset, 0, 5);
        layers.add(layer);
        // The second layer starts exactly one bitmap width to the left, so its right edge meets
        // the first layer's left edge.
        layer = new Drop(1, fogOffset - (float)fogWidth, 0, 5);
        layers.add(layer);
    }

    private void drawLayers(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clears the previous frame to transparent before both layers are drawn over it.
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // draw layers
        for (int i = 0; i < layers.size(); i++) {
            Drop layer = layers.get(i);
            canvas.drawBitmap(fogBitmap, layer.getVelocity().x, layer.getVelocity().y, paint);
        }
    }

    // move both layers; a layer that left the screen is placed behind the other one
    private void scrollLayers() {
        Drop layer1 = layers.get(0);
        Drop layer2 = layers.get(1);
        // Only reaching screenWidth triggers re-anchoring, so this scheme relies on the layers
        // moving rightwards. With width 1080 and fogWidth 2000, once layer1's x reaches 1080 it is
        // set to layer2's new x minus 2000.
        if (layer1.getVelocity().x >= screenWidth) {
            layer2.getVelocity().x += layer2.getAcceleration().x;
            layer1.getVelocity().x = layer2.getVelocity().x - fogWidth;
        } else {
            layer1.getVelocity().x += layer1.getAcceleration().x;
            if (layer2.getVelocity().x >= screenWidth) {
                layer1.getVelocity().x += layer1.getAcceleration().x;
                layer2.getVelocity().x = layer1.getVelocity().x - fogWidth;
            } else {
                layer2.getVelocity().x += layer2.getAcceleration().x;
            }
        }
    }
};
