/*
 * Mutable public wrapper around a single TaggedValue reference.
 */
package com.bravimex.weather.value;

public class ValueHolder {
    public TaggedValue value;

    public ValueHolder(TaggedValue value) {
        this.value = value;
    }
}
