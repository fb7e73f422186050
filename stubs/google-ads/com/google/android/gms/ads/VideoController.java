// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController: the stand-in's ads
// carry no video.
package com.google.android.gms.ads;

public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    /** Whether the ad has video content. */
    public boolean b() {
        return false;
    }

    /** The video's aspect ratio; 0 without video. */
    public float c() {
        return 0f;
    }

    /**
     * Kept but never called back here.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static abstract class VideoLifecycleCallbacks {

        /** Video ended. */
        public void a() {
        }
    }
}
