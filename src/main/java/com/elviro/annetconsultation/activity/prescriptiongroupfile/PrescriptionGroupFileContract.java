/*
 * Declares the callback the file presenter uses to hand the group's entries to its screen for
 * listing and counting.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class PrescriptionGroupFileContract {
    interface PrescriptionGroupFileView extends MvpView {
        void showGroups(List<PrescriptionGroup> groups);
    }

}
