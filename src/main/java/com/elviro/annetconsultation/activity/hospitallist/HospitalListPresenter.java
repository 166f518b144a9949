/*
 * Loads the current user's hospital accounts from HospitalRepository when attached and forwards
 * the outcome to the view.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;

import java.util.List;

public class HospitalListPresenter extends BasePresenter<HospitalListContract.HospitalListView> {
    private HospitalListActivity activity;


    /**
     * Starts the load at once, so attaching is the only trigger; calling it again sends another
     * request.
     */
    public void attach(HospitalListActivity activity) {
        this.activity = activity;

        activity.getIntent();

        loadHospitals();
    }


    private void loadHospitals() {

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<NewHospitalBean> hospitalBeens = (List<NewHospitalBean>) result;

                //刷新界面
                if (hospitalBeens != null && hospitalBeens.size() >= 1) {
                    // The view is checked on every callback because the answer arrives later, and
                    // nothing happens if no view is set by then.
                    if(HospitalListPresenter.this.view!=null){
                        HospitalListPresenter.this.view.showHospitals(hospitalBeens);
                    }
                } else {
                    if(HospitalListPresenter.this.view!=null){
                        HospitalListPresenter.this.view.showError("数据获取失败");
                    }
                }
            }

            @Override
            public void onMessage(String msg) {
                if(HospitalListPresenter.this.view!=null){
                    HospitalListPresenter.this.view.showError(msg);
                }
            }
        };

        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(),callback);
    }


}
