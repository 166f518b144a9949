/*
 * Supplies the file screen's entries synchronously; the list it builds is always empty, so the
 * screen shows no rows.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.ArrayList;

public class PrescriptionGroupFilePresenter extends BasePresenter<PrescriptionGroupFileContract.PrescriptionGroupFileView> {
    public void loadFiles() {
        ArrayList<PrescriptionGroup> groups = new ArrayList<>();
        view.showGroups(groups);
    }
}
