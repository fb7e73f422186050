/*
 * Pairs a region with a description text; the parser builds one for each entry of the JSON
 * description array.
 */
package com.common.upgrade.bean;

public class LanguageDescriptionInfo {

	private String region;
	private String value;

	public LanguageDescriptionInfo() {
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
