/*
 * Turns one JSON entry of the remote configuration into a BooleanElement, picking the key through
 * getValueKey and storing the version number in versionNo.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * A boolean entry of the remote configuration: {"param":..,"value":..,"grayValue":..,"fromVersion":n}.
 */
public class BooleanElement extends BaseElement {
    private boolean value;

    /**
     * Reads the gray value when gray mode is on and the entry has one, else the value; null when
     * the entry has neither.
     */
    public static BooleanElement fromJson(JSONObject object, boolean isGray) {
        String key = getValueKey(object, isGray);
        if (!object.has(key)) {
            return null;
        }
        BooleanElement element = new BooleanElement();
        // A string "true" or "false" in any case is accepted; any other non-boolean value gives
        // false.
        element.value = object.optBoolean(key);
        element.versionNo = object.optInt(VERSION_TAG);
        return element;
    }

    public boolean isValue() {
        return value;
    }
}
