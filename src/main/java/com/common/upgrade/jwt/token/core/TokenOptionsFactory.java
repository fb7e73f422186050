/*
 * Builds HTTP request descriptions for the token flow from the TokenConfig singleton: one for the
 * whitelist path, keyed by a uuid derived from the application and app key, and one for the uuid
 * path using a uuid the caller supplies. Both log and return null when any required setting or
 * argument is empty, so callers must check the result. TokenRequest takes scheme, authority and
 * method from the same config when newRequest runs.
 */
package com.common.upgrade.jwt.token.core;

import android.text.TextUtils;

import com.common.upgrade.jwt.JwtLogger;
import com.common.upgrade.jwt.digest.Md5Util;
import com.common.upgrade.jwt.net.HttpConstants;
import com.common.upgrade.jwt.token.TokenConfig;

import java.util.Locale;

public class TokenOptionsFactory {

    private static final String tag = TokenOptionsFactory.class.getName();
    /**
     * Captured once when the class loads; every request built here reads its paths and endpoint
     * from this one instance.
     */
    private static TokenConfig tokenConfig = TokenConfig.getInstance();

    /**
     * 获取白名单请求
     *
     * @return Options
     */
    public static HttpConstants createWhitelistRequest() {

        String pathWhitelist = tokenConfig.getPathWhitelist();
        String application = tokenConfig.getApplication();
        String appKey = tokenConfig.getAppKey();

        if (TextUtils.isEmpty(pathWhitelist) ||
                TextUtils.isEmpty(application) || TextUtils.isEmpty(appKey)) {
            JwtLogger.debug(tag, String.format(Locale.ENGLISH,
                    "Build whitelist option error, Parameter can not be empty! " +
                            "[path: %s, application: %s, key: %s]", pathWhitelist, application, appKey));
            return null;
        }

        // The uuid query value is the MD5 of application and appKey joined with no separator, so
        // "app" and "key" hash the string "appkey".
        return new TokenRequest()
                .addPathSegment(pathWhitelist)
                .addQueryParam("uuid", Md5Util.md5(application + appKey));
    }

    /**
     * 获取Token请求
     *
     * @param uuid 查询参数 uuid 的值
     * @return Options
     */
    public static HttpConstants createTokenRequest(String uuid) {

        String pathUuid = tokenConfig.getPathUuid();

        if (TextUtils.isEmpty(pathUuid) || TextUtils.isEmpty(uuid)) {
            JwtLogger.debug(tag, String.format(Locale.ENGLISH,
                    "Build token option error, Parameter can not be empty! " +
                            "[path: %s, uuid: %s]", pathUuid, uuid));
            return null;
        }

        return new TokenRequest()
                .addPathSegment(pathUuid)
                .addQueryParam("uuid", uuid);
    }

    private static class TokenRequest extends HttpConstants {

        @Override
        public HttpConstants newRequest() {
            // Endpoint settings are read when newRequest is called rather than when the
            // TokenRequest is constructed, so the request reflects the config at that moment.
            scheme = tokenConfig.getScheme();
            authority = tokenConfig.getAuthority();
            method = tokenConfig.getMethod();
            return this;
        }
    }
}
