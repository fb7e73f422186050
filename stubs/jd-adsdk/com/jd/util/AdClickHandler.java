// Stand-in for the JD ad SDK's com.jd.util.AdClickHandler: opens a clicked ad's landing page in the
// browser.
package com.jd.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdClickHandler {

    public static void handleClick(Context context, String posId, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
