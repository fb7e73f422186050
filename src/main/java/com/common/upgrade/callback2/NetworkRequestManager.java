/*
 * Sends an upgrade report as a signed form POST and hands the parsed JSON reply, or an error, to a
 * ReportCallback. sendRequest writes settings into the shared TokenConfig singleton and checks
 * that TokenManager yields a token. It then calls postRequest, which opens the connection, signs
 * it through SignedRequestOption, reads the reply and reports successes and failures to the
 * callback itself. postRequest returns true only when the server's jwt-status header marks the
 * token as not accepted, in which case sendRequest fetches a token with a different argument and
 * posts exactly once more.
 */
package com.common.upgrade.callback2;

import android.content.Context;

import com.common.upgrade.jwt.net.HttpConstants;
import com.common.upgrade.jwt.token.SignedRequestOption;
import com.common.upgrade.jwt.token.TokenConfig;
import com.common.upgrade.jwt.token.TokenManager;
import com.common.upgrade.util.LogUtil;
import com.common.upgrade.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetworkRequestManager {

    /**
     * params becomes the form body, ts is the value that gets signed, and reportUrl is the
     * endpoint; callback may be null, in which case outcomes are only logged.
     */
    public static void sendRequest(Context context,String params,String ts, ReportCallback callback,String reportUrl) {
        TokenConfig config = TokenConfig.getInstance();
        config.init(context.getApplicationContext());

        config.setAuthority("upgrade-service.example");
        config.setPathWhitelist("uploadapk/auth/whitelist");
        config.setPathUuid("uploadapk/auth/uuid");

        TokenManager tokenManager = TokenManager.getInstance();

        // The token is only tested for emptiness here and is not passed to postRequest; an empty
        // result ends the call before any network traffic.
        String token = tokenManager.getToken(1);
        // The raw value is logged only when it is empty; any non-empty token is masked.
        LogUtil.getInstance().debug("NetworkRequestManager", "token == " + (StringUtils.isEmpty(token) ? token : "***"));
        if(StringUtils.isEmpty(token)){
            LogUtil.getInstance().debug("NetworkRequestManager", "get token is null");
            if(callback != null){
                callback.onError(new Exception("token is null"));
            }
            return;
        }

        // Errors have already reached the callback inside postRequest and yield false, so only a
        // rejected token leads into the retry branch.
        boolean needRetry = postRequest(params,ts,callback,reportUrl);
        if(needRetry){
            token = tokenManager.getToken(2);
            if(!StringUtils.isEmpty(token)){
                LogUtil.getInstance().debug("NetworkRequestManager", "retry token == ***");
                boolean result = postRequest(params,ts,callback,reportUrl);

                // A second rejected token ends with a retry fail error; otherwise the second
                // postRequest has already delivered the response or error.
                if(result && callback != null){
                    callback.onError(new Exception("retry fail"));
                }
            }else{
                LogUtil.getInstance().debug("NetworkRequestManager", "retry token is null");
                if(callback != null){
                    callback.onError(new Exception("retry token is null"));
                }
            }
        }
    }

    /**
     * Closing in finally releases the stream even if write throws; the IOException still reaches
     * postRequest's catch.
     */
    private static void writeRequestBody(final HttpURLConnection connection, final byte[] data) throws IOException {
        final OutputStream os = connection.getOutputStream();
        if (os != null) {
            try {
                os.write(data);
            } finally {
                os.close();
            }
        }
    }

    /**
     * Returns true when the server rejected the token and the request should be retried.
     */
    private static boolean postRequest(String params, String ts,ReportCallback callback,String reportUrl){
        HttpURLConnection connection = null;
        InputStream is = null;
        // The body is data= followed by params as given, with no URL encoding applied here.
        String params1 = "data=" + params;
        byte[] srcBytes1 = params1.getBytes();
        SignedRequestOption option = new SignedRequestOption();
        Exception error = null;
        boolean needRetry = false;

        option.setMethod(HttpConstants.HttpMethod.POST);
        LogUtil.getInstance().debug("NetworkRequestManager", "signatureParams = " +ts );
        // The signature covers a data parameter holding ts, not the body bytes, plus the URL path
        // added below.
        option.addParam("data", ts);
        // do-while(false) runs once and lets every outcome break out to the shared error handling
        // after the loop.
        do {
            try {
                URL url = new URL(reportUrl);
                connection = (HttpURLConnection)url.openConnection();
                connection.setConnectTimeout(30*1000);
                connection.setReadTimeout(30*1000);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setDoInput(true);

                byte[] requestBody;
                requestBody = srcBytes1;

                connection.setRequestProperty("Connection", "close");
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestProperty("Content-Length",
                        String.valueOf(requestBody.length));
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");

                List<String> path = new ArrayList<String>();
                path.add(url.getPath());
                option.setPaths(path);
                // sign must run after setPaths and before its headers are copied onto the
                // connection.
                option.sign();

                for (Map.Entry<String, String> entry : option.getHeaders().entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                writeRequestBody(connection, requestBody);

                // getResponseCode sends the request; a non-2xx code is reported at once and leaves
                // error null, so the method returns false without a second callback.
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    LogUtil.getInstance().debug("NetworkRequestManager","[Response fail code] : " + code);
                    if(callback != null){
                        callback.onError(new Exception("request error code = " + code));
                    }
                    break;
                } else {
                    // -1 is the default when the header is absent or not an integer, and it never
                    // triggers a retry.
                    int jwtStatus = connection.getHeaderFieldInt("jwt-status", -1);
                    String jwtMessage = connection.getHeaderField("jwt-message");
                    LogUtil.getInstance().debug("NetworkRequestManager","jwtStatus == " + jwtStatus);
                    LogUtil.getInstance().debug("NetworkRequestManager","jwtMessage == " + jwtMessage);
                    // -999 or a status in -1999..-1000 means the token was not accepted
                    if (jwtStatus == -999 || jwtStatus / -1000 == 1) {
                        // Integer division truncates toward zero: -1500 / -1000 is 1 and matches,
                        // while -2000 gives 2 and -999 gives 0, hence the separate -999 test.
                        needRetry = true;
                        break;
                    }
                    is = connection.getInputStream();
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    int read;

                    while ((read = is.read()) != -1) {
                        result.write(read);
                    }
                    String response = result.toString("UTF-8");

                    LogUtil.getInstance().debug("NetworkRequestManager","[Response result] : " + response);
                    // An empty body triggers no callback; a non-JSON body throws JSONException,
                    // which the generic catch reports through onError.
                    if(!StringUtils.isEmpty(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        if(callback != null){
                            callback.onResponse(jsonObject);
                        }
                    }
                }
            } catch(MalformedURLException e) {
                e.printStackTrace();
                error = e;
                break;
            } catch (SocketTimeoutException e1) {
                e1.printStackTrace();
                error = e1;
                break;
            } catch(IOException e) {
                e.printStackTrace();
                error = e;
                break;
            } catch(Exception e) {
                e.printStackTrace();
                error = e;
                break;
            }finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } while (false);

        // Exceptions are reported once here and never cause a retry.
        if(error != null){
            if(callback != null){
                callback.onError(error);
            }
            return false;
        }

        return needRetry;
    }
}
