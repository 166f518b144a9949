/*
 * Declares the callbacks the account detail presenter uses to hand the hospital list and toast
 * messages to the screen.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class AccountDetailContract {
    interface View extends MvpView {
        void showHospitals(List<NewHospitalBean> newhospitals);

        void showToast(String message);
    }
}
