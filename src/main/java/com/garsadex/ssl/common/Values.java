/*
 * Holds the client's user-facing messages in one shared Strings table, built with Chinese texts
 * when the class loads and replaced by initStringsLanguage. Only the exact code "en_US" selects
 * English; any other value, including null, gives the Chinese texts.
 */
package com.garsadex.ssl.common;

/**
 * Texts of the client in the device language; initStringsLanguage switches the table.
 */
public class Values {

    /**
     * The table is replaced as a whole and never edited in place, since each of its fields is
     * final.
     */
    public static Strings strings = new Strings("zh_CN");

    public static void initStringsLanguage(String language) {
        strings = new Strings(language);
    }

    public static class Strings {
        public final String CHANGE_PASSWORD_ILLEGAL;
        public final String CHANGE_PASSWORD_VALUE_EMPTY;
        public final String CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
        public final String AUTH_TICKET_FAILED;
        public final String FORCE_CHANGE_PASSWORD_ERROR;

        Strings(String language) {
            // Putting the constant first means a null language does not throw, and codes such as
            // "en" or "en_GB" fall through to the Chinese branch.
            if ("en_US".equals(language)) {
                CHANGE_PASSWORD_ILLEGAL = "The password can only be changed while the VPN is online.";
                CHANGE_PASSWORD_VALUE_EMPTY = "The password cannot be empty.";
                CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "The new password is the same as the old one.";
                AUTH_TICKET_FAILED = "Ticket auth failed";
                FORCE_CHANGE_PASSWORD_ERROR = "The new password does not meet the password policy";
            } else {
                CHANGE_PASSWORD_ILLEGAL = "VPN在线时才能修改密码。";
                CHANGE_PASSWORD_VALUE_EMPTY = "密码不能为空。";
                CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "新密码与旧密码相同。";
                AUTH_TICKET_FAILED = "免密认证失败";
                FORCE_CHANGE_PASSWORD_ERROR = "新密码不符合密码策略";
            }
        }
    }
}
