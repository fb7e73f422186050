/*
 * Wraps android.util.Base64 for encoding only; no decoder is offered here.
 */
package com.common.upgrade.util;

import android.util.Base64;

public class Base64Util {

    /**
     * Standard Base64 on one line, with padding.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
