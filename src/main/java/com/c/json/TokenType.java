package com.c.json;

/**
 * Represents type of a JSON text tokens or structure delimiters.
 */
public enum TokenType {
	/**
	 * An open square bracket (<tt>[</tt>).
	 */
	BEGIN_ARRAY,

	/**
	 * A close square bracket (<tt>]</tt>).
	 */
	END_ARRAY,

	/**
	 * An open curly-bracket (<tt>{</tt>).
	 */
	BEGIN_OBJECT,

	/**
	 * A close curly-bracket (<tt>}</tt>).
	 */
	END_OBJECT,

	/**
	 * Any object-member name.
	 */
	NAME,

	/**
	 * Any JSON string.
	 */
	STRING,

	/**
	 * Any JSON number.
	 */
	NUMBER,

	/**
	 * The <tt>true</tt> or <tt>false</tt> literals.
	 */
	BOOLEAN,

	/**
	 * The <tt>null</tt> literal.
	 */
	NULL,

	/**
	 * Marks end of stream.
	 */
	END_DOCUMENT;
}
