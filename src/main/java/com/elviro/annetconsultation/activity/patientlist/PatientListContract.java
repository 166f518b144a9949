/*
 * Declares the empty view contract the patient list activity implements.
 */
package com.elviro.annetconsultation.activity.patientlist;

import com.elviro.annetconsultation.mvp.MvpView;

public class PatientListContract {
    interface PatientListView extends MvpView {

    }
}
