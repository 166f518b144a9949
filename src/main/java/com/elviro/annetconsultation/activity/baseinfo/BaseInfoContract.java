/*
 * Declares the view contract: the presenter hands the loaded patient record plus the lab and
 * imaging counts to showPatientInfo.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.mvp.MvpView;

public class BaseInfoContract {
    interface BaseInfoView extends MvpView {
        void showPatientInfo(PatientInfoBean bean, int lisCount, int pacsCount);
    }
}
