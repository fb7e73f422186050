/*
 * Subclasses turn one JSONObject into one item, and parse(JSONArray) applies this to every element
 * in order.
 */
package com.common.upgrade.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses each object of a JSON array with parse(JSONObject).
 */
public abstract class JsonParser<T> {

	protected abstract Object parse(JSONObject json) throws JSONException;

	@SuppressWarnings("unchecked")
	public ArrayList<T> parse(JSONArray array) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// The cast is unchecked, so a result of the wrong type only fails where the list is
			// read; an element that is not an object throws JSONException.
			list.add((T) parse(array.getJSONObject(i)));
		}
		return list;
	}
}
