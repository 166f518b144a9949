package com.garsadex.ssl.service.https;

/**
 * Decides whether the server certificate of an SSL connection is trusted.
 */
public interface CertificateVerifier {
    boolean verify(SSLSession session);
}
