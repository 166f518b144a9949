/*
 * Declares the callbacks a consult list screen implements so its presenter can hand it either the
 * parsed consults or an error message.
 */
package com.elviro.annetconsultation.activity.consultlist;

import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

/**
 * 说 明：咨询
 */
public class ConsultContract {

    interface ConsultView extends MvpView {

        void showError(String errorMsg);

        void showConsults(List<ConsultBean> consults);
    }
}
