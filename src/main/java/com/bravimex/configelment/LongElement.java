/*
 * Turns one JSON entry of the remote configuration into a LongElement, picking the key through
 * getValueKey and storing the version number in versionNo.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * A long entry of the remote configuration: {"param":..,"value":..,"grayValue":..,"fromVersion":n}.
 */
public class LongElement extends BaseElement {
    private long value;

    /**
     * Reads the gray value when gray mode is on and the entry has one, else the value; null when
     * the entry has neither.
     */
    public static LongElement fromJson(JSONObject object, boolean isGray) {
        String key = getValueKey(object, isGray);
        if (!object.has(key)) {
            return null;
        }
        LongElement element = new LongElement();
        // A numeric string is parsed as well; a value that is not a number gives 0.
        element.value = object.optLong(key);
        // An entry without a version gets versionNo 0.
        element.versionNo = object.optInt(VERSION_TAG);
        return element;
    }

    public long getValue() {
        return value;
    }
}
