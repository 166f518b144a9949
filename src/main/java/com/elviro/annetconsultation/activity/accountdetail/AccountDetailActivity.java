/*
 * Shows and edits the logged-in user's profile. It reads the cached user record, has the presenter
 * fill the text views, and lists the user's hospitals once the presenter has loaded them. Row taps
 * go to the presenter, which either opens an edit dialog or starts another activity for a result.
 * onActivityResult then matches request and result codes to finish each flow: photo pick (100),
 * crop (200), profession (1000/1001) and department (1006/1007). Every edit changes the same
 * userInfo object, saves it locally and uploads it, so userInfo must be loaded before initViews
 * and the first fillUserInfo.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.AccountHospitalInfoActivity;
import com.elviro.annetconsultation.activity.ProfessionActivity;
import com.elviro.annetconsultation.adapter.HospitalAdapter2;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户详情页面
 */
public class AccountDetailActivity extends MVPBaseActivity<AccountDetailContract.View, AccountDetailPresenter> implements View.OnClickListener, AdapterView.OnItemClickListener, AccountDetailContract.View {
    private RelativeLayout faceLayout;
    private CircleImageView faceImage;
    private RelativeLayout nameLayout;
    private TextView nameText;
    private RelativeLayout accountLayout;
    private TextView userIdText;
    private RelativeLayout hospitalLayout;
    private TextView hospitalText;
    private RelativeLayout departmentLayout;
    private TextView departmentText;
    private RelativeLayout professionLayout;
    private TextView professionText;
    private RelativeLayout authenticationLayout;
    private TextView authenticationText;
    private RelativeLayout expertLayout;
    private RelativeLayout summaryLayout;
    private ScrollView scrollView;
    private ListView hospitalListView;
    /**
     * This is the backing list of hospitalAdapter, and showHospitals refills it in place.
     */
    private List<NewHospitalBean> hospitals = new ArrayList<>();
    private HospitalAdapter2 hospitalAdapter;
    private UserBaseInfoDao userInfoManager;
    /**
     * This is the single profile object read in onCreate. Each edit flow changes it, saves it and
     * uploads it, so later edits build on earlier ones.
     */
    private UserBaseInfoBean userInfo;
    private String userId;
    private View deptArrow;
    /**
     * This value is compared with a string resource to choose between a free-text department
     * dialog and the department picker.
     */
    private String appFlavor;
    /**
     * These are the request and result codes of the profession flow (1000/1001) and the department
     * flow (1006/1007), matching the values checked in onActivityResult.
     */
    private final int professionRequestCode = 1000;
    private final int professionResultCode = 1001;
    private final int selectDeptRequestCode = 1006;
    private final int selectDeptResultCode = 1007;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The record must be read before fillUserInfo and before any click handler uses userInfo.
        // If the query yields null, fillUserInfo leaves the views unset.
        loadUserInfo();

        initViews();
        presenter.fillUserInfo(userInfo, nameText,
                userIdText,
                hospitalText, departmentText,
                professionText, faceImage);

