/*
 * Enumerates reason codes, each paired with a fixed integer that value() returns and valueOf(int)
 * maps back to the constant.
 */
package com.garsadex.ssl.common;

public enum ReasonCode {
    //login success
    STATUS_LOGIN_SUCCESS(1),
    //relogin success
    STATUS_RELOGIN_SUCCESS(2),
    //logout
    STATUS_USER_LOGOUT(3),
    //network error
    STATUS_NETWORK_ERROR(4),
    //get vpn info error
    STATUS_VPNINFO_ERROR(5),
    //service shutdown
    STATUS_SERVICE_SHUTDOWN(6),
    //sessionId changed
    STATUS_SESSION_CHANGED(7),
    //other reason
    STATUS_OTHER(0);

    private int value = 0;
    private ReasonCode(int value) {
        this.value = value;
    }

    /**
     * Overloads the enum's built-in valueOf(String). Any code outside 0 to 7 falls through to
     * STATUS_OTHER, so 9 and 0 both give STATUS_OTHER.
     */
    public static ReasonCode valueOf(int value) {
        switch (value) {
            case 0:
                return STATUS_OTHER;
            case 1:
                return STATUS_LOGIN_SUCCESS;
            case 2:
                return STATUS_RELOGIN_SUCCESS;
            case 3:
                return STATUS_USER_LOGOUT;
            case 4:
                return STATUS_NETWORK_ERROR;
            case 5:
                return STATUS_VPNINFO_ERROR;
            case 6:
                return STATUS_SERVICE_SHUTDOWN;
            case 7:
                return STATUS_SESSION_CHANGED;
            default:
                return STATUS_OTHER;
        }
    }

    public int value() {
        return this.value;
    }
}
