/*
 * Pairs an int code with a value; the factory stores an empty string, and only the code has a
 * getter.
 */
package com.bravimex.weather.value;

public class TaggedValue {
    int code;

    Object value;

    public static TaggedValue of(int code) {
        return new TaggedValue(code, "");
    }

    private TaggedValue(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }
}
