package com.common.upgrade.jwt.net;

import java.io.IOException;
import java.io.Reader;

/**
 * openReader may return null when there is no response body. close() runs after every attempt.
 */
public interface HttpTransport {
	final String TAG = HttpTransport.class.getName();

	public Reader openReader() throws IOException;

	public void close();
}
