/*
 * Holds public fields for a DICOM first-load task. The constructor starts the icon index at -1 and
 * every other field at zero or false.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class DicomFirstLoadTask implements Serializable {
    public int nOperateMode;
    public int nIconIndex;
    public long lTaskTime;
    public int nTotalImageNum;

    public boolean bLocalOperate;

    public DicomFirstLoadTask() {
        nOperateMode = 0;
        nIconIndex = -1;
        lTaskTime = 0;
        nTotalImageNum = 0;
        bLocalOperate = false;
    }

}
