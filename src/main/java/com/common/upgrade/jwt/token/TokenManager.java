/*
 * Obtains the access token either from TokenConfig's cache or through silent authentication made
 * of two requests. authenticate asks the whitelist endpoint for an encrypted uuid, decrypts it
 * with the configured app key and sends it in a token request. On success it stores the returned
 * JWT in TokenConfig and saves it to preferences. Every failure along the way is logged and ends
 * with null rather than an exception. getToken chooses between the cache and authenticate based on
 * its argument and on whether the cached value is empty.
 */
package com.common.upgrade.jwt.token;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.ParameterizedType;
import com.bravimex.weather.core.service.model.Certificate;
import com.bravimex.weather.core.service.model.Token;
import com.bravimex.weather.core.service.net.ResultData;
import com.common.upgrade.jwt.JwtLogger;
import com.common.upgrade.jwt.crypto.AesCrypto;
import com.common.upgrade.jwt.net.HttpConstants;
import com.common.upgrade.jwt.net.RequestExecutor;
import com.common.upgrade.jwt.token.core.TokenOptionsFactory;
import com.common.upgrade.util.StringUtils;

/**
 * token管理类
 *
 * @see com.common.upgrade.jwt.token.SignedRequestOption 用于生成带签名请求头的request.
 */
public class TokenManager {

    private static final String   TAG = TokenManager.class.getName();

    private static class InstanceHolder {
        private static TokenManager instance = new TokenManager();
    }

    public static TokenManager getInstance() {
        return InstanceHolder.instance;
    }

    private TokenManager() {
    }

    private TokenConfig tokenConfig;
    {
        tokenConfig = TokenConfig.getInstance();
    }

    /**
     * 发起静默授权，返回最新Token并保存到本地，失败时返回null。
     */
    private String authenticate() {
        String newToken = null;

        JwtLogger.debug(TAG, "start authenticate....");

        // 1. 请求UUID
        HttpConstants whiteListOption = TokenOptionsFactory.createWhitelistRequest();
        if (whiteListOption == null) {
            JwtLogger.error(TAG, "whiteListOption is null!");
            return newToken;
        }
        RequestExecutor whiteListExecutor = new RequestExecutor(whiteListOption);

        ResultData uuidResult = whiteListExecutor.execute(new ParameterizedType<Certificate>() {
        });
        // Integer division maps codes -1000 through -1999 to 1, e.g. -1503 / -1000 == 1 while
        // -2000 / -1000 == 2; those codes and -999 are rewritten to -400. Either way, only code 0
        // with data continues.
        if (uuidResult.getCode() == -999 || uuidResult.getCode() / -1000 == 1) {
            uuidResult.setCode(-400);
        }
        if (uuidResult.getCode() == 0 && uuidResult.getData() != null) {
            // 成功获取uuid
            Certificate uuid = (Certificate) uuidResult.getData();
            if (TextUtils.isEmpty(uuid.getUuid())) {
                JwtLogger.error(TAG, "the uuid is null");
                return newToken;
            }

            String rawUuid = null;
            try {
                // The uuid arrives encrypted with the app key. A decryption exception is swallowed
                // and leaves rawUuid null, which the check below reports.
                rawUuid = AesCrypto.decrypt(uuid.getUuid(), tokenConfig.getAppKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(rawUuid)) {
                JwtLogger.error(TAG, "decrypt uuid error, uuid is null.");
                return newToken;
            }

            // 请求token接口
            HttpConstants authTokenOption = TokenOptionsFactory.createTokenRequest(rawUuid);
            if (authTokenOption == null) {
                JwtLogger.error(TAG, "authTokenOption is null!");
                return newToken;
            }
            RequestExecutor authTokenExecutor = new RequestExecutor(authTokenOption);
            ResultData<Token> tokenResult = authTokenExecutor.execute(new ParameterizedType<Token>() {});
            if (tokenResult.getCode() == -999 || tokenResult.getCode() / -1000 == 1) {
                tokenResult.setCode(-400);
            }
            if (tokenResult.getCode() == 0 && tokenResult.getData() != null) {
                newToken = tokenResult.getData().getJwt();
                // Reached only on success: the new token replaces the cached one and is written to
                // preferences, so later way-1 calls return it.
                tokenConfig.setToken(newToken);
                tokenConfig.save();
            } else {
                // auth token failed
                JwtLogger.error(TAG, "request token error!");
                return newToken;
            }
        } else {
            // failed to get uuid
            JwtLogger.error(TAG, "request uuid error!");
            return newToken;
        }
        return newToken;
    }

    /**
     * 获取Token方法，参数为1用以从本地SharePref中获取token
     * 参数为2从后台静默获取
     *
     * @param way  <br/>
     *             1-本地SharePref
     *             <br/>
     *             2-通过发起静默授权从后台获取
     * @return token
     */
    public String getToken(int way) {
        String token = null;

        // way为1，从本地SharePref中获取token
        if (way == 1) {
            token = tokenConfig.getToken();
        }

        // way为2，从后台静默获取
        // 如果本地无缓存
        if (way == 2 || StringUtils.isEmpty(token)) {
            token = authenticate();
        }

        // 最终取到的结果可能为null
        return token;
    }
}
