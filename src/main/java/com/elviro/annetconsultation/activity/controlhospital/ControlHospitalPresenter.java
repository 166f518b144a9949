/*
 * Fetches the current user's bound hospitals from HospitalRepository and turns the asynchronous
 * callback into a view call. A non-empty list goes to showHospitals. A null or empty list, or a
 * message from the repository, goes to showLoadError with an empty error code.
 */
package com.elviro.annetconsultation.activity.controlhospital;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.List;

public class ControlHospitalPresenter extends BasePresenter<ControlHospitalContract.ControlHospitalView> {

    public void loadHospitals(String userId) {
        ResultCallback callback = new ResultCallback() {
            @Override public void onResult(Object result) {
                // The result is cast without checking, so the repository must deliver a list of
                // NewHospitalBean.
                List<NewHospitalBean> list = (List<NewHospitalBean>) result;
                // An empty result counts as a failure, so the view never receives showHospitals
                // with an empty list.
                if(list == null || list.size() < 1) {
                    if(view != null) {
                        view.showLoadError("","list == null || list.size() < 1");
                    }
                } else {
                    if(view != null) {
                        view.showHospitals(list);
                    }
                }
            }

            // Repository messages are treated as failures, logged, and passed to the view as the
            // error text.
            @Override public void onMessage(String msg) {
                Logger.logInfo(ControlHospitalPresenter.class,msg);
                if(view != null) {
                    view.showLoadError("",msg);
                }
            }
        };

        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(),callback);
    }
}
