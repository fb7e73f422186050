/*
 * Builds the Apache HTTP client that the wallpaper tasks use for their downloads.
 */
package com.bravimex.weather.wallpaper.task;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base of the wallpaper network tasks; gives each download its own HTTP client.
 */
public abstract class BaseTask {

    /**
     * A client for one request at a time, with 30-second connect and read timeouts, for http and
     * https (the platform's trusted certificates).
     */
    protected DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The same params go to both the connection manager and the client, so both apply the
        // 30-second limits. SingleClientConnManager keeps a single connection, which is why a
        // client serves one request at a time and each download gets its own.
        return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
    }
}
