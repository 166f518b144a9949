/*
 * Reads the current user's id from SessionCache.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.session.SessionCache;

/**
 * 当前登录用户信息
 */
public class UserInfo {
    public static String getUserId() {
        return SessionCache.getUserId();
    }
}
