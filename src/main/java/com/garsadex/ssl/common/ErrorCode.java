package com.garsadex.ssl.common;

/**
 * Login error codes. value() is the number the VPN library reports, looked up with
 * EnumHelperUtil.getByIntegerCode(ErrorCode.class, "value", code).
 */
public enum ErrorCode {
    SF_ERROR_OTHER_ERROR(1),
    SF_ERROR_URL_INVALID(2),
    SF_ERROR_ADDRESS_FORMAT(3),
    SF_ERROR_NET_INVALID(4),
    SF_ERROR_AUTH_INIT_ERROR(5),
    SF_ERROR_AUTH_PARAM_EMPTY(6),
    SF_ERROR_AUTH_TYPE_UNSPPORT(7),
    SF_ERROR_PASSWOR_INVALID(8),
    SF_ERROR_NEW_PASSWORD_SAME_AS_OLD(9),
    SF_ERROR_SELECT_LINE_FAILED(10),
    SF_ERROR_CONNECT_VPN_FAILED(11),
    SF_ERROR_DOMAN_RESOLVE_FAILED(12),
    SF_ERROR_OUT_OF_MEMORY(13),
    SF_ERROR_START_L3VPN_FAILED(14),
    SF_ERROR_AUTH_FAILED(15);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
