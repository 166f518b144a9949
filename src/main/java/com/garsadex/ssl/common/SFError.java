/*
 * Maps a login error code to a fixed English description for display; codes without their own case
 * fall back to a generic text.
 */
package com.garsadex.ssl.common;

public class SFError {

    public static String getErrorDesc(ErrorCode code) {
        // A switch on a null enum throws NullPointerException, so callers must pass a code.
        switch (code) {
            case SF_ERROR_URL_INVALID:
                return "Invalid VPN address or login parameters.";
            case SF_ERROR_ADDRESS_FORMAT:
                return "VPN address format error.";
            case SF_ERROR_NET_INVALID:
                return "Network is not available.";
            case SF_ERROR_AUTH_INIT_ERROR:
                return "VPN init failed.";
            case SF_ERROR_AUTH_PARAM_EMPTY:
                return "Auth parameter is empty.";
            case SF_ERROR_AUTH_TYPE_UNSPPORT:
                return "Auth type is not supported.";
            case SF_ERROR_PASSWOR_INVALID:
                return "User name or password is invalid.";
            case SF_ERROR_NEW_PASSWORD_SAME_AS_OLD:
                return "The new password is the same as the old one.";
            case SF_ERROR_SELECT_LINE_FAILED:
                return "Line selection failed.";
            case SF_ERROR_CONNECT_VPN_FAILED:
                return "Cannot connect to the VPN.";
            case SF_ERROR_DOMAN_RESOLVE_FAILED:
                return "Cannot resolve the VPN domain.";
            case SF_ERROR_OUT_OF_MEMORY:
                return "Out of memory.";
            case SF_ERROR_START_L3VPN_FAILED:
                return "L3VPN failed to start.";
            case SF_ERROR_AUTH_FAILED:
                return "Authentication failed.";
            // SF_ERROR_OTHER_ERROR has no case of its own, so it returns "Unknown error." here.
            default:
                return "Unknown error.";
        }
    }
}
