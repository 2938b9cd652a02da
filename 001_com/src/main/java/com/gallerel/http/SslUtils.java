/*
 * Holds miTM, an X509TrustManager that forwards each client and server certificate check, and the
 * accepted-issuer list, to the platform's default trust manager.
 */
package com.gallerel.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    public static class miTM implements X509TrustManager, TrustManager {
        /**
         * Resolved once for each miTM instance during construction; if resolution fails, the
         * constructor throws IllegalStateException.
         */
        private final X509TrustManager platform = platformTrustManager();

        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted CA store.
                factory.init((KeyStore) null);
                // Returns the first X509TrustManager the factory yields; if none is found, or the
                // factory fails, an IllegalStateException is thrown instead of returning null.
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platform.checkClientTrusted(certs, authType);
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platform.checkServerTrusted(certs, authType);
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }

    }

}
