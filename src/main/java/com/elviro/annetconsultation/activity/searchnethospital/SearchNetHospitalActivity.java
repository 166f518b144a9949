/*
 * Hosts the network hospital search screen by inflating its layout and handing itself to the
 * presenter, which wires the views and then builds the list adapter.
 */
package com.elviro.annetconsultation.activity.searchnethospital;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 功能描述:网络搜索医院页
 */
public class SearchNetHospitalActivity
        extends MVPBaseActivity<SearchNetHospitalView, SearchNetHospitalPresenter>
        implements SearchNetHospitalView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hospital);
        presenter.bindActivity(this);
        // Must follow bindActivity, because the adapter setup reads the activity and list view
        // that binding stores.
        presenter.initAdapter();
    }

}