        // Hospitals load asynchronously, and showHospitals is called back when they arrive.
        presenter.loadHospitals();
    }

    /**
     * 加载用户数据
     */
    private void loadUserInfo() {
        userInfoManager = CacheDaoManager.getInstance().getServiceDao();
        userId = SessionCache.getUserId();
        userInfo = userInfoManager.queryUserBaseInfo(userId);
        appFlavor = DialogUtil.getAppFlavor(getContext());
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.account_detail_info));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        faceImage = (CircleImageView) findViewById(R.id.iv_account_face);
        faceLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_face);

        nameText = (TextView) findViewById(R.id.tv_account_name);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_name);

        userIdText = (TextView) findViewById(R.id.tv_account_userId);
        accountLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_account);

        hospitalText = (TextView) findViewById(R.id.tv_account_hospital);
        hospitalLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_hospital);

        departmentText = (TextView) findViewById(R.id.tv_account_department);
        departmentLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_department);

        professionText = (TextView) findViewById(R.id.tv_account_profession);
        professionLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_profession);

        authenticationText = (TextView) findViewById(R.id.tv_account_authentication);
        authenticationLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_authentication);

        expertLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_expert);

        summaryLayout = (RelativeLayout) findViewById(R.id.rl_account_detail_summary);

        hospitalListView = (ListView) findViewById(R.id.lv_account_hospital);

        scrollView = (ScrollView) findViewById(R.id.sv_account_info);

        deptArrow = findViewById(R.id.iv_dept_general_right);
        // For the flavor that matches this string the arrow is hidden, in line with onClick, where
        // that flavor edits the department in a text dialog instead of the picker.
        if (CommonUtil.getStringRes(R.string.app_zlhz_name).equals(appFlavor)) {
            deptArrow.setVisibility(View.INVISIBLE);
        }

        hospitalListView.setOnItemClickListener(this);
        // Scrolls to the top so the screen opens at the first profile row.
        scrollView.smoothScrollTo(0, 0);

        faceLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);

        // The adapter is attached only when it is created, so a repeated initViews keeps the
        // existing binding.
        if (null == hospitalAdapter) {
            hospitalAdapter = new HospitalAdapter2(this, hospitals, R.layout.item_account_hospital);
            hospitalListView.setAdapter(hospitalAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.rl_account_detail_face://头像
                presenter.pickImage(this);
                break;
            case R.id.rl_account_detail_name://姓名
                // The type codes 2001, 2002 and 2003 select which field the shared edit dialog
                // changes: name, hospital or department.
                presenter.showEditDialog(this, userInfo, 2001, nameText, hospitalText, departmentText);
                break;
            case R.id.rl_account_detail_hospital://医院
                presenter.showEditDialog(this, userInfo, 2002, nameText, hospitalText, departmentText);
                break;
            case R.id.rl_account_detail_profession://职称
                presenter.startProfession(this);
                break;
            case R.id.rl_account_detail_department://科室
                // This is the same flavor check as in initViews. That flavor edits the department
                // as free text; the others pick it in SelectDeptActivity, whose result returns as
                // request 1006.
                if (CommonUtil.getStringRes(R.string.app_zlhz_name).equals(appFlavor)) {
                    presenter.showEditDialog(this, userInfo, 2003, nameText, hospitalText, departmentText);
                } else {
                    presenter.startSelectDept(this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(ProfessionActivity.class, "requestCode =" + requestCode + "resultCode=" + resultCode);
        // A picked photo (100) starts a 160 by 160 crop with request 200. The crop result is then
        // read from the output Uri the presenter stored in startCrop, so the two steps must run in
        // this order.
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            presenter.startCrop(this, data.getData(), 160);
        } else if (200 == requestCode && Activity.RESULT_OK == resultCode) {
            presenter.applyCroppedImage(this, faceImage, userInfo);
        } else if (1000 == requestCode && 1001 == resultCode) {
            presenter.applyProfession(data, professionText, userInfo);
        } else if (1006 == requestCode && 1007 == resultCode) {
            // For a department result the record is updated, the views are refreshed, the record
            // is saved locally and then uploaded. The log line records the JSON that was sent.
            String deptName = data.getStringExtra("deptName");
            userInfo.setDepartmentName(deptName);
            presenter.fillUserInfo(userInfo, nameText, userIdText, hospitalText, departmentText, professionText, faceImage);
            userInfoManager.saveUserBaseInfo(userInfo);
            Logger.logInfo(AccountDetailActivity.class, presenter.saveUserInfo(userInfo));
        }
    }

    @Override
    public void showHospitals(List<NewHospitalBean> newhospitals) {
        // Clearing first means a null or empty result empties the list. The list height is
        // recomputed only when there are rows.
        hospitals.clear();
        if (null != newhospitals && newhospitals.size() > 0) {
            hospitals.addAll(newhospitals);
            UiHelper.setListViewHeight(this, hospitalListView, 148);
        }
        hospitalAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the shared hospitals list, which holds the same rows as the adapter.
        NewHospitalBean newHospitalBean = hospitals.get(position);
        // The hospital and the profile are both passed as extras to the hospital info screen.
        // Without a loaded profile the tap does nothing.
        if (null != newHospitalBean && null != userInfo) {
            Intent intent = new Intent(this, AccountHospitalInfoActivity.class);
            intent.putExtra("newHospitalBean", newHospitalBean);
            intent.putExtra("userBaseInfoBean", userInfo);
            startActivity(intent);
        }
    }
}
