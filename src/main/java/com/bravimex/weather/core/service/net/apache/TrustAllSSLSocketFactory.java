/*
 * Supplies the Apache HttpClient with TLS sockets from its own SSLContext. That context checks the
 * server chain with the platform's default trust manager and then checks the validity dates of the
 * leaf certificate. Layered sockets also pass the hostname verifier set on the factory before they
 * are returned.
 */
package com.bravimex.weather.core.service.net.apache;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory {
    /**
     * Built at field initialisation, so a missing TLS provider surfaces as the
     * NoSuchAlgorithmException the constructor declares; both createSocket overrides draw sockets
     * from this context rather than from the one super configures.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSSLSocketFactory(KeyStore keyStore) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        // 使用系统默认的信任管理器校验服务器证书链
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        final X509TrustManager systemTrustManager =
                (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        sslContext.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws
                    CertificateException {
                // Any failure, whether from the chain check or from chain[0] being expired or not
                // yet valid, is rethrown as one CertificateException with a fixed message and
                // without its cause.
                try {
                    systemTrustManager.checkServerTrusted(chain, authType);
                    // 检查证书是否在有效期内
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        }}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws
            IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
        // The host name is checked with the verifier set through setHostnameVerifier; a mismatch
        // throws an IOException out of this method instead of returning the socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
