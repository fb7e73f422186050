// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (obfuscated member
// names kept, as the app calls them).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public static abstract class Image {

        /** The image's drawable. */
        public abstract Drawable a();
    }
}
