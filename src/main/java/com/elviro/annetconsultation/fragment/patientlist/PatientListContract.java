/*
 * Declares the empty view interface that PatientListNewFragment implements and
 * PatientListPresenter holds.
 */
package com.elviro.annetconsultation.fragment.patientlist;

/**
 * desc: MVP协议
 */
public class PatientListContract {
    interface PatientListView{}
}
