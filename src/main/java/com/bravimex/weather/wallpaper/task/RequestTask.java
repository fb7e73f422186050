/*
 * Base for one-shot HTTP GET requests whose body reaches subclasses as a UTF-8 string. execute
 * submits the task to the single-thread request pool unless the last request of any RequestTask is
 * still pending, because the Future is static. run reads the whole body and calls onSuccess. An
 * empty URL or a non-2xx status calls onFail, while exceptions are only printed, so neither
 * callback runs in that case.
 */
package com.bravimex.weather.wallpaper.task;

import android.text.TextUtils;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.download.ExecutorPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class RequestTask extends BaseTask implements Runnable {

    /**
     * Shared by all instances and subclasses, so one pending request makes execute on any other
     * instance return without submitting.
     */
    private static Future<?> future;

    private ExecutorService executor = ExecutorPool.getInstance().getRequestExecutor();

    protected RequestTask() {

    }

    public void execute() {
        Logger2.log("WallpaperRequestTask", "[execute]");

        if(future != null && !future.isCancelled() && !future.isDone()) {
            Logger2.log("WallpaperRequestTask", "[has task execute]");
            return;
        }

        if(executor != null) {
            Logger2.log("WallpaperRequestTask", "[task execute]");
            future = executor.submit(this);
        }
    }

    @Override
    public void run() {
        // An empty URL fails before any connection is opened.
        if(TextUtils.isEmpty(getUrl())) {
            onFail("request interface is null");
            return;
        }

        URL url = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            url = new URL(getUrl());

            connection = (HttpURLConnection) url.openConnection();
            // Sets 15-second limits for connecting and for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setDoOutput(false);
            connection.setDoInput(true);

            int responseCode = connection.getResponseCode();
            // Any 2xx status is accepted.
            if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                inputStream = connection.getInputStream();
            } else {
                onFail("responseCode = " + responseCode);
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int temp = 0;
            // The body is buffered whole before decoding, so multi-byte UTF-8 characters split
            // across reads still decode correctly.
            while ((temp = inputStream.read()) != -1) {
                baos.write(temp);
            }

            String data = baos.toString("UTF-8");
            onSuccess(data);
        } catch (MalformedURLException e) {
            // Exceptions, including any thrown by onSuccess, are only printed, and onFail is not
            // called.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    public abstract void onSuccess(String response);

    public abstract String getUrl();

    public abstract void onFail(String error);

}
