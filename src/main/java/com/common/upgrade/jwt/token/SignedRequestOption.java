/*
 * Adds request-signing headers to an HttpConstants request. sign writes x-uuid, x-timestamp and
 * x-token, then computes a SHA-1 based signature over the path, method, those three headers and
 * the params, and stores it as x-signature. The uuid and token come from the shared TokenConfig,
 * so it must be initialised before sign is called. newRequest hands back this same object, so the
 * request and its signing headers live on one instance.
 */
package com.common.upgrade.jwt.token;

import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.common.upgrade.jwt.JwtLogger;
import com.common.upgrade.jwt.digest.Md5Util;
import com.common.upgrade.jwt.digest.Sha1Util;
import com.common.upgrade.jwt.net.HttpConstants;

public class SignedRequestOption extends HttpConstants {


    private static final String TAG = SignedRequestOption.class.getName();
    private TokenConfig tokenConfig;
    public SignedRequestOption() {
        // Keeps the process-wide TokenConfig singleton; the values read reflect whatever it holds
        // at sign time.
        tokenConfig = TokenConfig.getInstance();

    }

    /**
     * Signed text is the path parts joined by '/', then the method, then sorted
     * x-uuid/x-timestamp/x-token headers as k=v, then all params sorted as k=v, with no
     * separators. For example a/b, post, x-token=t gives "a/bpostx-token=t". An empty path list
     * adds no path text.
     */
    private String buildSignature(HttpConstants option) {
        StringBuilder signatureBuilder = new StringBuilder();

        List<String> paths = option.getPath();
        // getPath, getHeaders and getParams must not return null, since size() is called on each
        // result.
        for (int i = 0; i < paths.size(); i++) {
            String p = paths.get(i);
            signatureBuilder.append(p).append("/");
        }
        // 删除路径中的最后一个'/'字符
        if (signatureBuilder.length() > 0) {
            signatureBuilder.deleteCharAt(signatureBuilder.length() - 1);
        }
        // 添加请求方式
        signatureBuilder.append(option.getMethod().getValue());

        // 获取请求头，只有x-uuid、x-timestamp、x-token参与签名，按key排序
        Map<String, String> headers = option.getHeaders();
        List<String> headerKey = new ArrayList<String>();
        if (headers.size() > 0) {
            for (String k : headers.keySet()) {
                // Keys must match exactly and case-sensitively, so "X-Token" would not be signed;
                // x-signature is not among the accepted keys, so it is never part of the text.
                if ("x-uuid".equals(k) ||
                    "x-timestamp".equals(k) ||
                    "x-token".equals(k)) {
                    headerKey.add(k);
                }
            }
            Collections.sort(headerKey);
            for (String k : headerKey) {
                signatureBuilder.append(k).append("=").append(
                        (headers.get(k) == null ? "" : headers.get(k)));
            }
        }

        // 获取请求参数，按key排序
        Map<String, String> params = option.getParams();
        List<String> paramKey = new ArrayList<String>();
        if (params.size() > 0) {
            paramKey.addAll(params.keySet());
            // Sorting by key makes the text independent of map order, e.g. params {b=2, a=1}
            // always add "a=1b=2". A null value adds nothing after '='.
            Collections.sort(paramKey);
            for (String k : paramKey) {
                signatureBuilder.append(k).append("=").append(
                        (params.get(k) == null ? "" : params.get(k)));
            }
        }
        JwtLogger.debug(TAG, "signature: %s", signatureBuilder);
        String signature = null;
        try {
            // When hashing fails, the stack trace is printed and null is returned.
            signature = Sha1Util.sign(signatureBuilder.toString());
        } catch (DigestException e) {
            e.printStackTrace();
        }
        return signature;
    }

    @Override
    public HttpConstants newRequest() {
        return this;
    }

    @Override
    public HttpConstants sign() {
        String application = tokenConfig.getApplication();
        String appKey = tokenConfig.getAppKey();
        String uuidStr = application + appKey;
        // The uuid is the MD5 of the application name followed directly by the app key, e.g. "pkg"
        // and "k1" hash "pkgk1".
        String uuid = Md5Util.md5(uuidStr);
        TokenConfig tokenConfig = TokenConfig.getInstance();
        addHeader("x-uuid", uuid);
        // The timestamp is the current time in milliseconds, so each sign call produces a
        // different signature.
        addHeader("x-timestamp", String.valueOf(System.currentTimeMillis()));
        addHeader("x-token", tokenConfig.getToken());
        // The three headers must be set before buildSignature runs, because it reads them from
        // this request; x-signature is added afterwards and is excluded from the text.
        String signature = buildSignature(this);
        addHeader("x-signature", signature);

        return this;
    }
}
