package com.garsadex.ssl.service.setting;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's configuration, kept in numbered sections of key/value pairs.
 */
public class SystemConfiguration {
    /**
     * Settings the app makes through SettingManager.
     */
    static final int SECTION_GLOBAL = 1;
    /**
     * Settings from the gateway, such as RSA_ENCRYPT_KEY, RSA_ENCRYPT_EXP and the e-flag.
     */
    static final int SECTION_GATEWAY = 2;

    private static final String KEY_EFLAG = "EFLAG";

    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    private final Map<Integer, Map<String, Object>> mSections = new HashMap<Integer, Map<String, Object>>();

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(int section, String key, Object def) {
        Map<String, Object> values = mSections.get(section);
        if (values == null || !values.containsKey(key)) {
            return def;
        }
        return values.get(key);
    }

    synchronized void put(int section, String key, Object value) {
        Map<String, Object> values = mSections.get(section);
        if (values == null) {
            values = new HashMap<String, Object>();
            mSections.put(section, values);
        }
        values.put(key, value);
    }

    public String getConfigEFlag() {
        return (String) get(SECTION_GATEWAY, KEY_EFLAG, "");
    }
}
