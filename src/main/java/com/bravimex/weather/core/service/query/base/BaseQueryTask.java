/*
 * Runs an authenticated HTTP query on a DataService worker and lets subclasses turn the response
 * into typed data. run first checks for a cached token in NetworkConfig and obtains one through
 * authenticate if it is absent. It then opens the request stream, hands it to the subclass's parse
 * on success, and reports the outcome through onResult. authenticate makes two calls in order: it
 * fetches an encrypted uuid from the whitelist endpoint and decrypts it, then exchanges the uuid
 * for a JWT. That JWT is saved as the token in NetworkConfig, which later runs read. Cancellation
 * is checked both before and after the network call.
 */
package com.bravimex.weather.core.service.query.base;

import android.text.TextUtils;

import com.bravimex.weather.core.service.NetworkConfig;
import com.bravimex.weather.core.service.model.Certificate;
import com.bravimex.weather.core.service.model.Token;
import com.bravimex.weather.core.service.net.HttpRequest;
import com.bravimex.weather.core.service.net.RequestExecutor;
import com.bravimex.weather.core.service.net.ResultData;
import com.bravimex.weather.core.service.net.WeatherApi;
import com.bravimex.weather.core.service.util.CryptoUtil;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.concurrent.DataService;
import com.bluelinelabs.logansquare.ParameterizedType;

import java.io.IOException;
import java.io.Reader;

/**
 * query info task abstract class
 */
public abstract class BaseQueryTask<T> implements DataService.Task<T> {
    private static final String TAG = BaseQueryTask.class.getName();
    /**
     * The request each task sends; subclasses read its parameters and request code while parsing.
     */
    protected HttpRequest request;

    public BaseQueryTask(HttpRequest request) {
        this.request = request;
    }

    /**
     * request uuid, decrypt uuid and request token
     * @return boolean
     */
    private boolean authenticate() {
        Logger2.info(TAG, "start authenticate....");

        //request uuid from server
        ResultData<Certificate> certificateDate = new RequestExecutor(WeatherApi.whitelist())
                .execute(new ParameterizedType<Certificate>() {});
        // A code of -999, or any code from -1999 to -1000, is changed to -4000 before the success
        // check. Integer division maps that range to -1, for example -1500/1000 = -1.
        if (certificateDate.getCode() == -999
                || certificateDate.getCode() / 1000 == -1) {
            certificateDate.setCode(-4000);
        }
        if (certificateDate.getCode() == 1000) {
            if (certificateDate.getData() != null) {
                Certificate certificate = certificateDate.getData();
                if(TextUtils.isEmpty(certificate.getUuid())){
                    Logger2.error(TAG, "the uuid is null");
                    return false;
                }else {
                    //get uuid successfully,decrypt uuid
                    String uuid = null;
                    try {
                        // A decryption exception is only printed; uuid then stays null and the
                        // empty check below rejects it.
                        uuid = CryptoUtil.decrypt(certificate.getUuid(),
                                "YOUR_AUTHENTICATE_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(uuid)) {
                        Logger2.error(TAG, "decrypt uuid error, uuid is null.");
                        return false;
                    } else {
                        //request token
                        ResultData<Token> tokenData = new RequestExecutor(WeatherApi.authByUuid(uuid))
                                .execute(new ParameterizedType<Token>() {
                                });
                        if(tokenData.getCode() == -999
                                || tokenData.getCode()/1000 == -1){
                            tokenData.setCode(-4000);
                        }
                        if(tokenData.getCode() == 1000){
                            if(tokenData.getData() != null){
                                NetworkConfig config = NetworkConfig.getInstance();
                                // The JWT is persisted via save so later tasks find it through
                                // getToken and skip authentication.
                                config.setToken(tokenData.getData().getJwt());
                                config.save();

                                return true;
                            }
                        }
                        Logger2.error(TAG, "request token error!");
                        return false;
                    }
                }
            }
        }

        Logger2.error(TAG, "request uuid error!");
        return false;
    }

    @Override
    public T run(DataService.TaskContext jobContext) {
        ResultData<T> ret = new ResultData<>();
        // The loop counter is the attempt number; it bounds retries after a rejected token, so the
        // request is sent at most twice.
        for (int i=0; true; i++) {
            if (jobContext.isCancelled()) {
                ret.setCode(-1001);
                ret.setMessage("thread job has been canceled");
                break;
            }
            
            Logger2.info(TAG, "<AUTHENTICATE> task <%d> try times: %d", request.getRequestCode(), i);
            // An empty cached token forces authentication first; if that fails, the task ends with
            // -4000.
            if (TextUtils.isEmpty(NetworkConfig.getInstance().getToken())) {
                Logger2.info(TAG, "The token in the cache is null, authentication...");
                boolean success = authenticate();
                Logger2.info(TAG, "<first request>authenticate finish, result: %s", success);
                if (!success) {
                    ret.setCode(-4000);
                    break;
                }
            }

            RequestExecutor executor = new RequestExecutor(request);
            ResultData<Reader> dataReader = executor.openStream();
            // The network code and message are copied first, so on any non-success code they
            // become the task's result.
            ret.setCode(dataReader.getCode());
            ret.setMessage(dataReader.getMessage());
            Reader reader = dataReader.getData();
            // A cancellation that arrives during the network call still closes the stream and
            // releases the executor before reporting -1001.
            if (jobContext.isCancelled()) {
                ret.setCode(-1001);
                ret.setMessage("thread job has been canceled");
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                executor.release();
                break;
            }

            Logger2.info(TAG, "<NETWORK>task: %d, server code: %d, message: %s",
                    request.getRequestCode(), ret.getCode(), ret.getMessage());
            if (ret.getCode() == 1000) {
                // parse replaces the whole result object, so its code, message and data are what
                // onResult receives.
                ret = parse(reader);
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                executor.release();
                break;
            } else if (ret.getCode() == -4000
                    && i <= 1) {
                // token rejected: authenticate again and retry once
                boolean success = authenticate();
                Logger2.info(TAG, "authenticate finish, result: %s", success);
                if (!success) {
                    ret.setCode(-4000);
                    break;
                }
                // Trace: on attempt 0 a rejection re-authenticates and loops to attempt 1. A
                // second rejection re-authenticates and stops, returning the -4000 result.
                if (i < 1) {
                    continue;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        
        // Every exit path reaches this call, including cancellation and authentication failure, so
        // the subclass is always notified before the data is returned.
        onResult(request.getRequestCode(), ret.getCode(), ret.getMessage(), ret.getData());
        return ret.getData();
    }

    /**
     * parse source data
     * @param reader  source data
     * @return ResultData<T>
     */
    public abstract ResultData<T> parse(Reader reader);

    /**
     * notify result data
     * @param id  task id
     * @param code  task result code
     * @param msg  error description
     * @param data  return data
     */
    public abstract void onResult(int id, int code, String msg, T data);
}
