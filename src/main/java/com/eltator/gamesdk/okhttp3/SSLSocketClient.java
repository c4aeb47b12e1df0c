/*
 * getSSLSocketFactory builds a TLS SSLContext with no key managers, the single trust manager from
 * getTrustManager and a new SecureRandom, and returns its socket factory. getHostnameVerifier
 * returns a separate verifier. The factory and the verifier are independent objects and are handed
 * out one by one.
 */
package com.eltator.gamesdk.okhttp3;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the SDK's OkHttp clients: a socket factory that trusts every server
 * certificate (so also a self-signed one) and a host-name verifier that accepts every name.
 */
public class SSLSocketClient {

    public SSLSocketFactory getSSLSocketFactory() {
        try {
            // A new context on every call, so each returned factory has its own context.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{getTrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Checked exceptions from getInstance or init come out as RuntimeException, so callers
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private X509TrustManager getTrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array, never null.
                return new X509Certificate[0];
            }
        };
    }

    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }
}
