/*
 * Runs an HTTP GET as an AsyncTask. start queues it on the shared thread pool, doInBackground
 * calls requestInBackground, which fetches with httpGet and passes the body to parseResponse, and
 * onPostExecute hands the result to the callback on the main thread. Subclasses replace
 * requestInBackground or parseResponse to chain requests or extract fields. httpRequest records
 * each status, or 404 or 204 on failure, in responseCode, which subclasses and isNotFound read
 * afterwards.
 */
package com.bravimex.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetworkRequestTask extends AsyncTask<Void, Void, String> {
    protected String url;
    protected Callback callback;
    /**
     * This is 0 until a request finishes; each httpRequest call overwrites it, so it reflects the
     * last request.
     */
    protected int responseCode = 0;

    public NetworkRequestTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    protected void notifyResult(String result) {
        // With no callback, the result is dropped.
        if (callback != null) callback.onResult(result);
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestInBackground(params);
    }

    protected String requestInBackground(Void... params) {
        String content = httpGet(url);
        String result = parseResponse(content);
        Log.d("NetworkConfigs", "NetWorkRequestTask, content:" + content);
        Log.d("NetworkConfigs", "NetWorkRequestTask, result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    protected String httpGet(String strUrl) {
        return httpRequest(strUrl, null);
    }

    protected String httpRequest(String strUrl, String androidId) {
        URL url = null;
        InputStream inStream = null;
        HttpURLConnection connection = null;
        StringBuilder sb = new StringBuilder("");
        // the encrypted android id is sent as the "uuid" query parameter
        if (!TextUtils.isEmpty(androidId)) {
            String uuid = Encryptor.encrypt("<encryption-key>", androidId);
            try {
                // Encoding keeps reserved characters in the encrypted value from breaking the
                // query string.
                uuid = URLEncoder.encode(uuid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(uuid)) {
                String parm = "uuid" + "=" + uuid;
                // For example, a url ending in config.json gains "?uuid=…", while one that already
                // holds "?a=1" gains "&uuid=…".
                if (strUrl.indexOf('?') == -1) {
                    strUrl = strUrl + "?" + parm;
                } else {
                    strUrl = strUrl + "&" + parm;
                }
            }
        }
        try {
            url = new URL(strUrl);
            Log.d("NetworkConfigs", "HttpURLConnection, url:" + strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.connect();
            // HttpURLConnection throws here for error statuses, so responses of 400 and above land
            // in the catch blocks, and the else branch only sees other codes below 400.
            inStream = connection.getInputStream();

            InputStreamReader isr = new InputStreamReader(inStream);
            responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(isr);
                String line = null;
                // readLine drops line endings and one "\n" is appended per line, so "a\r\nb"
                // becomes "a\nb\n".
                while (((line = reader.readLine()) != null)) {
                    sb.append(line);
                    sb.append("\n");
                }
                Log.i("NetworkConfigs", "NetWorkRequestTask success, data:" + sb);
            } else {
                Log.i("NetworkConfigs", "NetWorkRequestTask doPost, network request error: " + responseCode);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A FileNotFoundException, which error statuses such as 404 raise, is recorded as 404.
            responseCode = HttpURLConnection.HTTP_NOT_FOUND;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure counts as 204; lines read before the failure stay in the returned
            // text.
            responseCode = HttpURLConnection.HTTP_NO_CONTENT;
            Log.i("NetworkConfigs", "NetWorkRequestTask, request error, e:" + e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The result is never null: a failure returns whatever was read, often "".
        return sb.toString();
    }

    protected String parseResponse(String result) {
        return result;
    }

    public AsyncTask<Void, Void, String> start() {
        // Runs on the parallel pool rather than AsyncTask's serial default; as with any AsyncTask,
        // one instance can be started only once.
        return executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * True only when the last request ended as 404, which includes ConfigRequestTask's no-match
     * case.
     */
    public boolean isNotFound() {
        return responseCode == HttpURLConnection.HTTP_NOT_FOUND;
    }

    public interface Callback {
        void onResult(String result);
    }
}
