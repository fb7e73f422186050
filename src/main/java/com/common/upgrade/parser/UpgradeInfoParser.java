/*
 * Builds an UpgradeInfo from the server's upgrade JSON. parse, the JsonParser hook, hands the
 * object to parseUpgradeInfo. Flat fields are read with optString and optBoolean, so a missing key
 * gives an empty string or false rather than an error. When versionName or description hold JSON
 * arrays, it also builds per-region lists from their region/value objects.
 */
package com.common.upgrade.parser;

import com.common.upgrade.bean.LanguageDescriptionInfo;
import com.common.upgrade.bean.LanguageVersionInfo;
import com.common.upgrade.bean.UpgradeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfoParser extends JsonParser {

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseUpgradeInfo(json);
	}

	protected UpgradeInfo parseUpgradeInfo(JSONObject json) throws JSONException {
		UpgradeInfo upgradeInfo = new UpgradeInfo();

		String url = json.optString("url");
		String version = json.optString("version");
		String result = json.optString("result");
		String versionName = json.optString("versionName");
		String mustUpdate = json.optString("mustUpdate");
		String md5 = json.optString("md5");

		String key = json.optString("key");
		String gpKey = json.optString("gpKey");

		boolean isJumpGp = json.optBoolean("isJumpGp");

		// versionName is read twice: as text above and as an array here. A plain string fails to
		// parse, so only the text is kept. An array also fills the list, and the text field then
		// holds the array's JSON.
		JSONArray array = parseArray(json, "versionName");
		if (array != null && array.length() != 0) {
			List<LanguageVersionInfo> languageVersionInfos = new ArrayList<LanguageVersionInfo>();
			for (int i = 0; i < array.length(); i++) {
				LanguageVersionInfo languagesVersionInfo = new LanguageVersionInfo();
				// An element that is not a JSON object throws JSONException, which leaves parse
				// without returning an UpgradeInfo.
				JSONObject object = array.getJSONObject(i);
				languagesVersionInfo.setRegion(object.optString("region"));
				languagesVersionInfo.setValue(object.optString("value"));
				languageVersionInfos.add(languagesVersionInfo);
			}
			// A list is set only for a non-empty array; otherwise UpgradeInfo keeps whatever
			// default it has.
			upgradeInfo.setLanguagesVersionInfos(languageVersionInfos);
		}

		JSONArray arrayDes = parseArray(json, "description");
		if (arrayDes != null && arrayDes.length() != 0) {
			List<LanguageDescriptionInfo> languageDescriptionInfos = new ArrayList<LanguageDescriptionInfo>();
			for (int i = 0; i < arrayDes.length(); i++) {
				LanguageDescriptionInfo languageDescriptionInfo = new LanguageDescriptionInfo();
				JSONObject object = arrayDes.getJSONObject(i);
				languageDescriptionInfo.setRegion(object.optString("region"));
				languageDescriptionInfo.setValue(object.optString("value"));
				languageDescriptionInfos.add(languageDescriptionInfo);
			}
			upgradeInfo.setLanguagesDescriptionInfos(languageDescriptionInfos);
		}

		upgradeInfo.setUrl(url);
		upgradeInfo.setVersion(version);
		upgradeInfo.setResult(result);
		upgradeInfo.setVersionName(versionName);
		upgradeInfo.setMustUpdate(mustUpdate);
		upgradeInfo.setMd5(md5);

		upgradeInfo.setKey(key);
		upgradeInfo.setGpKey(gpKey);

		upgradeInfo.setJumpGp(isJumpGp);

		return upgradeInfo;
	}

	/**
	 * Re-parses the field's text, so text that is not a JSON array, a missing key included, makes
	 * the constructor throw, and null is returned instead.
	 */
	private static JSONArray parseArray(JSONObject json, String name) {
		try {
			return new JSONArray(json.optString(name));
		} catch (JSONException e) {
			return null;
		}
	}
}
