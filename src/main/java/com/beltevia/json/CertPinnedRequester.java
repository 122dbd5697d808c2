/*
 * Builds HTTPS connections that trust only one CA certificate, read from a file, instead of the
 * system's certificate store. createSocketFactory loads the certificate into an empty key store
 * and gives it to a TrustManagerFactory. It wraps the resulting X509 trust manager so that failed
 * checks are logged and then rethrown. It then builds a TLS SSLContext around that manager.
 * request defines a Volley HurlStack whose createConnection applies that socket factory and a
 * hostname verifier to each connection it opens.
 */
package com.beltevia.json;

import android.util.Log;

import com.android.volley.toolbox.HurlStack;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertPinnedRequester {

    /**
     * The returned verifier looks up the platform default verifier on every call and returns its
     * verdict unchanged, so hostnames are checked exactly as an HttpsURLConnection would check
     * them by default.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {

                //menggunakan string Host name

                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }



    /**
     * Requires the first element to be an X509TrustManager: an empty array throws
     * ArrayIndexOutOfBoundsException and any other type throws ClassCastException.
     */
    private TrustManager[] pinnedTrustManagers(TrustManager[] defaultTrustManagers) {
        final X509TrustManager defaultTrustManager = (X509TrustManager)defaultTrustManagers[0];

        return new TrustManager[] {  new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                } catch (CertificateException e) {
                    // The exception is logged and then rethrown, so a rejected chain still aborts
                    // the handshake.
                    Log.w("checkClientTrusted", e.toString());
                    throw e;
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                try {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    Log.w("checkServerTrusted", e.toString());
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // These are the delegate's issuers, which here come from the single-certificate
                // key store built in createSocketFactory.
                return defaultTrustManager.getAcceptedIssuers();
            }
        }};
    }


    /**
     * The path is relative, so FileInputStream resolves it against the process working directory.
     * Each call reads and parses the certificate again.
     */
    private SSLSocketFactory createSocketFactory() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));

        Certificate ca = cf.generateCertificate(caInput);

        caInput.close();





        // create a key store
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Passing null for both arguments creates an empty key store; the store must be loaded
        // before setCertificateEntry, or it throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // init a default TrustManagerFactory with keyStore
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Because the factory is given this key store, its trust anchors are only the "ca" entry
        // and not the system CA set.
        tmf.init(keyStore);

        // create pinned trust managers
        TrustManager[] trustManagers = pinnedTrustManagers(tmf.getTrustManagers());

        final SSLContext context = SSLContext.getInstance("TLS");

        // params:
        //      KeyManager[] – the authentication keys used
        //      TrustManager[] – the trusted certificates
        //      SecureRandom – a custom source of randomness, pass null to use a Java default source
        context.init(null, trustManagers, null);

        // retrieve the SocketFactory
        return context.getSocketFactory();
    }

    /**
     * Each connection created by this stack gets a newly built socket factory and verifier.
     */
    public void request(String urlString) {
        HurlStack network = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires an https URL; a plain http URL makes it throw
                // ClassCastException.
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);

                try {
                    // set socket factory
                    connection.setSSLSocketFactory(createSocketFactory());
                    // set host name verifier
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception exp) {
                    exp.printStackTrace();
                    // All setup failures are wrapped in IOException because createConnection may
                    // throw only that checked type.
                    throw new IOException(exp);
                }
                return connection;
            }
        };
    }
}
