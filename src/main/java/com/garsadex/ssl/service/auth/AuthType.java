/*
 * Lists the supported authentication methods with their integer codes, so that a method can be
 * passed to and from native code as an int.
 */
package com.garsadex.ssl.service.auth;

/**
 * 该类包含出所有支持的认证方式。
 */
public enum AuthType {

    /**
     * 表示未输入Acount认证密码。
     */
    AUTH_TYPE_NONE(0x00000000),
    /**
     * 表示本地密码认证方式。
     */
    AUTH_TYPE_LOCAL_PASS(0x00000001),
    /**
     * 表示证书认证方式。
     */
    AUTH_TYPE_CERT(0x00000002),
    /**
     * 表示短信认证方式。
     */
    AUTH_TYPE_SMS(0x00000008),
    /**
     * 表示硬件ID认证方式。
     */
    AUTH_TYPE_HID(0x00000010),
    /**
     * 表示令牌认证方式。
     */
    AUTH_TYPE_TOKEN(0x00000020),

    /**
     * 表示EMM认证方式。
     */
    AUTH_TYPE_EMM(0x00000200),

    /**
     * 表示Ticket认证方式。
     */
    AUTH_TYPE_TICKET(0x00000800),

    /**
     * 表示TWFID认证方式。
     */
    AUTH_TYPE_TWFID(0x64);

    private int mValue;

    AuthType(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }

    /**
     * AuthType valueOf(int VALUE).
     *
     * @param value int
     * @return AuthType
     */
    public static AuthType valueOf(int value) {
        // Matches the decimal form of each hex code: 0x200 is 512 and yields AUTH_TYPE_EMM, 0x800
        // is 2048 and yields AUTH_TYPE_TICKET, and AUTH_TYPE_TWFID's 0x64 is 100. Any other value,
        // such as 4, throws IllegalArgumentException. This overloads the enum's built-in
        // valueOf(String), which still looks up constants by name.
        switch (value) {
            case 0:
                return AUTH_TYPE_NONE;
            case 1:
                return AUTH_TYPE_LOCAL_PASS;
            case 2:
                return AUTH_TYPE_CERT;
            case 8:
                return AUTH_TYPE_SMS;
            case 16:
                return AUTH_TYPE_HID;
            case 32:
                return AUTH_TYPE_TOKEN;
            case 512:
                return AUTH_TYPE_EMM;
            case 2048:
                return AUTH_TYPE_TICKET;
            case 100:
                return AUTH_TYPE_TWFID;
            default:
                throw new IllegalArgumentException("AuthType valueOf failed, invalid value = "
                        + value);
        }
    }
}
