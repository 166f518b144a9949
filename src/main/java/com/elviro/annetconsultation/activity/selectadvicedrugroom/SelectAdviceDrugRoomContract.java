/*
 * Declares how the drug store presenter reports to its screen: the loaded list on success, or an
 * error message on failure.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class SelectAdviceDrugRoomContract {

    interface SelectAdviceDrugRoomView extends MvpView {
        void showDrugStoresFailed(String errMsg);
        void showDrugStores(List<DrugStoreBean> drugStores);
    }

}
