/*
 * Declares the callback the prescription list presenter invokes to render data.
 */
package com.elviro.annetconsultation.activity.prescription;

import com.elviro.annetconsultation.mvp.MvpView;

public class PrescriptionContract {
    interface PrescriptionView extends MvpView {
        //显示数据
        void showPrescriptions();
    }
}
