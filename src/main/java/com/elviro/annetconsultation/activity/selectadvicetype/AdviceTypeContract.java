/*
 * Declares the view callbacks the advice type presenter calls: one receives the loaded type list,
 * the other a failure message.
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class AdviceTypeContract {

    interface AdviceTypeView extends MvpView {
        void showAdviceTypes(List<AdviceTypeBean> adviceTypes);

        void showLoadFailed(String msg);
    }
}
