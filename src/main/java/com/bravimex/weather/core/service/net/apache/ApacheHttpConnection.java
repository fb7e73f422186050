/*
 * Sends one HTTP GET or POST through the Apache HttpClient and returns the response body as a
 * UTF-8 Reader. The constructor picks the client from the request's scheme. openReader builds the
 * request from the HttpRequest's URL, headers and form params, executes it and checks the
 * jwt-status header. It then wraps the body through createReader, which peeks at the body for
 * gzip. A non-200 status yields null rather than an exception, and release shuts the client down,
 * so it belongs after the returned reader has been read.
 */
package com.bravimex.weather.core.service.net.apache;

import android.text.TextUtils;

import com.bravimex.weather.core.service.error.CodedAccessError;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.net.HttpConnection;
import com.bravimex.weather.core.service.net.HttpRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpConnection backed by the Apache HttpClient. <br/>
 */
public class ApacheHttpConnection implements HttpConnection {
    public static final String TAG2 = "Apache".toLowerCase();
    private HttpRequestBase request;
    private HttpClient httpClient;
    private HttpRequest requestInfo;

    /**
     * Https requests get their client from createHttpClient; any other scheme gets a plain
     * DefaultHttpClient with 30-second connect and socket timeouts. The scheme test ignores case.
     */
    public ApacheHttpConnection(HttpRequest requestInfo) {
        this.requestInfo = requestInfo;
        this.httpClient = createHttpClient();
        if (requestInfo.getScheme().equalsIgnoreCase("https")) {
            this.httpClient = createHttpClient();
        } else {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            // 设置socket超时时间
            HttpConnectionParams.setSoTimeout(params, 30000);
            this.httpClient = new DefaultHttpClient(params);
        }
    }

