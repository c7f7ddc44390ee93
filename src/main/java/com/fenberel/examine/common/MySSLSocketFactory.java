package com.fenberel.examine.common;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/**
 * The https socket factory that APIClient.getNewHttpClient registers. It trusts what the given
 * trust store holds; a null store means the platform's installed CA certificates.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }

    /**
     * The client every request of APIClient goes through, trusting the platform's certificates.
     */
    public static DefaultHttpClient createMyHttpClient() {
        return APIClient.getNewHttpClient(null);
    }
}
