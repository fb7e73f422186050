// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdOptions.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {

        private VideoOptions videoOptions;
        private int adChoicesPlacement;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        /** Sets the corner of the AdChoices icon. */
        public Builder b(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        /** Builds the options. */
        public NativeAdOptions a() {
            // Unlike the SDK's, the built options keep nothing set on the builder.
            return new NativeAdOptions();
        }
    }
}
