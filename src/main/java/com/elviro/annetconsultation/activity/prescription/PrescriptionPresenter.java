/*
 * Presenter whose fetch step immediately tells the attached view to show prescriptions.
 */
package com.elviro.annetconsultation.activity.prescription;

import com.elviro.annetconsultation.mvp.BasePresenter;

public class PrescriptionPresenter extends BasePresenter<PrescriptionContract.PrescriptionView> {

    public void fetchPrescriptions(){
        view.showPrescriptions();
    }
}
