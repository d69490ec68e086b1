/*
 * Holds one process-wide TLS socket factory and X509 trust manager built from the platform default
 * trust store. Callers obtain the singleton through getInstance and must call init before reading
 * either getter; both return null until then.
 */
package de.belvezo.messenger.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLManager {
    public static SSLManager instance;
    private SSLSocketFactory socketFactory;
    private X509TrustManager trustManager;

    public static SSLManager getInstance() {
        if (instance == null) {
            instance = new SSLManager();
        }
        return instance;
    }

    private SSLManager() {
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public void init() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system default trust anchors.
        trustManagerFactory.init((KeyStore) null);
        // The first trust manager is cast to X509TrustManager. The same array initialises the
        // SSLContext, so both getters share one trust source.
        trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        socketFactory = sslContext.getSocketFactory();
    }
}
