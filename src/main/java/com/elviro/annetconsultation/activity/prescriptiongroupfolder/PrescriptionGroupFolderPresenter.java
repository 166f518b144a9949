/*
 * Produces each folder level locally and synchronously, then calls the view twice in a fixed
 * order.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfolder;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionGroupFolderPresenter extends BasePresenter<PrescriptionGroupFolderContract.PrescriptionGroupFolderView> {
    // Builds placeholder subfolders and groups under the given folder name
    public void loadGroups(String path) {
        List<PrescriptionGroup> groups = new ArrayList<>();
        for (int j = 0; j < 5; j++) {
            PrescriptionGroup g = new PrescriptionGroup();
            // Names nest by prefix, so opening the path "A：文件夹0" gives children such as
            // "A：文件夹0：文件夹3".
            g.setName(path + "：文件夹" + j);
            g.setType("1");
            groups.add(g);
        }
        for (int j = 0; j < 15; j++) {
            PrescriptionGroup g = new PrescriptionGroup();
            g.setName(path + "：组套" + j);
            g.setType("2");
            groups.add(g);
        }
        view.showGroups(groups);
        // This call must follow showGroups, which pushes the folder that restoreLastGroup then
        // reads back from the top of the stack.
        view.restoreLastGroup();
    }
}
