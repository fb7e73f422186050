/*
 * Turns a native ad response body into NativeAdRef objects, one per element of its "items" array,
 * and tags each with the position id.
 */
package com.jd.jdadsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdParser {
	/**
	 * Stays empty when the response is null, has no items or fails to parse.
	 */
	private List ads = new ArrayList(30);

	private Response response;

	public NativeAdParser(Response response,String posId) {
		if (response != null) {
			this.response = response;
			JSONArray jsArray;
			try {
				jsArray = new JSONObject(this.response.getBody())
						.getJSONArray("items");
				if (jsArray != null && jsArray.length() > 0) {
					for (int i = 0; i < jsArray.length(); i++) {
						NativeAdRef adRef = new NativeAdRef();
						JSONObject item = jsArray.getJSONObject(i);
						// The opt getters leave absent fields as 0 or an empty string instead of
						// throwing.
						adRef.setId(item.optInt("id"));
						adRef.setTitle(item.optString("title"));
						adRef.setImgUrl(item.optString("img"));
						// Track URLs are set only for a non-empty array; otherwise the ref keeps a
						// null array, which doShowReport skips.
						if (item.optJSONArray("track_urls") != null) {
							JSONArray array = item.optJSONArray("track_urls");
							if (array.length() > 0) {
								String array_track[] = new String[array
										.length()];
								String tracks;
								for (int j = 0; j < array.length(); j++) {
									tracks = array.getString(j);
									array_track[j] = tracks;
									AdLogger
											.debug("myTag track_urls is : "+array_track[j]);
								}
								adRef.setTrackUrl(array_track);
							}
						}
						adRef.setUrl(item.optString("url"));
						adRef.setDesc(item.optString("desc"));
						adRef.setPosId(posId);
						ads.add(adRef);
					}
				}
			} catch (JSONException e) {
				// A parse error ends the loop, and refs added before it stay in the list.
				e.printStackTrace();
			}
		}
	}
	
	public List getAds(){
		// Returns the internal list itself.
		return ads;
	}

}
