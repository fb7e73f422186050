/*
 * Turns one JSON entry of the remote configuration into an IntElement, picking the key through
 * getValueKey and storing the version number in versionNo.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * A int entry of the remote configuration: {"param":..,"value":..,"grayValue":..,"fromVersion":n}.
 */
public class IntElement extends BaseElement {
    private int value;

    /**
     * Reads the gray value when gray mode is on and the entry has one, else the value; null when
     * the entry has neither.
     */
    public static IntElement fromJson(JSONObject object, boolean isGray) {
        String key = getValueKey(object, isGray);
        if (!object.has(key)) {
            return null;
        }
        IntElement element = new IntElement();
        // A fraction is cut off, so 2.9 gives 2; text that is not a number gives 0.
        element.value = object.optInt(key);
        element.versionNo = object.optInt(VERSION_TAG);
        return element;
    }

    public int getValue() {
        return value;
    }
}
