// Stand-in for the JD ad SDK's com.jd.ui.AdViewFlipper: the flipper that rotates banner pages.
package com.jd.ui;

import android.content.Context;
import android.widget.ViewFlipper;

public class AdViewFlipper extends ViewFlipper {

    public AdViewFlipper(Context context) {
        super(context);
    }
}
