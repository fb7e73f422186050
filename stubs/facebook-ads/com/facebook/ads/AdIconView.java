// Stand-in for the Audience Network SDK's com.facebook.ads.AdIconView: an empty frame where the SDK
// would draw the ad's icon.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
