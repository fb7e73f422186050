/*
 * Runs the shared version check against a base URL the caller supplies, with no version string and
 * no report callback.
 */
package com.common.upgrade.download;

import android.content.Context;

public class KeyedVersionJob extends AbstractVersionJob{

	private String baseUrl;
	
	public KeyedVersionJob(Context context, String key,String baseUrl) {
		super(context, key);
		this.baseUrl = baseUrl;
	}

	@Override
	public String getUrl() {
		return "" + baseUrl;
	}
}
