/*
 * Declares the folder screen's two callbacks: one shows a level's list, and the other resets the
 * current folder after a load.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfolder;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class PrescriptionGroupFolderContract {
    interface PrescriptionGroupFolderView extends MvpView {
        void restoreLastGroup();

        void showGroups(List<PrescriptionGroup> groups);
    }

}
