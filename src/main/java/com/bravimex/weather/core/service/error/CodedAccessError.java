/*
 * Error that carries an integer result code with its message; query tasks copy that code into
 * their results.
 */
package com.bravimex.weather.core.service.error;

public class CodedAccessError extends IllegalAccessError {
    private int code;

    public CodedAccessError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
