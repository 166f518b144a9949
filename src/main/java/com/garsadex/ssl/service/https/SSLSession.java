package com.garsadex.ssl.service.https;

import android.text.TextUtils;

import com.garsadex.ssl.service.utils.logger.Log;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * This class is an encapsulation for SSL connection, used by
 * CertificateVerifier.verify
 *
 */
public class SSLSession {

    private static final String TAG = "SSLSession";
    /**
     * Both fields stay null for a session built with the no-argument constructor.
     */
    private String mX509;
    private String mMessageDigest;

    /**
     * Create a empty SSL session
     */
    public SSLSession() {
    }

    /**
     * Create a SSL session with certificate(in PEM format) and message digest
     * for hostname
     *
     * @param x509
     *            webserver certificate in PEM format
     * @param messageDigest
     *            message digest for hostname
     */
    public SSLSession(String x509, String messageDigest) {
        mX509 = x509;
        mMessageDigest = messageDigest;
    }

    /**
     * Get certificate
     *
     * @return webserver certificate in x.509 format, or null if failed to parse the x509 string
     */
    public X509Certificate getX509Certificate() {
        // An empty session has no PEM text. It returns null here rather than letting the parser
        // fail.
        if (TextUtils.isEmpty(mX509)) {
            Log.error(TAG, "mX509 is invalid");
            return null;
        }

        X509Certificate certificate = null;
        // The certificate is parsed again on every call, so each call returns a new object.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(mX509.getBytes());
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // A parse failure is logged and turned into a null return; it is never thrown.
            certificate = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (CertificateException e) {
            Log.error(TAG, "Create X509 cert fail.", e);
        }

        return certificate;
    }

    /**
     * Get message digest for server hostname
     *
     * @return message digest for server hostname
     */
    public String getMessageDigest() {
        return mMessageDigest;
    }
}
