/*
 * Picks an HttpConnection for one HttpRequest and turns its response into a ResultData. The
 * constructor calls request.prepare and, depending on UserSession, builds an OkHttp or Apache
 * connection directly or builds the class named by WeatherApi.defaultHttpClassName through
 * reflection. execute parses the body as JSON with LoganSquare and releases the connection itself.
 * openStream hands back the open Reader, so the caller closes it and calls release. Failures are
 * reported as codes in the result instead of being thrown.
 */
package com.bravimex.weather.core.service.net;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.io.ReaderInputStream;
import com.bravimex.weather.core.service.error.CodedAccessError;
import com.bravimex.weather.core.service.model.UserSession;
import com.bravimex.weather.core.service.net.apache.ApacheHttpConnection;
import com.bravimex.weather.core.service.net.okhttp.OkHttpConnection;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLHandshakeException;

/**
 * 网络请求控制器
 */
public class RequestExecutor {
	private static final String TAG = RequestExecutor.class.getName();

	private HttpConnection client;
	
	public RequestExecutor(HttpRequest request) {
		UserSession session = UserSession.getInstance();
		if(session.isLoggedIn()){
			// A logged-in user whose name equals OkHttpConnection.TAG3, ignoring case, gets
			// OkHttp; any other name gets the Apache connection.
			if(OkHttpConnection.TAG3.equalsIgnoreCase(session.getUserName())){
				client = new OkHttpConnection(request.prepare());
			} else{
				client = new ApacheHttpConnection(request.prepare());
			}
		} else {
			try {
				// The named class must have a constructor taking exactly one HttpRequest;
				// setAccessible lets a non-public one be used.
				Class<?>[] paramTypes = { HttpRequest.class };
				Class<?> clazz = Class.forName(WeatherApi.defaultHttpClassName);
				Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
				constructor.setAccessible(true);
				client = (HttpConnection) constructor.newInstance(request.prepare());
			} catch (Exception e) {
				// Any failure falls back to OkHttpConnection, including a missing class, a missing
				// constructor, a throwing constructor or a failed cast. In that case
				// request.prepare() runs a second time.
				Logger2.warn(TAG, "Reflection failed, using default values<%s>", OkHttpConnection.class.getName());
				client = new OkHttpConnection(request.prepare());
			}
		}
	}
	
	public <T> ResultData<T> execute(final ParameterizedType<T> type) {
		ResultData<T> result = null;

		Reader reader = null;
		try {
			Logger2.debug(TAG, ">>> ===TASK CALL=== <<<");
			reader = client.openReader();
			if (reader != null) {
	            // The anonymous subclass fixes ResultData as the outer type, and adding type as
	            // its parameter tells LoganSquare which mapper to use for the data field.
	            ParameterizedType<ResultData> parameterizedRequestWrapper = new ParameterizedType<ResultData>(){};
	            parameterizedRequestWrapper.typeParameters.add(type);
				// The Reader is turned back into a UTF-8 byte stream because this
				// LoganSquare.parse overload takes an InputStream. A null result means the body
				// was JSON but not an object, for example an array, which is marked -2007. A
				// parsed code of 0, whether absent or sent as 0, becomes 1000.
				result = LoganSquare.parse(new ReaderInputStream(reader, Charset.forName("utf-8")), parameterizedRequestWrapper);
				if (result == null) {
					result = new ResultData<T>();
					result.setCode(-2007);
					result.setMessage("not json object.");
				} else if (result.getCode() == 0) {
					// 未返回 code 时视为成功
					result.setCode(1000);
				}
			} else {
				result = new ResultData<T>(-2006, "response body is null");
			}
		} catch (SocketTimeoutException | UnknownHostException e) {
			// Timeouts and unknown hosts share code -2006 with the empty-body case above, so the
			// code alone does not tell them apart.
			e.printStackTrace();
			result = new ResultData<T>();
			result.setCode(-2006);
			result.setMessage(e.getMessage());
		} catch (CodedAccessError e) {
			e.printStackTrace();
			result = new ResultData<T>();
			// CodedAccessError supplies its own code, which is copied as is.
			result.setCode(e.getCode());
			result.setMessage(e.getMessage());
		} catch (SSLHandshakeException e) {
			e.printStackTrace();
			result = new ResultData<T>();
			result.setCode(-2004);
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			// Every other failure lands here as -2005, including malformed JSON, which Jackson
			// reports as an IOException, and runtime exceptions.
			result = new ResultData<T>();
			result.setCode(-2005);
			result.setMessage(e.getMessage());
		} finally {
			// The reader is closed before the connection is released. A failure to close is only
			// printed and does not change the result.
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// This runs on every path, success or failure, so each execute call frees the
			// connection once it has read the body.
			if(client != null){
				Logger2.debug(TAG, ">>> ===TASK RELEASE=== <<<");
				client.release();
			}
		}

		return result;
	}
	
	/**
	 * Unlike execute, this neither closes the Reader nor releases the connection; the caller reads
	 * the body, closes it and calls release. Code 1000 marks success here as well.
	 */
	public ResultData<Reader> openStream() {
		ResultData<Reader> result = new ResultData<Reader>();
		try {
			Logger2.debug(TAG, ">>> TASK CALL <<<");
			Reader stream = client.openReader();
			if (stream != null) {
				result.setData(stream);
				result.setCode(1000);
			} else {
				result.setCode(-2006);
				result.setMessage("response is null");
			}
		} catch (SocketTimeoutException | UnknownHostException e) {
			e.printStackTrace();
			result.setCode(-2006);
			result.setMessage(e.getMessage());
		} catch (CodedAccessError e) {
			result.setCode(e.getCode());
			result.setMessage(e.getMessage());
		} catch (SSLHandshakeException e) {
			e.printStackTrace();
			result.setCode(-2004);
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			result.setCode(-2005);
			result.setMessage(e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Clearing client makes repeated calls do nothing. A later execute or openStream then hits a
	 * NullPointerException, which their catch-all turns into code -2005.
	 */
	public void release() {
		if(client != null){
			Logger2.debug(TAG, ">>> TASK RELEASE <<<");
			client.release();
			client = null;
		}
	}
}
