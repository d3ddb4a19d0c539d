/*
 * Wraps the platform's default X.509 trust manager and forwards client and server certificate
 * checks to it. The constructor picks the delegate once; if none is found, both checks throw
 * CertificateException and no issuers are reported.
 */
package com.velrizo.epubreadera.classes;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class BksTrustManager implements X509TrustManager {
    X509TrustManager trustManager;

    public BksTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        // Passing a null KeyStore makes the factory load the system default trust store.
        tmf.init((KeyStore) null);
        TrustManager[] tms = tmf.getTrustManagers();
        // Only the first X509TrustManager is kept, since the loop returns as soon as one is found;
        // the field stays null if the array has none.
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tms[i];
                return;
            }
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requireTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requireTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array instead of null lets callers that iterate the issuers keep working when
        // there is no delegate.
        return trustManager != null ? trustManager.getAcceptedIssuers() : new X509Certificate[0];
    }

    private X509TrustManager requireTrustManager() throws CertificateException {
        if (trustManager == null) {
            throw new CertificateException("No X509TrustManager available");
        }
        return trustManager;
    }
}
