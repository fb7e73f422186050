/*
 * Sends one HTTP GET or POST through OkHttp and returns the response body as a Reader. The
 * constructor fixes 30-second timeouts and, for https, a restricted TLS spec. openReader builds
 * the request via buildRequestBody and buildHeaders, executes it synchronously, and rejects
 * non-2xx statuses and jwt-status error codes before wrapping the body stream. OkHttp decompresses
 * gzip itself, so no body sniffing happens here.
 */
package com.bravimex.weather.core.service.net.okhttp;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bravimex.weather.core.service.error.CodedAccessError;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.net.HttpConnection;
import com.bravimex.weather.core.service.net.HttpRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 一个通过okhttp的htt网络连接的实现
 */
public class OkHttpConnection implements HttpConnection {
    public static final String TAG3 = "OkHttp".toLowerCase();
    private Call call;
    private OkHttpClient client;
    private HttpRequest requestInfo;

    public OkHttpConnection(HttpRequest requestInfo) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS);
        if (requestInfo.getScheme().equalsIgnoreCase("https")) {
            // Replaces the client's default specs with this single one, so https connections may
            // only negotiate the four ECDHE GCM suites below; http requests keep OkHttp's
            // defaults.
            builder.connectionSpecs(Collections.singletonList(createConnectionSpec()));
        }
        this.client = builder.build();
        this.requestInfo = requestInfo;
    }

    /**
     * 创建ConnectionSpec
     */
    private ConnectionSpec createConnectionSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384)
                .build();
    }

    @Override
    public Reader openReader() throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(requestInfo.toUrl());
        RequestBody requestBody = buildRequestBody();
        // A POST with no params gets no body and is sent as GET, since buildRequestBody returns
        // null then.
        if (requestBody != null) {
            builder.post(requestBody);
        } else {
            builder.get();
        }

        Headers headers = buildHeaders();
        if (headers != null) {
            // headers() replaces every header on the builder with this set.
            builder.headers(headers);
        }
        Request request = builder.build();
        Logger2.logf(TAG, "<<<execute>>> <OkHttp> %s", request.toString());

        call = client.newCall(request);

        Response response = call.execute();
        // isSuccessful covers codes 200 to 299; any other code closes the response and throws
        // IOException carrying the response's description.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        // auth error
        Headers jwtheaders = response.headers();
        int jwt_Status = 0;
        String statusHeader = jwtheaders.get("jwt-status");
        if (!TextUtils.isEmpty(statusHeader)) {
            jwt_Status = Integer.valueOf(statusHeader);
        }
        String jwt_Msg = jwtheaders.get("jwt-message");
        Logger2.logf(TAG, "==> Header[%d, %s]", jwt_Status, jwt_Msg);

        // Same rule as the Apache connection: -999, or any value from -1000 to -1999 because
        // integer division yields 1 there, becomes CodedAccessError -4000.
        if (jwt_Status == -999 || jwt_Status / -1000 == 1) {
            throw new CodedAccessError(-4000, jwt_Msg);
        }

        if (response.body() != null) {
            ResponseBody responseBody = response.body();
            // okhttp已经处理了gzip，所以不用判断content encoding
            if (responseBody != null) {
                // No charset is given, so the platform default decodes the bytes; closing this
                // reader closes the body stream and frees the response.
                return new InputStreamReader(responseBody.byteStream());
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Empty because the reader returned by openReader holds the response body; closing that reader
     * is what releases it.
     */
    @Override
    public void release() {
    }

    public RequestBody buildRequestBody() {
        Map<String, String> params = requestInfo.getParams();
        if (requestInfo.getMethod() == HttpRequest.HttpMethod.POST) {
            if (params.size() > 0) {
                FormBody.Builder builder = new FormBody.Builder();
                for (String parameter : params.keySet()) {
                    builder.add(parameter, params.get(parameter));
                }
                RequestBody formBody = builder.build();
                return formBody;
            }
        }
        return null;
    }

    public Headers buildHeaders() {
        Map<String, String> headers = requestInfo.getHeaders();
        // getHeaders must not return null; an empty map yields null, and the request then keeps no
        // custom headers.
        if (headers.size() > 0) {
            Headers.Builder builder = new Headers.Builder();
            for (String header : headers.keySet()) {
                builder.add(header, headers.get(header));
            }
            return builder.build();
        }
        return null;
    }
}
