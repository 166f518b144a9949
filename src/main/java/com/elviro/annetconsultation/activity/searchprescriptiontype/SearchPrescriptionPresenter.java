/*
 * Looks up drugs in the hospital drug catalogue by keyword through CdrApi and gives the view a
 * plain list of drug names. A result arrives through one of two callbacks: onResult turns an
 * AdviceDrugs result into names, and onMessage logs the message and shows an empty list instead.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.AdviceDrugs;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;

public class SearchPrescriptionPresenter extends BasePresenter<SearchPrescriptionContract.SearchPrescriptionView> {

    /**
     * 在医院药品库中按关键字搜索，返回药品名称
     */
    public void search(String input) {
        new CdrApi().searchOrderDrug(input, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ArrayList<String> names = new ArrayList<>();
                // A result of another type, or one whose drug list is null, yields an empty list
                // rather than an error, and names keep the order of the result.
                if (result instanceof AdviceDrugs && ((AdviceDrugs) result).getOrderDrug() != null) {
                    for (AdviceDrugBean drug : ((AdviceDrugs) result).getOrderDrug()) {
                        names.add(drug.getDrugName());
                    }
                }
                if (view != null) {
                    view.showSearchResults(names);
                }
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo(SearchPrescriptionPresenter.class, message);
                if (view != null) {
                    view.showSearchResults(new ArrayList<>());
                }
            }
        });
    }
}
