/*
 * Holds a reference to the patient list view between attachView and detachView, and does nothing
 * else with it.
 */
package com.elviro.annetconsultation.fragment.patientlist;

/**
 * desc: MVP 中的 P 层
 */
public class PatientListPresenter {
    private PatientListContract.PatientListView view;
    public void detachView(){
        view= null;
    }
    public void attachView(PatientListContract.PatientListView view) {
        this.view=view;
    }
}
