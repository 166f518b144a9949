/*
 * Shows the user's hospital binding details, read from two Serializable intent extras,
 * newHospitalBean and userBaseInfoBean. fillData starts every value as an empty string and
 * overrides each one from whichever bean is present. It then hides each text view whose value is
 * still empty and fills the rest. The avatar loads only when a head icon URL is present, and the
 * back image is the only clickable view.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

public class AccountHospitalInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView faceImage;
    private ImageView hospitalLogo;
    private ImageView backButton;

    private TextView nameText;
    private TextView hospitalNameText;
    private TextView professionText;
    private TextView deptText;
    private TextView bindingText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_hospital_info);
        initView();
        // 填充数据
        fillData();
    }

    /**
     * initViews is not called here; this layout supplies its own back image,
     * iv_account_hospital_info_back.
     */
    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_account_hospital_info_back);
        faceImage = (ImageView) findViewById(R.id.iv_account_face_image);
        hospitalLogo = (ImageView) findViewById(R.id.iv_account_hospital_logo);
        nameText = (TextView) findViewById(R.id.tv_account_name);
        hospitalNameText = (TextView) findViewById(R.id.tv_account_hospital_name);
        professionText = (TextView) findViewById(R.id.tv_account_hospital_profession);
        deptText = (TextView) findViewById(R.id.tv_account_hospital_dept);
        bindingText = (TextView) findViewById(R.id.tv_account_hospital_binding);
        backButton.setOnClickListener(this);
    }

    private void fillData() {
        Intent intent = getIntent();
        if (intent != null) {
            NewHospitalBean newHospitalBean = (NewHospitalBean) intent.getSerializableExtra("newHospitalBean");
            UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) intent.getSerializableExtra("userBaseInfoBean");

            // Empty defaults let a missing bean or field end in a hidden row rather than null
            // text.
            String hospitalName = "";
            String headIconUrl = "";
            String userName = "";
            String faculty = ""; // 科室
            String becertPrs = ""; // 职称
            String dataAccount = "";

            // Name, title, department and bound account all come from this nested object, so a
            // hospital bean without it hides all four rows.
            NewHospitalBean.UserDataAccountBean userDataAccount = null;

            if (newHospitalBean != null) {
                hospitalName = newHospitalBean.getOrgName();
                userDataAccount = newHospitalBean.getUserDataAccount();
            } else {
                Logger.logInfo(AccountHospitalInfoActivity.class, "newHospitalBean != null");
            }

            if (userBaseInfoBean != null) {
                headIconUrl = userBaseInfoBean.getHeadIconUrl();
            } else {
                Logger.logInfo(AccountHospitalInfoActivity.class, "userBaseInfoBean != null");
            }

            if (userDataAccount != null) {
                userName = userDataAccount.getName();
                becertPrs = userDataAccount.getOffice();
                faculty = userDataAccount.getDeptName();
                dataAccount = userDataAccount.getDataAccount();
            } else {
                Logger.logInfo(AccountHospitalInfoActivity.class, "userDataAccount != null");
            }

            // 头像URL
            if (!CommonUtil.isEmpty(headIconUrl)) {
                UiHelper.loadImageWithPlaceholder(headIconUrl, AccountHospitalInfoActivity.this.faceImage, R.drawable.annet_chat_male);
            } else {
                Logger.logInfo(AccountHospitalInfoActivity.class, "headIconUrl 为空");
            }

            // 姓名
            nameText.setVisibility(CommonUtil.isEmpty(userName) ? View.GONE : View.VISIBLE);
            // 所属机构
            hospitalNameText.setVisibility(CommonUtil.isEmpty(hospitalName) ? View.GONE : View.VISIBLE);
            // 职称
            professionText.setVisibility(CommonUtil.isEmpty(becertPrs) ? View.GONE : View.VISIBLE);
            // 所属科室
            deptText.setVisibility(CommonUtil.isEmpty(faculty) ? View.GONE : View.VISIBLE);
            bindingText.setVisibility(CommonUtil.isEmpty(dataAccount) ? View.GONE : View.VISIBLE);

            // Hidden rows also receive an empty string, so every text view is written on each
            // call.
            UiHelper.setTextViewValue(nameText, CommonUtil.isEmpty(userName)? "" : userName);
            UiHelper.setTextViewValue(hospitalNameText, CommonUtil.isEmpty(hospitalName) ? "" : hospitalName);
            UiHelper.setTextViewValue(professionText, CommonUtil.isEmpty(becertPrs) ? "" : becertPrs);

            UiHelper.setTextViewValue(deptText, CommonUtil.isEmpty(faculty) ? "" : faculty);
            // Example: a dataAccount of d01 shows the binding_account text followed by d01. An
            // empty one leaves the row hidden and blank.
            UiHelper.setTextViewValue(bindingText, CommonUtil.isEmpty(dataAccount) ? "" : CommonUtil.getStringRes(R.string.binding_account) + dataAccount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_account_hospital_info_back:
                finish();
                break;
            default:
                break;
        }
    }
}
