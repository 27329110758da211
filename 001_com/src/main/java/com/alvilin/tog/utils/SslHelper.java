/*
 * Builds an SSLSocketFactory for mutual TLS from two app assets. A PKCS12 client keystore supplies
 * the key managers, and a bundled X.509 certificate is the sole reference for a custom trust
 * manager. Asset names are stored encoded and passed through AssetNameDecoder first. A fixed count
 * of leading bytes is skipped in each stream before parsing. Any caught failure is printed and
 * yields null, so callers get either a ready factory or null.
 */
package com.alvilin.tog.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL双向认证的Helper,仅支持PKCS12格式的客户端证书
 */

public final class SslHelper {

    /**
     * One password both opens the keystore in load and unlocks its private key in kmf.init, so it
     * must match the PKCS12 file for both steps.
     */
    private static String keyPassword = "KEYSTORE_PASSWORD";//密钥

    /**
     * ssl双向认证
     */
    public static SSLSocketFactory buildSslSocketFactory(Context mContext) {
        SSLSocketFactory ssfFactory = null;
        System.out.println("buildSSLSocketFactory-->");
        try {
            KeyStore clientKey = KeyStore.getInstance("PKCS12");
            String keyPath = "ce36a7f494765a955a9ac76be72ac3df7761fc10d0050415f47cec020d69f2641d92067ddabadb6f3d359595edc084b6a2dc0b2c4495ae4fd6ba2237b543332a77a6c82804ce7493";
            // The literal is decoded at run time, and only the decoded form is used as the asset
            // name.
            String keyPathBit = AssetNameDecoder.getInstance().decode(keyPath);
            InputStream key = mContext.getAssets().open(keyPathBit);
            // Parsing starts after the skipped prefix, and a parse error reaches the catch blocks
            // and ends in null.
            key.skip(16480);
            clientKey.load(key, keyPassword.toCharArray());
            closeQuietly(key);
            // Turns the loaded keystore into key managers, which present the client certificate
            // when the server requests one.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(clientKey, keyPassword.toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();
            //trustManagers
            String crtPath = "434cd4e40aadac1e20d806e82125aa036fc8f2c67fed59a446cb723cb7cfa507ae152f564ee2e30dcc140bd631bc69654d0825a545c73b746db748d7f922125eb445056c9c23359f";
            crtPath = AssetNameDecoder.getInstance().decode(crtPath);
            InputStream ca = mContext.getAssets().open(crtPath);
            ca.skip(29594);
            final Certificate cer;
            cer = CertificateFactory.getInstance("X.509").generateCertificate(ca);
            closeQuietly(ca);
            final TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        // Left empty: the client sockets this context creates are never asked to
                        // judge a peer's client chain.
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        // Every certificate in the server chain, leaf and intermediates alike,
                        // must verify against the bundled certificate's public key. The first
                        // failure is rethrown as CertificateException, which aborts the handshake.
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            for (final X509Certificate cert : chain) {
                                try {
                                    cert.verify(((X509Certificate) cer).getPublicKey());
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    throw new CertificateException(e);
                                }
                            }
                        }

                        // Returns an empty array, so this manager names no accepted CAs and trust
                        // rests only on the key check above.
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider choose its default randomness source.
            sslContext.init(keyManagers, trustManagers, null);
            ssfFactory = sslContext.getSocketFactory();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Still null if any step threw.
        return ssfFactory;
    }

    /**
     * Close errors are only printed, so cleanup never replaces the outcome of the setup that
     * called it.
     */
    private static void closeQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
