/*
 * Upload payload that pairs a list of UserBehavior records with the user id, system type and
 * version, app version code and name, and device id; it has setters only, so values go in but are
 * not read back here.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class TargetPointBean implements Serializable {
    /**
     * No default, so the list stays null until setOperationList is called.
     */
    private List<UserBehavior> operationList;
    private String systemType = "";
    private String systemVersion = "";
    private String userId = "";

    public void setOperationList(List<UserBehavior> operationList) {
        this.operationList = operationList;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    private String appVersionCode = "";
    private String appVersionName = "";
    private String deviceId = "";

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
