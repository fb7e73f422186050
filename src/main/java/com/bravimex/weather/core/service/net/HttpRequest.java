/*
 * Describes one HTTP call as mutable parts: scheme, authority, path segments, parameters, headers,
 * method and a caller-chosen request code. The fluent add and with methods fill these in, and
 * toUrl joins them into a URL string through Android's Uri.Builder. Subclasses implement prepare,
 * which RequestExecutor calls before handing the request to a connection. The getters return the
 * live list and maps, so changing them changes the request.
 */
package com.bravimex.weather.core.service.net;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpRequest {
	/**
	 * Only stored and returned here, so callers can tell requests apart.
	 */
	protected int requestCode;

    protected HttpMethod httpMethod = HttpMethod.GET;
    protected List<String> pathSegments = null;
    protected Map<String, String> params = null;
    protected Map<String, String> headers = null;
    protected String scheme;
    protected String authority;

	/**
	 * The collections are created here, so the add methods never see the null values assigned by
	 * the field initializers.
	 */
	public HttpRequest(String scheme, String authority) {
		super();
		this.scheme = scheme;
		this.authority = authority;

		this.pathSegments = new ArrayList<String>();
		this.params = new HashMap<String, String>();
		this.headers = new HashMap<String, String>();
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public List<String> getPathSegments() {
		return pathSegments;
	}
	
	public Map<String, String> getHeaders() {
		return headers;
	}

	public Map<String, String> getParams() {
		
		return params;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public HttpRequest withRequestCode(int code) {
		this.requestCode = code;
		return this;
	}

	public HttpRequest withMethod(HttpMethod method) {
		this.httpMethod = method;
		return this;
	}

	/**
	 * Segments keep insertion order, and toUrl appends them in that order.
	 */
	public HttpRequest addPath(String path) {
		this.pathSegments.add(path);
		return this;
	}

	/**
	 * A key that is already present has its value replaced, as with any Map.put.
	 */
	public HttpRequest addParam(String key, String value) {
		this.params.put(key, value);
		return this;
	}

	public String getParam(String key) {
		return this.params.get(key);
	}
	
	public HttpMethod getMethod() {
		return httpMethod;
	}

	public void setMethod(HttpMethod method) {
		this.httpMethod = method;
	}

	public HttpRequest addHeader(String key, String value) {
		this.headers.put(key, value);
		return this;
	}

	public abstract HttpRequest prepare();

	public String toUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(scheme)
			   .encodedAuthority(authority);
		
        if (pathSegments.size() > 0) {
            for (int i = 0; i < pathSegments.size(); i++) {
                builder.appendEncodedPath(pathSegments.get(i));
            }
        }
        
        // Parameters go into the query string only for GET, so toUrl leaves them out for POST.
        // Their order follows HashMap iteration, which is unspecified.
        if (httpMethod == HttpMethod.GET && this.params.size() > 0) {
            for (String key : this.params.keySet()) {
            	builder.appendQueryParameter(key, this.params.get(key));
            }
		}

		return builder.build().toString();
	}

    public enum HttpMethod{
        GET("GET"), POST("POST");
        private String value;
        HttpMethod(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

}