    /**
     * Registers http on port 80 and https on port 443 through TrustAllSSLSocketFactory over an
     * empty key store, behind a thread-safe connection manager. If any step throws, a bare
     * DefaultHttpClient with no timeouts set here is returned instead.
     */
    public static HttpClient createHttpClient() {
        DefaultHttpClient client = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new TrustAllSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            // The same params object was already given to the connection manager above; both
            // limits are 30 000 ms.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            // 设置socket超时时间
            HttpConnectionParams.setSoTimeout(params, 30000);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Returns a reader over the body for status 200; for any other status the client is shut down
     * and null is returned. A POST whose params are empty goes out without a body.
     */
    @Override
    public Reader openReader() throws IOException {
        StringBuilder sb = new StringBuilder();
        List<String> pathSegs = requestInfo.getPathSegments();
        if (null != pathSegs && pathSegs.size() > 0) {
            for (String segment : pathSegs) {
                sb.append(segment).append("/");
            }
            sb.deleteCharAt(sb.length() - 1);
        }

        if (requestInfo.getMethod() == HttpRequest.HttpMethod.POST) {
            HttpPost post = new HttpPost(requestInfo.toUrl());
            HttpEntity entity = createRequestEntity();
            if (entity != null) {
                post.setEntity(entity);
            }
            request = post;
        } else {
            request = new HttpGet(requestInfo.toUrl());
        }

        Map<String, String> httpHeaders = requestInfo.getHeaders();
        if (null != httpHeaders && httpHeaders.size() > 0) {
            for (String key : httpHeaders.keySet()) {
                request.addHeader(key, httpHeaders.get(key));
            }
            // Accept-Encoding is only sent when the request has headers of its own; createReader
            // still detects gzip bodies either way.
            request.addHeader("Accept-Encoding", "gzip,deflate");
        }

        Logger2.logf(TAG, "<<<execute>>> <HttpClient> Request{method=%s, url=%s}",
                request.getMethod(), request.getURI().toString());
        // execute the request
        HttpResponse response = httpClient.execute(request);
        Reader responseReader = null;
        if (response.getStatusLine().getStatusCode() == 200) {
            int jwt_Status = 0;
            if (response.getHeaders("jwt-status") != null && response.getHeaders("jwt-status")
                    .length > 0) {
                // A non-numeric header value makes Integer.valueOf throw NumberFormatException out
                // of openReader.
                jwt_Status = Integer.valueOf(response.getHeaders("jwt-status")[0].getValue());
            }
            String jwt_Msg = null;
            if (response.getHeaders("jwt-message") != null && response.getHeaders("jwt-message")
                    .length > 0) {
                jwt_Msg = response.getHeaders("jwt-message")[0].getValue();
            }
            Logger2.logf(TAG, "==> Header[%d, %s]", jwt_Status, jwt_Msg);
            // Integer division makes jwt_Status / -1000 equal 1 for each value from -1000 to
            // -1999: -1500 gives 1, -2000 gives 2 and -999 gives 0, so -999 needs its own test. A
            // match shuts the client down and throws CodedAccessError -4000 with the header
            // message.
            if (jwt_Status == -999 || jwt_Status / -1000 == 1) {
                release();
                throw new CodedAccessError(-4000, jwt_Msg);
            }
            responseReader = createReader(response);
        } else {
            release();
        }
        return responseReader;
    }

    /**
     * Shuts down the client's connection manager, closing its connections, so it belongs after the
     * reader from openReader has been read.
     */
    @Override
    public void release() {
        httpClient.getConnectionManager().shutdown();
    }


    /**
     * Wraps the response body in a UTF-8 Reader. <br/>
     * The body is decompressed when the headers or the first two bytes show that it is gzip
     * compressed. <br/>
     */
    protected Reader createReader(HttpResponse response) throws IOException {
        Reader responseReader;
        InputStream contentRaw = response.getEntity().getContent();
        if (isGzipEncoded(response.getEntity())) {
            Logger2.logf(TAG, "ContentEncoding:gzip by headerContentEncoding");
            GZIPInputStream responseStream = new GZIPInputStream(contentRaw);
            responseReader = new InputStreamReader(responseStream, "UTF-8");
        } else {
            BufferedInputStream content = new BufferedInputStream(contentRaw);
            // mark(2) lets reset rewind after the two-byte peek, so whichever stream wraps content
            // sees the body from its first byte.
            content.mark(2);
            byte[] headerData = new byte[2];
            // read may fill fewer than 2 bytes, leaving the rest 0, and returns -1 on an empty
            // body, which then takes the plain branch.
            int bytesRead = content.read(headerData);
            // For the bytes 0x1f and 0x8b this gives 7936 | 139 = 8075, the value tested below.
            int headerNum = bytesToShort(headerData);
            content.reset();

            // 0x1f8b: gzip magic bytes
            if (bytesRead != -1 && headerNum == 8075) {
                Logger2.logf(TAG, "ContentEncoding:gzip by headerData");
                GZIPInputStream responseStream = new GZIPInputStream(content);
                responseReader = new InputStreamReader(responseStream, "UTF-8");
            } else {
                Logger2.logf(TAG, "ContentEncoding:none");
                responseReader = new InputStreamReader(content, "UTF-8");
            }
        }
        return responseReader;
    }

    /**
     * bytes[0] is not masked, so a first byte of 0x80 or above sign-extends into a negative
     * result, which can never equal 8075.
     */
    private int bytesToShort(byte[] bytes) {
        return (bytes[0] << 8) | (bytes[1] & 0xff);
    }

    /**
     * Determine whether response data is compressed via headers. <br/>
     */
    private boolean isGzipEncoded(HttpEntity entity) {
        boolean isGzipCompressEncoding = false;
        if (entity != null && entity.getContentEncoding() != null) {
            String mEncodingValue = entity.getContentEncoding().getValue();
            if (!TextUtils.isEmpty(mEncodingValue)) {
                // A case-insensitive substring match, so a value such as x-gzip also counts.
                isGzipCompressEncoding = mEncodingValue.toLowerCase().contains("gzip");
            }
        }
        return isGzipCompressEncoding;
    }

    /**
     * Builds the form body for POST requests.
     */
    public HttpEntity createRequestEntity() {
        // For POST the map must be non-null; null comes back for other methods, for an empty map
        // or after an UnsupportedEncodingException, and the pairs follow the map's iteration
        // order.
        Map<String, String> reqParams = requestInfo.getParams();

        if (requestInfo.getMethod() == HttpRequest.HttpMethod.POST) {
            if (reqParams.size() > 0) {
                List<NameValuePair> reqParamList = new ArrayList<NameValuePair>();
                for (String parameter : reqParams.keySet()) {
                    String value = reqParams.get(parameter);
                    reqParamList.add(new BasicNameValuePair(parameter, value));
                }
                try {
                    return new UrlEncodedFormEntity(reqParamList, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
