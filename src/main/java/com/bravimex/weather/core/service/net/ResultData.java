/*
 * A generic response envelope of code, message and a payload of type T. It is filled by its JSON
 * mapper, or directly by RequestExecutor when a call fails. code stays 0 when nothing sets it.
 */
package com.bravimex.weather.core.service.net;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(serializeNullCollectionElements = true, serializeNullObjects = true)
public class ResultData<T> {
	@JsonField(name = "code")
	private int code;

	@JsonField(name = "message")
	private String message;

	@JsonField(name="data")
	private T data;

	public ResultData(int code, String message) {
		super();
		this.message = message;
		this.code = code;
	}

	public ResultData() {
		super();

	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}


	
}
