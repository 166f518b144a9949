/*
 * Declares the one callback the group-list presenter uses to push a complete list of groups into
 * its view.
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class PrescriptionGroupContract{
    interface PrescriptionGroupView extends MvpView {
        void showGroups(List<PrescriptionGroup> groups);
    }

}
