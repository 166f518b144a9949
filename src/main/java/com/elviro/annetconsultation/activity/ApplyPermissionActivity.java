/*
 * Shows the current user and lets them pick a hospital through SearchHospitalActivity. The search
 * is started for a result with request code 100. onActivityResult accepts only result code 200 and
 * reads a SelectedHospital from the "hospital" extra into the name and code fields. The associate
 * button only shows a toast.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 申请权限的页面activity
 */
public class ApplyPermissionActivity extends BaseActivity implements View.OnClickListener {
    private View searchHospitalView;
    private TextView etHospitalName;
    private ImageView ivSearchIcon;
    private String hospitalName;
    private String hospitalCode;
    private TextView tvUserName;
    private TextView btAssociated;
    private SelectedHospital selectedHospital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_permission);
        initView();
    }

    private void initView() {
        searchHospitalView = findViewById(R.id.ll_search_hospital);
        searchHospitalView.setOnClickListener(this);
        etHospitalName = (TextView) findViewById(R.id.et_hospital_name);
        ivSearchIcon = (ImageView) findViewById(R.id.iv_search_icon);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        String userName = SessionCache.getUserName();
        // The label is the current-user prefix string followed by the session's user name.
        UiHelper.setTextViewValue(tvUserName, CommonUtil.getStringRes(R.string.current_user) + userName);
        btAssociated = (TextView) findViewById(R.id.tv_btn_associated);
        btAssociated.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_search_hospital:
                openHospitalSearch();
                break;
            case R.id.tv_btn_associated:
                    ToastUtil.show(CommonUtil.getStringRes(R.string.immediately_apply));
                break;
        }
    }

    /*
    * 打开搜索页面
    * */
    private void openHospitalSearch() {
        ToastUtil.show(CommonUtil.getStringRes(R.string.click_search_hopital));
        Intent intent = new Intent();
        intent.setClass(this, SearchHospitalActivity.class);
        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request 100 and result 200 must match. Any other result, such as a back press,
        // leaves the fields unchanged but is still passed to super.
        if (100 == requestCode && 200 == resultCode) {
            ToastUtil.show("onActivityResult");
            //获取选择的医院信息,并转换成SelectedHospital对象
            selectedHospital=(SelectedHospital) data.getSerializableExtra("hospital");
            //获取选择的医院名称
            hospitalName = selectedHospital.getOrgName();
            hospitalCode = selectedHospital.getOrgCode();
            // The code is stored whatever the name holds. An empty name leaves the search icon and
            // the name view as they were.
            if (!CommonUtil.isEmpty(hospitalName)) {
                etHospitalName.setText(hospitalName);
                ivSearchIcon.setVisibility(View.GONE);
                etHospitalName.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
