// Stand-in for the JD ad SDK's AdResources, which reads the SDK's bundled images. Those are not
// available: a plain grey circle stands in for each.
package com.jd.jdadsdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

class AdResources {

    static void init(Context context) {
    }

    static Drawable getDrawable(Context context, String file) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(0xCC555555);
        return d;
    }
}
