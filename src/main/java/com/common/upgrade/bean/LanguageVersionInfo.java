/*
 * Pairs a region with a version-name value; the parser builds one for each entry of the JSON
 * versionName array.
 */
package com.common.upgrade.bean;

public class LanguageVersionInfo {
	private String region;
	private String value;

	public LanguageVersionInfo() {
	}

	public String getRegion() {
		return region;
	}

	public String getValue() {
		return value;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
