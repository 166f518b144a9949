/*
 * Derives hex strings from signing certificates. One is a public key read either from a JKS
 * keystore file or from the running app's first package signature; the other is a 16-character key
 * taken from the MD5 digest of that hex. The Context variants compute each value once per process
 * and keep it in a volatile static field, and getCryptKey builds on getPublicKey. Failures are
 * logged or printed rather than thrown, so callers get an empty string or, from the private
 * keystore reader, null.
 */
package com.garsadex.ssl.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garsadex.bugreport.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class PublicKeyEntery {
    private static final String TAG = "PublicKeyEntery";

    private static volatile String sPublicKey = null;
    private static volatile String sCryptoKey = null;

    /**
     * Any failure is caught and leaves null, including a wrong password or an alias missing from
     * the keystore (its null certificate makes the call chain throw). The stream is closed in
     * every case.
     */
    private static String getPublicKey(File keystorefile, String password, String alias)


    {
        String dealPubkey = null;
        FileInputStream in = null;
        try {
            KeyStore ks = KeyStore.getInstance("JKS");

            in = new FileInputStream(keystorefile);
            ks.load(in, password.toCharArray());
            dealPubkey = getFormattedText(ks.getCertificate(alias).getPublicKey().getEncoded());

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }

        return dealPubkey;
    }

    /**
     * Writes two upper-case hex characters per byte, high nibble first. The mask after the shift
     * drops sign extension: byte -1 shifts to -1 and & 0x0f gives 15, so it prints "FF", while
     * 0x3C prints "3C".
     */
    private static String getFormattedText(byte[] bytes) {
        final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int len = bytes.length;
        StringBuilder buf = new StringBuilder(len * 2);
        for (int j = 0; j < len; j++) {
            buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * Returns "" when the file does not exist, after printing its path to standard error. Returns
     * null when the file exists but cannot be read, as described for the private overload.
     */
    public static String getPublicKey(String keystoreFile, String password,
                                      String alias) {

        File  kFile = new File(keystoreFile);
        String publicKey = "";
        if (!kFile.exists()) {
            System.err.println(keystoreFile);
        } else {
            publicKey = getPublicKey(kFile, password, alias);
        }
        return publicKey;
    }
    /**
     * MD5 gives 16 bytes, which is 32 hex characters, and substring keeps the first 16, covering
     * the first 8 digest bytes. A null public key returns "" at once.
     */
    public static String getCryptKey(String keystoreFile, String password,String alias) {
        String  pubKey = "";
        try {
            pubKey = getPublicKey(keystoreFile, password, alias);
            if (pubKey == null) {
                return "";
            }
            MessageDigest digester;
            digester = MessageDigest.getInstance("MD5");
            digester.update(pubKey.getBytes());
            String cryptKey = getFormattedText(digester.digest());
            return cryptKey.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }


    @NonNull
    public static String getPublicKey(@NonNull Context context) {
        // Double-checked locking on a volatile field. The value is published after the attempt and
        // is "" on failure, so a failure is cached and never retried; callers keep getting "".
        if (sPublicKey == null) {
            synchronized (PublicKeyEntery.class) {
                if (sPublicKey == null) {
                    String key = "";
                    try {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNATURES);
                        CertificateFactory cf = CertificateFactory
                                .getInstance("X.509");
                        // Only the first signature is used; the whole certificate is parsed so
                        // that its public key can be encoded.
                        InputStream input = new ByteArrayInputStream(info.signatures[0].toByteArray());
                        X509Certificate cert = (X509Certificate) cf
                                .generateCertificate(input);
                        PublicKey pk = cert.getPublicKey();
                        key = getFormattedText(pk.getEncoded());
                    } catch (Exception e) {
                        Log.error(TAG, "getPublicKey failed", e);
                    }
                    sPublicKey = key;
                }
            }
        }
        return sPublicKey;
    }


    @NonNull
    public static String getCryptKey(@NonNull Context context) {
        // Uses the same double-checked pattern as getPublicKey. The call to getPublicKey inside
        // this block takes the same class lock again, which Java's re-entrant monitors allow.
        if (sCryptoKey == null) {
            synchronized (PublicKeyEntery.class) {
                if (sCryptoKey == null) {
                    String key = "";
                    try {
                        String pubKey = getPublicKey(context);
                        MessageDigest digester = MessageDigest.getInstance("MD5");
                        digester.update(pubKey.getBytes());
                        String cryptKey = getFormattedText(digester.digest());
                        key = cryptKey.substring(0, 16);
                    } catch (NoSuchAlgorithmException e) {
                        Log.error(TAG, "getCryptKey failed", e);
                    }
                    sCryptoKey = key;
                }
            }
        }
        return sCryptoKey;
    }

}
