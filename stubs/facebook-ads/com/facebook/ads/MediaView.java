// Stand-in for the Audience Network SDK's com.facebook.ads.MediaView: an empty frame where the SDK
// would draw the ad's main image or video.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
