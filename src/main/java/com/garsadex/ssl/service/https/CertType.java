/*
 * Names the certificate types and converts between them and integer codes.
 */
package com.garsadex.ssl.service.https;

/**
 * 证书类型。
 */
public enum CertType {

    /**
     * 表示无证书的类型。
     */
    CERT_TYPE_NONE(-1),
    /**
     * 表示商用证书类型。
     */
    CERT_TYPE_BUS(0),
    /**
     * 表示国密证书类型。
     */
    CERT_TYPE_GM(1);

    private int mValue;

    /**
     * intValue.
     *
     * @return int.
     */
    public int intValue() {
        return mValue;
    }

    /**
     * valueOf.
     *
     * @param value int.
     * @return CertType.
     */
    public static CertType valueOf(int value) {
        // Every code from -4 to -1 maps to CERT_TYPE_NONE, so the mapping does not round-trip:
        // valueOf(-3).intValue() returns -1. Values outside -4 to 1 throw.
        switch (value) {
            case -4:
            case -3:
            case -2:
            case -1:
                return CERT_TYPE_NONE;
            case 0:
                return CERT_TYPE_BUS;
            case 1:
                return CERT_TYPE_GM;
            default:
                throw new IllegalArgumentException("CertType valueOf failed, invalid value = "
                        + value);
        }
    }

    CertType(int value) {
        mValue = value;
    }
}
