/*
 * Sends one GET or POST request through an Apache HttpClient and returns the body of a 200
 * response as a UTF-8 Reader, inflating it when it is gzip-compressed. The constructor builds the
 * client once with createHttpClient. openReader builds the request from the option's URL, method,
 * headers and form parameters (via buildEntity), executes it, and hands the response to
 * openReader(HttpResponse). That method decides on decompression from the Content-Encoding header
 * or, failing that, from the first two body bytes. close shuts down the client's connection
 * manager, so it belongs after the caller has finished reading.
 */
package com.common.upgrade.jwt.net.http;

import android.text.TextUtils;

import com.common.upgrade.jwt.JwtLogger;
import com.common.upgrade.jwt.net.HttpConstants;
import com.common.upgrade.jwt.net.HttpTransport;
import com.common.upgrade.util.LogUtil;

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
import org.apache.http.HttpStatus;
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

public class ApacheHttpTransport implements HttpTransport {
    public static final String NAME = "Apache".toLowerCase();
    /**
     * Request description supplying URL, method, headers and params; it is read on every
     * openReader call, so changes made to it between calls take effect on the next request.
     */
    private HttpConstants     option;

    /**
     * Created once per transport with its own thread-safe connection pool and shared by every
     * openReader call until close.
     */
    private HttpClient        client;
    /**
     * Holds the request most recently built by openReader; each call replaces it.
     */
    private HttpRequestBase   request;

    public ApacheHttpTransport(HttpConstants option) {
        this.option = option;
        client = createHttpClient();
    }

    /**
     * Combines two bytes big-endian with the first as the high byte; the gzip magic bytes 0x1f,
     * 0x8b yield 0x1f8b, the value openReader(HttpResponse) compares against.
     */
    private int readShort(byte[] buf) {
        return ((buf[0] << 8) | (buf[1] & 0xFF));
    }

    /**
     * True only when the entity exists and carries a non-empty Content-Encoding header containing
     * "gzip" in any case, e.g. "GZIP" or "x-gzip, deflate". A missing header yields false and
     * leaves detection to the byte check.
     */
    private boolean isGzipEncoded(HttpEntity entity) {
        return !(entity == null
                || entity.getContentEncoding() == null
                || TextUtils.isEmpty(entity.getContentEncoding().getValue())
                || !entity.getContentEncoding().getValue().toLowerCase().contains("gzip"));

    }


    /**
     * 创建支持http/https的HttpClient，创建失败时返回默认的HttpClient
     */
    public static HttpClient createHttpClient() {
        HttpClient client = null;
        try {

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty, initialised store; KeyStore operations throw
            // until a store has been loaded.
            trustStore.load(null, null);

            SSLSocketFactory sf = new CheckedSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            // Ports 80 and 443 are the defaults used when a URL gives no port.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            // The timeouts go into the same params object the client receives below, so they apply
            // even though the connection manager was built first: 30000 ms to connect and 30000 ms
            // between reads.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            client = new DefaultHttpClient(ccm, params);

        } catch (Exception e) {
            // Any failure above, such as a key store or TLS setup error, falls back to a plain
            // DefaultHttpClient without the custom socket factory or the 30-second timeouts.
            client = new DefaultHttpClient();
        }
        return client;
    }

    @Override
    public Reader openReader() throws IOException {
        StringBuilder path = new StringBuilder();
        List<String> paths = option.getPath();
        if (paths != null && paths.size() > 0) {
            for (String s : paths) {
                path.append(s).append("/");
            }
            path.deleteCharAt(path.length() - 1);
        }

        // Only POST carries a form body; every other method is sent as a GET to the URL as given.
        if (option.getMethod() == HttpConstants.HttpMethod.POST) {
            HttpPost post = new HttpPost(option.getUrl());
            HttpEntity entity = buildEntity();
            if (entity != null) {
                post.setEntity(entity);
            }
            request = post;
        } else {
            request = new HttpGet(option.getUrl());
        }

        Map<String, String> headers = option.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (String s : headers.keySet()) {
                request.addHeader(s, headers.get(s));
            }
            // Accept-Encoding is added only when the option has at least one header; with no
            // headers the request goes out without it.
            request.addHeader("Accept-Encoding", "gzip,deflate");
        }

        JwtLogger.debug(TAG, "<<<execute>>> <HttpClient> Request{method=%s, url=%s}",
                request.getMethod(), request.getURI().toString());
        // Blocks until the status line and headers arrive; with createHttpClient's settings this
        // wait is bounded by the 30-second timeouts.
        HttpResponse response = client.execute(request);

        Reader reader = null;
        // Any status other than 200 returns null without reading the body, so callers treat null
        // as failure.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            reader = openReader(response);
        }

        return reader;
    }

    /**
     * Chooses decompression in two stages: the Content-Encoding header first, then the gzip magic
     * number at the start of the body. Compressed bodies sent without the header are therefore
     * still inflated. Text is always decoded as UTF-8.
     */
    protected Reader openReader(HttpResponse response) throws IOException {
        InputStream inputStream = response.getEntity().getContent();
        Reader reader = null;
        if (isGzipEncoded(response.getEntity()) == true) {
            LogUtil.getInstance().info(TAG, "ContentEncoding:gzip by headerContentEncoding");
            GZIPInputStream gzipInput = new GZIPInputStream(inputStream);
            reader = new InputStreamReader(gzipInput, "UTF-8");
        } else {
            BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
            // mark(2) followed by reset lets the two peeked bytes be read again by the reader
            // built below, so no body data is lost.
            bufferedInput.mark(2);
            byte[] head = new byte[2];
            int result = bufferedInput.read(head);
            bufferedInput.reset();
            int headerData = readShort(head);
            // A result of -1 means an empty body; head then stays all zeros and the plain reader
            // is used.
            if (result != -1 && headerData == 0x1f8b) {
                LogUtil.getInstance().info(TAG, "ContentEncoding:gzip by headerData");
                GZIPInputStream gzipInput = new GZIPInputStream(bufferedInput);
                reader = new InputStreamReader(gzipInput, "UTF-8");
            } else {
                LogUtil.getInstance().info(TAG, "ContentEncoding:none");
                reader = new InputStreamReader(bufferedInput, "UTF-8");
            }
        }
        return reader;
    }

    @Override
    public void close() {
        // Closes the pooled connections of this transport's client; the returned Reader streams
        // from one of them, so call this only after reading is finished.
        client.getConnectionManager().shutdown();
    }

    public HttpEntity buildEntity() {
        HttpEntity entity = null;
        Map<String, String> params = option.getParams();
        // Returns null for GET or an empty map, which openReader treats as a body-less POST.
        // params must not be null here, because size() is called on it.
        if (option.getMethod() == HttpConstants.HttpMethod.POST && params.size() > 0) {
            List<NameValuePair> fieldList = new ArrayList<NameValuePair>();

            for (String key : params.keySet()) {
                String value = params.get(key);
                NameValuePair field = new BasicNameValuePair(key, value);
                fieldList.add(field);
            }

            try {
                // Encodes the fields as application/x-www-form-urlencoded in UTF-8, e.g. {a=1, b=x
                // y} becomes a=1&b=x+y, in the map's iteration order.
                entity = new UrlEncodedFormEntity(fieldList, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }
}
