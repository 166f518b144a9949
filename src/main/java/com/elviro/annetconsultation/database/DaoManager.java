/*
 * Keeps one shared instance of each message, group, contact and hospital data access object in
 * static fields, creating each on first request with the application context. getInstance must run
 * before the getters because it stores that context, and initAll creates most objects eagerly.
 * release closes every object that was created and clears the fields and the singleton, so later
 * calls rebuild from scratch.
 */
package com.elviro.annetconsultation.database;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 类描述：DaoManager
 */
public class DaoManager {

    private static Context appContext;
    /**
     * These objects are static, so every DaoManager instance shares them, including a manager a
     * caller still holds after release.
     */
    private static SystemMsgDao systemMsgDao;
    private static PushMsgDao pushMsgDao;
    private static PCAuthorizeDao chatMessageDao;
    private static MessageDao consultationDao;
    private static RecentDao recentDao;
    private static DbConnection contactDao;
    private static GroupDao groupDao;
    private static HospitalDao hospitalDao;
    private static DaoManager instance;

    public static DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        // Refreshed on every call, not only when the singleton is first created.
        appContext = CCPApplication.getInstance();
        return instance;
    }

    /**
     * Creates seven of the eight objects up front; the PCAuthorizeDao behind getChatMessageDao is
     * still built only on its first request.
     */
    public void initAll() {
        getGroupDao();
        getContactDao();
        getConsultationDao();
        getSystemMsgDao();
        getPushMsgDao();
        getRecentDao();
        getHospitalDao();
    }

    /**
     * Each getter locks the current manager instance and builds its object only when the static
     * field is null, so a second call returns the object made by the first.
     */
    public synchronized RecentDao getRecentDao() {
        if (recentDao == null) {
            recentDao = new RecentDao(appContext);
        }
        return recentDao;
    }

    public synchronized MessageDao getConsultationDao() {
        if (consultationDao == null) {
            consultationDao = new MessageDao(appContext);
        }
        return consultationDao;
    }

    public synchronized SystemMsgDao getSystemMsgDao() {
        if (systemMsgDao == null) {
            systemMsgDao = new SystemMsgDao(appContext);
        }
        return systemMsgDao;
    }

    public synchronized PushMsgDao getPushMsgDao() {
        if (pushMsgDao == null) {
            pushMsgDao = new PushMsgDao(appContext);
        }
        return pushMsgDao;
    }

    public synchronized PCAuthorizeDao getChatMessageDao() {
        if (chatMessageDao == null) {
            chatMessageDao = new PCAuthorizeDao(appContext);
        }
        return chatMessageDao;
    }

    public synchronized DbConnection getContactDao() {
        if (contactDao == null) {
            contactDao = new DbConnection(appContext);
        }
        return contactDao;
    }

    public synchronized GroupDao getGroupDao() {
        if (groupDao == null) {
            groupDao = new GroupDao(appContext);
        }
        return groupDao;
    }

    public synchronized HospitalDao getHospitalDao() {
        if (hospitalDao == null) {
            hospitalDao = new HospitalDao(appContext);
        }
        return hospitalDao;
    }

    /**
     * Clears the singleton first, then calls close on each object that exists and nulls its field.
     * Objects never created are skipped, so a second release finds nothing to close. The next
     * getInstance builds a new manager, and the getters open new database handles.
     */
    public void release() {
        instance = null;
        if (consultationDao != null) {
            consultationDao.close();
            consultationDao = null;
        }
        if (pushMsgDao != null) {
            pushMsgDao.close();
            pushMsgDao = null;
        }
        if (chatMessageDao != null) {
            chatMessageDao.close();
            chatMessageDao = null;
        }
        if (systemMsgDao != null) {
            systemMsgDao.close();
            systemMsgDao = null;
        }
        if (recentDao != null) {
            recentDao.close();
            recentDao = null;
        }
        if (contactDao != null) {
            contactDao.close();
            contactDao = null;
        }
        if (groupDao != null) {
            groupDao.close();
            groupDao = null;
        }
        if (hospitalDao != null) {
            hospitalDao.close();
            hospitalDao = null;
        }
    }
}
