/*
 * Scrolls a fog strip sideways as a seamless loop of two copies of one bitmap. The bitmap is
 * scaled so that it covers at least the full screen width and at least half the screen height.
 * initialize decodes the bitmap before placing the layers, because their start positions depend on
 * the decoded width. Each drawEffect call clears the canvas, draws both copies at their velocity
 * coordinates, and then advances them.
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

public class FogTileEffect extends WeatherEffect {

    private final int mode;
    /**
     * Static, so all FogTileEffect instances share it. loadBitmap sets it so that the first
     * layer's right edge lines up with the screen's right edge.
     */
    private static float fogOffset = -0.0f;
    private Bitmap fogBitmap = null;
    private int fogWidth;
    private ArrayList<Drop> layers = new ArrayList<Drop>();

    public FogTileEffect(Context context, SurfaceView surface) {
        super(context, surface);
        mode = 0;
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
        return 8;
    }

    @Override
    public int getBackground() {
        // Returns 0 rather than a drawable resource id.
        return 0;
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
        //this flag to obtain output dimensions without any decoding
        resOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.fog, resOptions);
        // determine the selected drawable size const fraction of surface view hight or width.
        double scaleY = (double) resOptions.outHeight / (screenHeight / 2.0f);
        double scaleX = (double) resOptions.outWidth / (screenWidth);
        // choose the smaller of the two ratios
        double src2dstRatio = scaleY > scaleX ? scaleX : scaleY;
        resOptions.inScaled = true;
        // set target density into bitmap as const screenDensity
        resOptions.inDensity = (int) (src2dstRatio * screenDensity);
        resOptions.inTargetDensity = (int) (screenDensity);
        resOptions.inJustDecodeBounds = false;
        fogBitmap = BitmapFactory.decodeResource(resources, R.drawable.fog, resOptions);
        fogOffset = screenWidth - fogBitmap.getWidth() + 0.0f;
        fogWidth = fogBitmap.getWidth();
    }

    private void initLayers() {
        Drop layer = new Drop(0, fogOffset, -0.0f, 5);
        layers.add(layer);
        // The second copy sits one bitmap width to the left, so the two copies tile with no gap.
        layer = new Drop(1, fogOffset - (float)fogWidth, -0.0f, 5);
        layers.add(layer);
    }

    private void drawLayers(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Wipes the previous frame to transparent, then restores normal blending for the layers.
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
        // Only reaching screenWidth triggers wrapping, so the loop depends on the layers moving
        // rightwards. The wrapped layer is set exactly fogWidth left of the other one, which keeps
        // the seam closed.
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
