/*
 * Turns one JSON entry of the remote configuration into a StringElement, picking the key through
 * getValueKey and storing the version number in versionNo.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * A String entry of the remote configuration: {"param":..,"value":..,"grayValue":..,"fromVersion":n}.
 */
public class StringElement extends BaseElement {
    private String value;

    /**
     * Reads the gray value when gray mode is on and the entry has one, else the value; null when
     * the entry has neither.
     */
    public static StringElement fromJson(JSONObject object, boolean isGray) {
        String key = getValueKey(object, isGray);
        if (!object.has(key)) {
            return null;
        }
        StringElement element = new StringElement();
        // A non-string value is given as its text form, so the number 5 becomes "5".
        element.value = object.optString(key);
        element.versionNo = object.optInt(VERSION_TAG);
        return element;
    }

    public String getValue() {
        return value;
    }
}
