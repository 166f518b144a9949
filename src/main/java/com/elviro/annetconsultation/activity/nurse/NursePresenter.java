/*
 * Presenter bound to NurseView. It declares two empty-string fields and no methods.
 */
package com.elviro.annetconsultation.activity.nurse;

import com.elviro.annetconsultation.mvp.BasePresenter;

public class NursePresenter extends BasePresenter<NurseView> {

    private String orgCode = "";
    private String patientCode = "";

}
