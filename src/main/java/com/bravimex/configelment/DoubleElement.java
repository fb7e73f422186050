/*
 * Turns one JSON entry of the remote configuration into a DoubleElement, picking the key through
 * getValueKey and storing the version number in versionNo.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * A double entry of the remote configuration: {"param":..,"value":..,"grayValue":..,"fromVersion":n}.
 */
public class DoubleElement extends BaseElement {
    private double value;

    /**
     * Reads the gray value when gray mode is on and the entry has one, else the value; null when
     * the entry has neither.
     */
    public static DoubleElement fromJson(JSONObject object, boolean isGray) {
        String key = getValueKey(object, isGray);
        if (!object.has(key)) {
            return null;
        }
        DoubleElement element = new DoubleElement();
        // A numeric string such as "2.5" is parsed; a value that is not a number gives NaN, not 0.
        element.value = object.optDouble(key);
        element.versionNo = object.optInt(VERSION_TAG);
        return element;
    }

    public double getValue() {
        return value;
    }
}
