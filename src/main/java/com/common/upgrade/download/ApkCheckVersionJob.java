/*
 * Checks for a new APK version by sending the shared signed request to a fixed endpoint, passing
 * on the key, version string and report callback.
 */
package com.common.upgrade.download;

import android.content.Context;

import com.common.upgrade.callback2.ReportDataManager;

public class ApkCheckVersionJob extends AbstractVersionJob {
	
	public ApkCheckVersionJob(Context context,String key,
			String numStr, ReportDataManager callback) {
		super(context, key,numStr,callback);
	}

	@Override
	public String getUrl() {
		return "https://service.example/uploadapk/jwt/APKCheckVersion";
	}
}
