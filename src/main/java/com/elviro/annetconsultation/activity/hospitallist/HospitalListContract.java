/*
 * Declares what the hospital list presenter may call on its view: show a list of hospitals, or
 * report an error message.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class HospitalListContract {

    interface HospitalListView extends MvpView {

        void showHospitals(List<NewHospitalBean> hospitals);

        void showError(String msg);

    }
}
