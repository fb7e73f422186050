/*
 * SSL socket factory for the Apache client whose TLS context accepts a server only when the leaf
 * certificate is within its validity dates and the chain passes the platform's default trust
 * manager. The constructor builds that context once. Both createSocket overrides take their
 * sockets from it rather than from the superclass set up with the given trust store.
 */
package com.common.upgrade.jwt.net.http;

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
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 校验证书有效期及系统信任链的SSL Socket Factory
 *
 */
public class CheckedSSLSocketFactory extends SSLSocketFactory {

    /**
     * TLS context created with the instance and initialised at the end of the constructor; both
     * createSocket overrides rely on that init having run.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public CheckedSSLSocketFactory(KeyStore truststore) throws KeyManagementException,
                                                                NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // 系统默认的信任管理器，用于校验服务端证书链
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the system's installed CA certificates.
        trustManagerFactory.init((KeyStore) null);
        // Takes the first trust manager the factory returns; the cast requires it to be an
        // X509TrustManager.
        final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        TrustManager tm = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain,String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                try {
                    // Checks the leaf certificate's validity dates first, then trust in the chain.
                    // Any failure, including an empty chain that makes chain[0] throw, becomes one
                    // CertificateException with a generic message.
                    chain[0].checkValidity();
                    systemTrustManager.checkServerTrusted(chain, authType);
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

        };

        // Null key managers and a null SecureRandom mean no client certificate and the default
        // random source.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

}
