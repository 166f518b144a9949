/*
 * Implements IDeviceIdStorage as a store that holds nothing: loading, saving, writing and listener
 * registration do nothing. getId returns an empty string for every type, which
 * DeviceIdStorageManager treats as a missing id and fills from the shared store or the system.
 */
package com.garsadex.ssl.common;

import android.content.Context;

public class PrivateDeviceIdStorage implements IDeviceIdStorage {
    private static final String TAG = "PrivateDeviceIdStorage";

    private static final String KEY_ANDROID_ID = "key.private_storage.android_id";
    private final Context mContext;

    public PrivateDeviceIdStorage(Context context) {
        mContext = context;
    }

    @Override
    public void lockAndLoad() {

    }

    @Override
    public void saveAndRelease() {

    }

    @Override
    public String getId(IdType key) {
        return "";
    }


    @Override
    public void putId(IdType key, String value) {

    }


    @Override
    public void registerContentChangedListener(ContentChangedListener listener) {

    }

    /**
     * Maps ANDROID_ID to its key constant; any other type throws.
     */
    private static String getKey(IdType type) {
        switch (type) {
            case ANDROID_ID:
                return KEY_ANDROID_ID;
            default:
                throw new IllegalArgumentException("Unknown type: " + type);
        }
    }
}
