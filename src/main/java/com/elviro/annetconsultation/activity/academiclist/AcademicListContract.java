/*
 * Declares the callbacks the academic list presenter uses to hand messages and the loaded list to
 * the screen.
 */
package com.elviro.annetconsultation.activity.academiclist;

import com.elviro.annetconsultation.bean.AcademicBean;

import java.util.List;

public class AcademicListContract {
    interface View extends com.elviro.annetconsultation.mvp.MvpView {
        void showToast(String message);

        void showAcademics(List<AcademicBean> academics);
    }
}
