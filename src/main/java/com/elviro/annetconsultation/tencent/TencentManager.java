/*
 * Singleton that reports IM login state by reading the static loggedIn flag on IMConfig; it keeps
 * no state of its own.
 */
package com.elviro.annetconsultation.tencent;

/**
 * Login state of the Tencent IM session.
 */
public class TencentManager {

    private static final TencentManager instance = new TencentManager();

    private TencentManager() {
    }

    public static TencentManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return IMConfig.loggedIn;
    }
}
