package com.bravimex.weather.core.service.net.okhttp;

import android.text.TextUtils;

import c.aa;
import c.ab;
import c.ac;
import c.e;
import c.h;
import c.k;
import c.q;
import c.s;
import c.w;
import c.z;

import com.bravimex.weather.core.service.error.CodedAccessError;
import com.bravimex.weather.core.service.log.Logger2;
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
    private e call;
    private w client;
    private HttpRequest requestInfo;

    public OkHttpConnection(HttpRequest requestInfo) {
        w.a_2 builder = new w.a_2().a(30000L, TimeUnit.MILLISECONDS)
                .b(30000L, TimeUnit.MILLISECONDS)
                .c(30000L, TimeUnit.MILLISECONDS);
        // A custom connection spec list is set only for https requests; http keeps the builder
        // defaults.
        if (requestInfo.getScheme().equalsIgnoreCase("https")) {
            builder.a(Collections.singletonList(createConnectionSpec()));
        }
        this.client = builder.a();
        this.requestInfo = requestInfo;
    }

    /**
     * 创建ConnectionSpec
     */
    private k createConnectionSpec() {
        return new k.a_2(k.a)
                .a(h.aX,
                        h.ay,
                        h.aG,
                        h.ag)
                .a();
    }

    @Override
    public Reader openReader() throws IOException {
        z.a_2 builder = new z.a_2();
        builder.a(requestInfo.toUrl());
        aa requestBody = buildRequestBody();
        if (requestBody != null) {
            builder.a(requestBody);
        } else {
            builder.a();
        }

        s headers = buildHeaders();
        if (headers != null) {
            builder.a(headers);
        }
        z request = builder.b();
        Logger2.logf(TAG, "<<<execute>>> <OkHttp> %s", request.toString());

        call = client.a(request);

        ab response = call.a();
        // Any unsuccessful response is closed before throwing, so no connection is left open.
        if (!response.c()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        // auth error
        s jwtheaders = response.e();
        int jwt_Status = 0;
        String statusHeader = jwtheaders.a("jwt-status");
        if (!TextUtils.isEmpty(statusHeader)) {
            // A non-numeric jwt-status value makes Integer.valueOf throw NumberFormatException.
            jwt_Status = Integer.valueOf(statusHeader);
        }
        String jwt_Msg = jwtheaders.a("jwt-message");
        Logger2.logf(TAG, "==> Header[%d, %s]", jwt_Status, jwt_Msg);

        // Same rule as the Apache path: -999 or anything from -1000 to -1999 becomes error -4000.
        if (jwt_Status == -999 || jwt_Status / -1000 == 1) {
            throw new CodedAccessError(-4000, jwt_Msg);
        }

        if (response.f() != null) {
            ac responseBody = response.f();
            // okhttp已经处理了gzip，所以不用判断content encoding
            if (responseBody != null) {
                // With no charset given, InputStreamReader uses the platform default charset.
                return new InputStreamReader(responseBody.b());
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Nothing to free here; the caller must close the returned reader.
     */
    @Override
    public void release() {
    }

    public aa buildRequestBody() {
        Map<String, String> params = requestInfo.getParams();
        if (requestInfo.getMethod() == HttpRequest.HttpMethod.POST) {
            // getParams() must not return null. Non-POST requests and empty maps return null, so
            // no body is sent.
            if (params.size() > 0) {
                q.a_2 builder = new q.a_2();
                for (String parameter : params.keySet()) {
                    builder.a(parameter, params.get(parameter));
                }
                aa formBody = builder.a();
                return formBody;
            }
        }
        return null;
    }

    public s buildHeaders() {
        Map<String, String> headers = requestInfo.getHeaders();
        // getHeaders() must not return null here, unlike the null check in the Apache path.
        if (headers.size() > 0) {
            s.a_2 builder = new s.a_2();
            for (String header : headers.keySet()) {
                builder.a(header, headers.get(header));
            }
            return builder.a();
        }
        return null;
    }
}
