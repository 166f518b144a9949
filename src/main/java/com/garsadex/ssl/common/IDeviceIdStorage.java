package com.garsadex.ssl.common;

/**
 * A store of device ids. Reads and writes go between lockAndLoad and saveAndRelease.
 */
public interface IDeviceIdStorage {

    enum IdType {
        ANDROID_ID
    }

    interface ContentChangedListener {
        void onContentChanged(IDeviceIdStorage sender);
    }

    void lockAndLoad();

    void saveAndRelease();

    String getId(IdType key);

    void putId(IdType key, String value);

    void registerContentChangedListener(ContentChangedListener listener);
}
