package com.common.upgrade.jwt.net;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.JwtLogger;
import com.common.upgrade.jwt.exception.ApiException;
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
		// The transport is built once here and closed at the end of execute(), so one instance
		// serves a single call.
		response = new ApacheHttpTransport(request.newRequest());
	}

	public <T> UFOResult<T> execute(final ParameterizedType<T> parameterizedType) {
		UFOResult<T> result = new UFOResult<>();
		try {
			JwtLogger.info(TAG, ">>> ===TASK CALL=== <<<");
			// Get result from server
			Reader reader = response.openReader();
			if (reader != null) {
				// The anonymous subclass keeps the raw UFOResult type. Adding T as its parameter
				// makes LoganSquare parse UFOResult<T>.
				ParameterizedType<UFOResult> pt = new ParameterizedType<UFOResult>() {};
				pt.typeParameters.add(parameterizedType);
				@SuppressWarnings("unchecked")
				UFOResult<T> serverResult = LoganSquare.parse(new ReaderInputStream(reader, Charset.forName("utf-8")), pt);
				result = serverResult;
				if (serverResult.getCode() == 0) {
					result.setCode(0);
				}
			} else {
				result = new UFOResult<T>(-200, "response body is null");
			}

		} catch (final SocketTimeoutException e) {
			e.printStackTrace();
			result.setCode(-200);
			result.setMessage(e.getMessage());
		} catch (final UnknownHostException e) {
			e.printStackTrace();
			result.setCode(-200);
			result.setMessage(e.getMessage());
		} catch (final ApiException e) {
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
				response.close();
			}
		}

		return result;
	}

}
