package com.garsadex.ssl.service.setting;

/**
 * Settings the app passes to the VPN service; they are kept in the global section of
 * SystemConfiguration.
 */
public class SettingManager {
    private static final SettingManager INSTANCE = new SettingManager();

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public void setGlobalValue(String key, Object value) {
        SystemConfiguration.getInstance().put(SystemConfiguration.SECTION_GLOBAL, key, value);
    }
}
