/*
 * Lazily creates and hands out one shared instance per data access object type for user, balance
 * and friend cache data, each built with the application context stored by getInstance. Callers go
 * through getInstance first; each synchronized getter builds its object on the first call and
 * returns that same object afterwards. release only drops the references, so the next getter call
 * builds a fresh object.
 */
package com.elviro.annetconsultation.database;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 类描述：CacheDaoManager
 */
public class CacheDaoManager {

    private static CacheDaoManager instance;
    /**
     * Static and reassigned from CCPApplication on every getInstance call, so getters use whatever
     * context the latest call stored.
     */
    private static Context appContext;

    private UserBalanceDao userBalanceDao;
    private UserBaseInfoDao serviceDao;
    private UserCertificationDao settingsDao;
    private UserInfoReservedDao configDao;
    private UserCacheReservedDao loginDao;
    private FriendsBaseInfoDao friendDao;

    public static CacheDaoManager getInstance() {
        if (instance == null) {
            instance = new CacheDaoManager();
        }
        appContext = CCPApplication.getInstance();
        return instance;
    }

    /**
     * The check-then-create runs under the instance lock, so concurrent first calls on this
     * manager get the same object.
     */
    public synchronized UserBalanceDao getUserBalanceDao() {
        if (userBalanceDao == null) {
            userBalanceDao = new UserBalanceDao(appContext);
        }
        return userBalanceDao;
    }

    public synchronized UserBaseInfoDao getServiceDao() {
        if (serviceDao == null) {
            serviceDao = new UserBaseInfoDao(appContext);
        }
        return serviceDao;
    }

    public synchronized FriendsBaseInfoDao getFriendDao() {
        if (friendDao == null) {
            friendDao = new FriendsBaseInfoDao(appContext);
        }
        return friendDao;
    }

    public synchronized UserCertificationDao getSettingsDao() {
        if (settingsDao == null) {
            settingsDao = new UserCertificationDao(appContext);
        }
        return settingsDao;
    }

    /**
     * Drops the references without calling close on anything; a following getter call constructs a
     * new object instead of returning the old one.
     */
    public void release() {

        userBalanceDao = null;
        serviceDao = null;
        settingsDao = null;
        configDao = null;
        loginDao = null;
        friendDao = null;
    }
}
