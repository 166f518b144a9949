/*
 * Manages the hospitals bound to the current user. It loads them through the presenter every time
 * the screen resumes and shows them followed by one synthetic "add" row. Tapping a real hospital
 * opens DeleteHospitalActivity for a result, and tapping the add row opens
 * AssociatedHospitalActivity. Both showHospitals and showLoadError rebuild the shared hospitals
 * list in place, so the adapter's view always ends with the add row.
 */
package com.elviro.annetconsultation.activity.controlhospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.DeleteHospitalActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.adapter.HospitalAdapter2;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class ControlHospitalActivity extends MVPBaseActivity<ControlHospitalContract.ControlHospitalView,ControlHospitalPresenter>
        implements View.OnClickListener,AdapterView.OnItemClickListener,ControlHospitalContract.ControlHospitalView {

    private ListView hospitalListView;
    private HospitalAdapter2 hospitalAdapter;
    /**
     * The adapter holds this list, so it is only cleared and refilled, never replaced.
     */
    private List<NewHospitalBean> hospitals = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_hospital);
        initAdapter();
        initView();
    }

    /**
     * Reloading on every resume also refreshes the list after returning from
     * AssociatedHospitalActivity, which is started without a result.
     */
    @Override protected void onResume() {
        super.onResume();
        reloadHospitals();
    }

    /**
     * Must run before initView, which binds this adapter to the list view.
     */
    private void initAdapter() {
        if (hospitalAdapter == null) {
            hospitalAdapter = new HospitalAdapter2(this,hospitals, R.layout.item_account_hospital);
        }
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.add_press);
        rightIcon.setColorFilter(getResources().getColor(R.color.common_font_dark_gray));
        titleText.setText(CommonUtil.getStringRes(R.string.binding_hospital_manage));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        // The header add icon is configured but hidden, so adding is reached only through the
        // trailing add row.
        rightIcon.setVisibility(View.INVISIBLE);

        hospitalListView = (ListView)findViewById(R.id.lv_control_hospital);
        hospitalListView.setAdapter(hospitalAdapter);
        hospitalListView.setOnItemClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_basehead_right:
                //点击右侧图标时的交互
                Intent intent = new Intent();
                intent.setClass(this, AssociatedHospitalActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The row with org code "addType" is the synthetic entry from addAddButton. For example, with
     * three hospitals loaded, position 3 is that row and opens AssociatedHospitalActivity.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewHospitalBean hospital = hospitals.get(position);
        if("addType".equals(hospital.getOrgCode())) {
            Intent intent = new Intent();
            intent.setClass(this, AssociatedHospitalActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("hospital",hospital);
            intent.putExtras(b);
            intent.setClass(this, DeleteHospitalActivity.class);
            startActivityForResult(intent,1002);
        }
    }

    /**
     * The list is reloaded only when request 1002 comes back with result code 1001 and
     * "deleteSuccess" true.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (1002 == requestCode) {
            if (1001 == resultCode) {
                boolean isDelete = data.getBooleanExtra("deleteSuccess",false);
                if (isDelete) {
                    reloadHospitals();
                }
            }
        }
    }

    private void reloadHospitals() {
        presenter.loadHospitals(SessionCache.getUserId());
    }

    /**
     * Appends a placeholder bean marked only by org code "addType". onItemClick uses that marker
     * to tell the add row apart from real hospitals.
     */
    private void addAddButton() {
        NewHospitalBean addType = new NewHospitalBean();
        addType.setOrgCode("addType");
        hospitals.add(addType);
    }

    /**
     * Clearing before adding drops stale rows. The add row is appended last even when beans is
     * null or empty.
     */
    @Override public void showHospitals(List<NewHospitalBean> beans) {
        hospitals.clear();
        if (beans != null && beans.size() > 0) {
            hospitals.addAll(beans);
        }
        addAddButton();
        hospitalAdapter.notifyDataSetChanged();
    }

    /**
     * On failure the list holds only the add row, so the user can still bind a hospital.
     */
    @Override public void showLoadError(String errorCode, String msg) {
        Logger.logInfo(ControlHospitalActivity.class,"getAllDataAccountFail ---- "+ msg);
        hospitals.clear();
        addAddButton();
        hospitalAdapter.notifyDataSetChanged();
    }
}
