/*
 * Callback that receives one string of text content to show.
 */
package com.common.upgrade.callback;

public interface ToastContentCallback {
    void onContentCallback(String content);
}
