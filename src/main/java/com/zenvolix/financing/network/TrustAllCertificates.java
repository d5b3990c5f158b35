/*
 * Wraps the platform's default X509 trust manager and installs it process-wide for
 * HttpsURLConnection. Every check is passed to that manager. If none could be found, each check
 * fails with a CertificateException and no issuers are reported. trustAllCertificates builds the
 * wrapper once, keeps it in a static array and places a fresh TLS context built on it behind the
 * default socket factory.
 */
package com.zenvolix.financing.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertificates implements X509TrustManager {

    private final static X509Certificate[] acceptedIssuers = new X509Certificate[] {};
    private static TrustManager[] trustManagers;

    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    /**
     * Initialising the factory with a null KeyStore loads the system's default trust store. The
     * first X509TrustManager it offers is used, and null is returned if there is none or if setup
     * fails.
     */
    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No X509TrustManager available");
        }
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No X509TrustManager available");
        }
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Falls back to an empty array when no platform manager exists.
        return platformTrustManager != null ? platformTrustManager.getAcceptedIssuers() : acceptedIssuers;
    }

    public static void trustAllCertificates() {
        if (trustManagers == null) {
            // Created on the first call only. Later calls reuse it but still build a new
            // SSLContext each time.
            trustManagers = new TrustManager[] {new TrustAllCertificates()};
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Affects every HttpsURLConnection opened afterwards in this process that does not set its
        // own factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
}
