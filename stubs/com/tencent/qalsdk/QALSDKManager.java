// Stand-in for the Tencent QAL network layer (no registry serves it): there is no server to pick.
package com.tencent.qalsdk;

public class QALSDKManager {
    private static final QALSDKManager instance = new QALSDKManager();

    public static QALSDKManager getInstance() {
        return instance;
    }

    public void setEnv(int env) {
    }
}
