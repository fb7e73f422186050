/*
 * Holds a version number and the JSON key names shared by config elements.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

abstract public class BaseElement {
    protected static final String VERSION_TAG = "fromVersion";
    protected static final String VALUE_TAG = "value";
    protected static final String GRAY_VALUE_TAG = "grayValue";
    protected int versionNo;

    /**
     * Falls back to the plain value key when gray is requested but the object has no gray entry,
     * so callers always get a key to read.
     */
    protected static String getValueKey(JSONObject object, boolean isGray) {
        if (isGray && object.has(GRAY_VALUE_TAG)) {
            return GRAY_VALUE_TAG;
        }
        return VALUE_TAG;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }
}
