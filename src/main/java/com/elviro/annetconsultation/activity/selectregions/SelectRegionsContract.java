/*
 * Declares the view callback through which the select-regions presenter hands limb data to its
 * activity.
 */
package com.elviro.annetconsultation.activity.selectregions;

import com.elviro.annetconsultation.bean.LimbListBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.ArrayList;

public class SelectRegionsContract {

    interface SelectRegionsView extends MvpView {
        /**
         * 显示肢体列表
         *
         * @param limbListBeans 肢体列表
         */
        void showLimbList(ArrayList<LimbListBean> limbListBeans);
    }
}
