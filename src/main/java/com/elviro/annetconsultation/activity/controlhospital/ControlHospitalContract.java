/*
 * Declares the callbacks the hospital management screen implements to receive the loaded hospitals
 * or a load failure.
 */
package com.elviro.annetconsultation.activity.controlhospital;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class ControlHospitalContract {

    interface ControlHospitalView extends MvpView {

        void showLoadError(String errorCode,String msg);

        void showHospitals(List<NewHospitalBean> hosptials);
    }
}
