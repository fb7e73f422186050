/*
 * Runs one HTTP request through a transport and turns the JSON reply into a ResultData of the
 * caller's type using LoganSquare. The transport is built once in the constructor from the
 * request's newRequest(). execute never throws: failures become error codes with the exception's
 * message, and the transport is closed whether the call succeeds or fails.
 */
package com.common.upgrade.jwt.net;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.JwtLogger;
import com.bravimex.weather.core.service.error.CodedAccessError;
import com.bravimex.weather.core.service.net.ResultData;
import com.bravimex.weather.core.service.util.io.ReaderInputStream;
import com.common.upgrade.jwt.net.http.ApacheHttpTransport;

import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLHandshakeException;

public class RequestExecutor {
	private HttpTransport response;
	private static final String TAG = RequestExecutor.class.getName();

	public RequestExecutor(HttpConstants request) {
		// The transport is built only here; the finally block in execute closes it.
		response = new ApacheHttpTransport(request.newRequest());
	}

	public <T> ResultData<T> execute(final ParameterizedType<T> parameterizedType) {
		// Starts empty so the catch blocks below have an object to fill with a code and message.
		ResultData<T> result = new ResultData<>();
		try {
			JwtLogger.info(TAG, ">>> ===TASK CALL=== <<<");
			// Get result from server
			Reader reader = response.openReader();
			if (reader != null) {
				// The anonymous subclass keeps the raw ResultData type. Adding T as its parameter
				// makes LoganSquare parse ResultData<T>.
				ParameterizedType<ResultData> pt = new ParameterizedType<ResultData>() {};
				pt.typeParameters.add(parameterizedType);
				@SuppressWarnings("unchecked")
				ResultData<T> serverResult = LoganSquare.parse(new ReaderInputStream(reader, Charset.forName("utf-8")), pt);
				if (serverResult == null) {
					// A null parse result is treated like a missing body, with the same code -200.
					serverResult = new ResultData<T>(-200, "response body is null");
				}
				result = serverResult;
				if (serverResult.getCode() == 0) {
					result.setCode(0);
				}
			} else {
				result = new ResultData<T>(-200, "response body is null");
			}

		} catch (final SocketTimeoutException e) {
			e.printStackTrace();
			result.setCode(-200);
			result.setMessage(e.getMessage());
		} catch (final UnknownHostException e) {
			e.printStackTrace();
			result.setCode(-200);
			result.setMessage(e.getMessage());
		} catch (final CodedAccessError e) {
			e.printStackTrace();
			result.setCode(e.getCode());
			result.setMessage(e.getMessage());
		} catch (final SSLHandshakeException e) {
			e.printStackTrace();
			result.setCode(-201);
			result.setMessage(e.getMessage());
		} catch (final Exception e) {
			e.printStackTrace();
			result.setCode(-102);
			result.setMessage(e.getMessage());
		} finally {
			if (response != null) {
				JwtLogger.info(TAG, ">>> ===TASK RELEASE=== <<<");
				// Runs after every outcome, including the error paths above.
				response.close();
			}
		}

		return result;
	}

}
