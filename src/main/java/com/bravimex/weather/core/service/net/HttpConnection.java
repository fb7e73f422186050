/*
 * Lets RequestExecutor read a response body through openReader and free the underlying client with
 * release, whatever HTTP library implements it.
 */
package com.bravimex.weather.core.service.net;

import java.io.IOException;
import java.io.Reader;

public interface HttpConnection {
	String TAG = HttpConnection.class.getName();

	Reader openReader() throws IOException;
	void release();
}
