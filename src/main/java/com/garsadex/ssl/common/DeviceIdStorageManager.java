/*
 * Keeps each device id type consistent between a private and a shared IDeviceIdStorage, and serves
 * the reconciled values from an in-memory map. One process-wide instance is set up once through
 * init, which runs a first sync and then registers itself with both stores, so any later content
 * change triggers another sync. A sync locks and loads both stores and resolves every IdType. The
 * private store takes precedence over the shared one, and the system ANDROID_ID is the last
 * resort; then both stores are saved and released. getId only reads the cache filled by the last
 * sync.
 */
package com.garsadex.ssl.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.util.HashMap;
import java.util.Map;

public class DeviceIdStorageManager implements IDeviceIdStorage.ContentChangedListener {
    private static final String TAG = "DeviceIdStorageManager";

    private Context mContext;
    private IDeviceIdStorage mPrivateStorage;
    private IDeviceIdStorage mSharedStorage;
    private final Map<IDeviceIdStorage.IdType, String> mCachedIds = new HashMap<IDeviceIdStorage.IdType, String>();

    private DeviceIdStorageManager() {
    }

    /**
     * Only the first call with a non-null context has any effect; later calls are ignored even
     * with other arguments, and the null check runs only on that first call. The cache is filled
     * before the listeners are attached.
     */
    public synchronized void init(Context context, IDeviceIdStorage privateStorage, IDeviceIdStorage sharedStorage) {
        if (mContext == null) {
            if (context == null || privateStorage == null || sharedStorage == null) {
                throw new IllegalArgumentException("context, privateStorage and sharedStorage cannot be null");
            }

            mContext = context;
            mPrivateStorage = privateStorage;
            mSharedStorage = sharedStorage;
            sync();
            mPrivateStorage.registerContentChangedListener(this);
            mSharedStorage.registerContentChangedListener(this);
        }
    }

    public synchronized boolean isInited() {
        return mContext != null;
    }


    @Override
    public synchronized void onContentChanged(IDeviceIdStorage sender) {
        if (isInited()) {
            Log.info(TAG, "onContentChanged, re-sync");
            sync();
        }
    }

    public synchronized String getId(IDeviceIdStorage.IdType type) {
        return mCachedIds.get(type);
    }

    /**
     * Callers already hold the instance lock. The finally releases both stores even when
     * syncOneKey throws, in the reverse of the locking order.
     */
    private void sync() {
        try {
            mPrivateStorage.lockAndLoad();
            mSharedStorage.lockAndLoad();
            for (IDeviceIdStorage.IdType type : IDeviceIdStorage.IdType.values()) {
                mCachedIds.put(type, syncOneKey(type));
            }
        } finally {
            mSharedStorage.saveAndRelease();
            mPrivateStorage.saveAndRelease();
        }
    }

    /**
     * Example: if the private store is empty and the shared one holds "abc", the result is "abc"
     * and it is copied back into the private store. Any type other than ANDROID_ID throws once
     * both stores are empty. An empty system value yields null, which is cached and written to
     * neither store.
     */
    private String syncOneKey(IDeviceIdStorage.IdType type) {
        String id = mPrivateStorage.getId(type);
        if (!TextUtils.isEmpty(id)) {
            mSharedStorage.putId(type, id);
            return id;
        }

        id = mSharedStorage.getId(type);
        if (!TextUtils.isEmpty(id)) {
            mPrivateStorage.putId(type, id);
            return id;
        }

        switch (type) {
            case ANDROID_ID: {
                id = getAndroidId();
                if (!TextUtils.isEmpty(id)) {
                    mSharedStorage.putId(type, id);
                    mPrivateStorage.putId(type, id);
                    return id;
                }
            }
            break;
            default:
                throw new IllegalArgumentException("Unhandled type: " + type);
        }

        return null;
    }

    private String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static class InstanceHolder {
        /**
         * Created when getInstance first loads this holder class; class initialisation makes that
         * happen once and thread-safely.
         */
        static final DeviceIdStorageManager INSTANCE = new DeviceIdStorageManager();
    }

    public static DeviceIdStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
