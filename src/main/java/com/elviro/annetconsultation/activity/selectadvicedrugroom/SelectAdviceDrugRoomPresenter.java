/*
 * Loads the drug stores for the drug passed to the screen. fetchDrugStores reads the
 * "adviceDrugBean" extra from the activity's launch intent and requests the stores for that bean's
 * drug code through CdrApi. It then forwards either the list or the message to the view. If the
 * view, intent or extra is missing, the call ends without a request or callback.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import android.content.Intent;

import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.DrugStores;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.List;

public class SelectAdviceDrugRoomPresenter extends BasePresenter<SelectAdviceDrugRoomContract.SelectAdviceDrugRoomView> {

    public void fetchDrugStores() {
        if (null == view) return;
        // The context is cast to reach the launch intent, so this presenter works only when its
        // view is a SelectAdviceDrugRoomActivity.
        SelectAdviceDrugRoomActivity activity = (SelectAdviceDrugRoomActivity) view.getContext();

        Intent intent = activity.getIntent();
        if (null == intent) return;

        AdviceDrugBean adviceDrugBean = (AdviceDrugBean) intent.getSerializableExtra("adviceDrugBean");
        if (null == adviceDrugBean) return;

        new CdrApi().getDrugStore(adviceDrugBean.getDrugCode(), new ResultCallback() {
            @Override
            public void onResult(Object Obj) {
                // A result of any other type is dropped without telling the view, so the list
                // keeps its previous contents.
                if (Obj instanceof DrugStores) {
                    DrugStores resultBean = (DrugStores) Obj;
                    List<DrugStoreBean> drugStores = resultBean.getDrugStore();

                    if (null != view) {
                        view.showDrugStores(drugStores);
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                if (null != view) {
                    view.showDrugStoresFailed(message);
                }
            }
        });
    }

}
