/*
 * Describes an HTTP request as a scheme, authority, method, path segments, query parameters and
 * headers, filled through chainable setters that return this. Subclasses set what they need and
 * implement newRequest, whose result the transport runs. buildUrl checks scheme and authority,
 * appends the path segments in order, and adds the query parameters only for GET requests. The
 * method defaults to GET. The getters hand out the live list and maps, so later changes to them
 * show up in the next built URL.
 */
package com.common.upgrade.jwt.net;

import android.net.Uri;
import android.text.TextUtils;

import com.common.upgrade.jwt.net.http.ApacheHttpTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpConstants {
    protected Scheme2 scheme;
    protected String authority;
    protected HttpMethod method = HttpMethod.GET;
    /**
     * These start null, but both constructors replace them with empty collections.
     */
    protected List<String> pathSegments = null;
    protected Map<String, String> queryParams = null;
    protected Map<String, String> headers = null;
    protected String connectorClassName = ApacheHttpTransport.class.getName();

    public HttpConstants() {
        // Scheme and authority stay null here, so they must be set before buildUrl, which
        // otherwise throws IllegalArgumentException.
        this(null, null);
    }

    public HttpConstants(final Scheme2 scheme, final String authority) {
        this.scheme = scheme;
        this.authority = authority;
        pathSegments = new ArrayList<String>();
        queryParams = new HashMap<String, String>();
        headers = new HashMap<String, String>();
    }

    public HttpConstants setMethod(final HttpMethod method) {
        this.method = method;
        return this;
    }

    public HttpConstants addPathSegment(final String pathSegment) {
        pathSegments.add(pathSegment);
        return this;
    }

    public HttpConstants addQueryParam(final String key, final String value) {
        // A repeated key replaces the earlier value because the parameters are kept in a map.
        queryParams.put(key, value);
        return this;
    }

    public List<String> getPathSegments() {
        return pathSegments;
    }

    public void setPathSegments(List<String> pathSegments) {
        this.pathSegments = pathSegments;
    }

    public HttpConstants addHeader(final String key, final String value) {
        headers.put(key, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Returns the same list as getPathSegments; setPaths, getParams, put and addParam likewise
     * forward to the members above.
     */
    public List<String> getPath() {
        return pathSegments;
    }

    public void setPaths(List<String> paths) {
        setPathSegments(paths);
    }

    public Map<String, String> getParams() {
        return queryParams;
    }

    public HttpConstants put(final String key, final String value) {
        return addQueryParam(key, value);
    }

    public HttpConstants addParam(final String key, final String value) {
        return addQueryParam(key, value);
    }

    public String getUrl() {
        return buildUrl();
    }

    /**
     * Adds the signature headers; a plain request carries none.
     */
    public HttpConstants sign() {
        return this;
    }

    /**
     * RequestExecutor passes the returned request to ApacheHttpTransport.
     */
    public abstract HttpConstants newRequest();

    /**
     * 构建请求的URL地址
     */
    public String buildUrl() {
        if (scheme == null) {
            throw new IllegalArgumentException("The SCHEME for this net request is null!!!");
        }

        if (TextUtils.isEmpty(authority)) {
            throw new IllegalArgumentException("The AUTHORITY for this net request is null!!!");
        }

        final Uri.Builder builder = new Uri.Builder();
        // encodedAuthority takes the authority exactly as given, without escaping it.
        builder.scheme(scheme.getValue()).encodedAuthority(authority);

        // 添加PathSegment
        if (pathSegments.size() > 0) {
            for (int i = 0; i < pathSegments.size(); i++) {
                // Segments are appended already encoded, so reserved characters in them are not
                // escaped; segments v1 then list yield the path /v1/list.
                builder.appendEncodedPath(pathSegments.get(i));
            }
        }

        // 添加QueryParams
        if (method == HttpMethod.GET && queryParams.size() > 0) {
            for (String key : queryParams.keySet()) {
                builder.appendQueryParameter(key, queryParams.get(key));
            }
        }

        return builder.build().toString();
    }

    public enum Scheme2 {
        HTTP("http"), HTTPS("https");

        private String value;

        private Scheme2(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum HttpMethod {
        GET("GET"), POST("POST");

        private String value;

        private HttpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
