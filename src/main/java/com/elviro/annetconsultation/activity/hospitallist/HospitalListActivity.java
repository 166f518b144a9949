/*
 * Lists the hospitals for the current user. onCreate sets up the views and an adapter bound to the
 * hospitals list, then calls presenter.attach, which starts the load. The presenter answers
 * through showHospitals or showError. The back button, the three tab rows and the list items all
 * register this activity as their listener.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.HospitalListAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院列表
 */
public class HospitalListActivity extends MVPBaseActivity<HospitalListContract.HospitalListView, HospitalListPresenter> implements View.OnClickListener, AdapterView.OnItemClickListener, HospitalListContract.HospitalListView {
    private ImageView backButton;// 返回按钮
    private ListView listView;//列表展示
    private LinearLayout emptyView;//空列表背景

    private HospitalListAdapter adapter;//适配器

    private LinearLayout readRecordLayout;
    private LinearLayout bindHospitalLayout;
    private LinearLayout createRecordLayout;

    /**
     * The adapter holds this same list, so the list must be changed in place, not replaced, for
     * the adapter to see new data.
     */
    private List<NewHospitalBean> hospitals = new ArrayList<>();   //医院集合

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);
        initViews();
        // The views and the adapter must exist before this call, because attach begins the load
        // that ends in showHospitals.
        presenter.attach(this);
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_hospital_list_back);
        listView = (ListView) findViewById(R.id.lv_hospital_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_hospital_list_no_context_view);
        readRecordLayout = (LinearLayout) findViewById(R.id.ll_read_my_create_record);
        bindHospitalLayout = (LinearLayout) findViewById(R.id.ll_tab_add_bind_hospital);
        createRecordLayout = (LinearLayout) findViewById(R.id.ll_tab_create_record);
        backButton.setOnClickListener(this);
        readRecordLayout.setOnClickListener(this);
        bindHospitalLayout.setOnClickListener(this);
        createRecordLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        if (adapter == null) {
            adapter = new HospitalListAdapter(this, hospitals, R.layout.item_bind_hospital);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hospital_list_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void showHospitals(List<NewHospitalBean> hospitals) {
        // Clears first, so a null or empty result empties the list, and then copies the new items.
        // For example, with 3 items shown and 2 received, 2 remain.
        this.hospitals.clear();
        if (hospitals != null && hospitals.size() > 0) {
            this.hospitals.addAll(hospitals);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg) {
        // Failures are only logged; the list keeps whatever it showed before.
        Logger.logInfo("getHospitalFail ---- " + msg);
    }
}
