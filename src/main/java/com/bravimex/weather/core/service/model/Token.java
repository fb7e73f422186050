/*
 * Holds a single jwt string, read and written by Token$$JsonObjectMapper under the JSON name
 * "jwt".
 */
package com.bravimex.weather.core.service.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(serializeNullCollectionElements = true, serializeNullObjects = true)
public class Token {

	@JsonField(name = "jwt")
	private String jwt;

	public String getJwt() {
		return this.jwt;
	}

	public void setJwt(String jwt) {
		this.jwt = jwt;
	}
	
}
