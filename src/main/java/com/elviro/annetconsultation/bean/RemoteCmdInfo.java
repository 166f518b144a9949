/*
 * Describes one remote command as a task level, a page number, an action and an array of string
 * parameters. The four fields are public and default to -1 or null until the constructor sets
 * them. CopyFrom overwrites all four from another instance.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class RemoteCmdInfo implements Serializable {

    public int mnTastLevel = -1;

    public int mnPageID = -1;//页面编号

    public int mnAction = -1;//对应的Action

    public String[] mstrParamDatas = null;

    public RemoteCmdInfo(int nTastLevel, int nPageID, int nAction,
                         String[] strParamDatas) {
        mnTastLevel = nTastLevel;
        mnPageID = nPageID;
        mnAction = nAction;
        mstrParamDatas = strParamDatas;
    }

    /**
     * The parameter array reference is shared, not copied, so a later change to an element shows
     * in both objects. A null argument throws NullPointerException before any field changes.
     */
    public void CopyFrom(RemoteCmdInfo pCmdInfo) {
        mnTastLevel = pCmdInfo.mnTastLevel;
        mnPageID = pCmdInfo.mnPageID;
        mnAction = pCmdInfo.mnAction;
        mstrParamDatas = pCmdInfo.mstrParamDatas;
    }


    public int getMnTastLevel() {
        return mnTastLevel;
    }

    public int getMnPageID() {
        return mnPageID;
    }

    public int getMnAction() {
        return mnAction;
    }

    public String[] getMstrParamDatas() {
        return mstrParamDatas;
    }


}
