/*
 * Answers the three tab requests by mapping each to a scope code, building a fixed list locally
 * and pushing it to the view with no asynchronous step.
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionGroupPresenter extends BasePresenter<PrescriptionGroupContract.PrescriptionGroupView> {
    /**
     * The codes are 1 for hospital, 2 for department and 3 for personal; loadGroups turns the code
     * into the name prefix.
     */
    public void loadHospitalGroups() {
        loadGroups(1);
    }

    public void loadDepGroups() {
        loadGroups(2);
    }

    public void loadPersonalGroups() {
        loadGroups(3);
    }

    // Builds placeholder folders and groups for the selected scope
    private void loadGroups(int i) {
        // An unrecognised code leaves the prefix empty instead of failing.
        String name = "";
        if (i == 1) {
            name = "医院";
        } else if (i == 2) {
            name = "科室";
        } else if (i == 3) {
            name = "个人";
        }
        // The result always holds 20 items: five type "1" folders first, then fifteen type "2"
        // groups. For code 2 the names run from "科室：文件夹0" to "科室：组套14".
        List<PrescriptionGroup> groups = new ArrayList<>();
        for (int j = 0; j < 5; j++) {
            PrescriptionGroup g = new PrescriptionGroup();
            g.setName(name + "：文件夹" + j);
            g.setType("1");
            groups.add(g);
        }
        for (int j = 0; j < 15; j++) {
            PrescriptionGroup g = new PrescriptionGroup();
            g.setName(name + "：组套" + j);
            g.setType("2");
            groups.add(g);
        }
        view.showGroups(groups);
    }
}
