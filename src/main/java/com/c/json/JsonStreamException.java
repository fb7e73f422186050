/*
 * An IOException subclass that carries only a message, with no cause.
 */
package com.c.json;

import java.io.IOException;

public final class JsonStreamException extends IOException {
	private static final long serialVersionUID = 1L;

	public JsonStreamException(String message) {
		super(message);
	}
}
