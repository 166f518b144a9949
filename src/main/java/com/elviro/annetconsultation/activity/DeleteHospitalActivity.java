/*
 * Lets the user unbind a hospital's data account, pull the account's doctor details again from the
 * hospital, or move on to changing the account password. onCreate reads the NewHospitalBean passed
 * as the "hospital" extra and fills the form. It registers for EventBus events and, for hospitals
 * whose config turns on VPN, logs in to the VPN and keeps delete disabled until onVPNCallBack
 * reports success. A delete goes through an optional local credential check, a confirm dialog, a
 * native token check on a worker thread and finally an HTTP request. When that request succeeds
 * the hospital is removed from the local DAO, and the session and patient caches are cleared if it
 * was the session's organization. onDestroy unregisters from EventBus and logs out of the VPN
 * again.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.HospitalDao;
import com.elviro.annetconsultation.engine.CdsManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeleteHospitalActivity extends BaseActivity {

    private NewHospitalBean hospital;
    private TextView hospitalNameView;
    /**
     * dataToken is the stored credential that onDeleteClick checks against the MD5 of the typed
     * password; onResume replaces it when the account is loaded again.
     */
    private String hospitalName, orgCode, dataAccount, dataToken;
    private TextView deleteButton, modifyPasswordButton, syncHospitalButton;
    private EditText accountEdit, passwordEdit;
    private EditText deptEdit, positionEdit;// 人员科室 人员职位
    /**
     * Set in initData and used only after the server confirms a delete.
     */
    private HospitalDao hospitalDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_hospital);

        // The extra must be present; hospital, its user data account and its organization config
        // are all dereferenced without null checks, so a missing extra throws here.
        hospital = (NewHospitalBean) getIntent().getSerializableExtra("hospital");
        hospitalName = hospital.getOrgName();
        orgCode = hospital.getOrgCode();
        dataAccount = hospital.getUserDataAccount().getDataAccount();
        dataToken = hospital.getUserDataAccount().getDataToken();
        // setupViews has to run before switchToVpn, which disables deleteButton and needs it
        // already found.
        setupViews();
        initData();
        // Registration comes before the VPN login is started so that onVPNCallBack can receive the
        // connection result.
        registerEventBus();
        if (hospital.getOrganizationConfig().getIsVpn()) {
            switchToVpn(hospital.getOrganizationConfig());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hospital != null) {
            // 修改密码后回到本页，重新读取数据账号的凭证
            HospitalRepository.getInstance().loadDataAccount(orgCode, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // Only the token is replaced from the reloaded bean; dataAccount and the rest
                    // of the hospital bean stay as they were read in onCreate.
                    dataToken = ((NewHospitalBean) result).getUserDataAccount().getDataToken();
                }

                @Override
                public void onMessage(String message) {
                    Logger.logInfo(message);
                }
            });
            CdrApi.startLongConn(hospital.getOrganizationConfig().getCdsIp(), hospital.getOrganizationConfig().getCdsPort(), hospital.getOrgCode(), dataAccount, dataToken, null);
        }
    }

    private void initData() {
        hospitalDao = DaoManager.getInstance().getHospitalDao();
    }

    /**
     * Also called again after a successful sync to refill the department and position fields, so
     * it re-runs initViews and binds every listener again.
     */
    private void setupViews() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.binding_hospital_manage));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(v -> finish());
        hospitalNameView = (TextView) findViewById(R.id.et_delete_hospital_name);
        hospitalNameView.setText(hospitalName);
        deleteButton = (TextView) findViewById(R.id.tv_btn_delete_hospital);
        modifyPasswordButton = (TextView) findViewById(R.id.tv_btn_modify_password);
        deleteButton.setOnClickListener(v -> onDeleteClick());
        modifyPasswordButton.setOnClickListener(v -> openModifyPassword());
        // A hospital whose config disables data account permissions gets a disabled delete button
        // with another background; onVPNCallBack keeps to the same rule.
        if (hospital.getOrganizationConfig().getDisableDataAccountPermissions()) {
            deleteButton.setEnabled(false);
            deleteButton.setBackground(CCPApplication.getInstance().getResources().getDrawable(R.drawable.shape_login_focus_btn));
        }
        //赋值附加字段
        passwordEdit = (EditText) findViewById(R.id.et_delete_hospital_password);
        accountEdit = (EditText) findViewById(R.id.et_delete_hospital_account);
        deptEdit = (EditText) findViewById(R.id.et_detail_dept);
        positionEdit = (EditText) findViewById(R.id.et_positional);
        syncHospitalButton = (TextView) findViewById(R.id.tv_btn_sync_hospital);
        syncHospitalButton.setOnClickListener(view -> syncHospitalInfo());
        //数据账户信息
        if (!CommonUtil.isEmpty(dataAccount)) {
            UiHelper.setTextViewValue(accountEdit, dataAccount);
        }
        String deptName = hospital.getUserDataAccount().getDeptName();
        String office = hospital.getUserDataAccount().getOffice();
        UiHelper.setTextViewValue(deptEdit, deptName);
        UiHelper.setTextViewValue(positionEdit, office);
    }

    /**
     * With third-party validation the confirm dialog opens at once. Otherwise both fields must be
     * non-empty, the typed account must equal dataAccount exactly, and the MD5 of the typed
     * password must equal dataToken ignoring case, so a stored digest in upper- or lower-case hex
     * matches either way.
     */
    private void onDeleteClick() {
        String userName = accountEdit.getText().toString().trim();//用户账户
        String userPwd = passwordEdit.getText().toString().trim();//用户密码
        if (hospital.getOrganizationConfig().getIsThirdPartyValidation()) {//三方验证直接跳过本地验证
            showDeleteConfirmDialog();
        } else {
            if (!CommonUtil.isEmpty(userName) && !CommonUtil.isEmpty(userPwd)) {
                //密码帐号的正确性
                if (dataToken.equalsIgnoreCase(CommonUtil.md5(userPwd)) && dataAccount.equals(userName)) {
                    showDeleteConfirmDialog();
                } else {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_error));
                }
            } else {
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.hospital_password_no_empty));
            }
        }
    }

    private void openModifyPassword() {
        // Third-party hospitals cannot change the password here; other hospitals pass the bean
        // under the same "hospital" key this activity reads.
        if (hospital.getOrganizationConfig().getIsThirdPartyValidation()) {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.three_not_modify_password));
        } else {
            Intent intent = new Intent(this, ModifyHospitalPasswordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("hospital", hospital);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The progress dialog stays up across getUserBaseInfo and the later addDataAccount call;
     * whichever step ends the flow dismisses it.
     */
    private void syncHospitalInfo() {
        DialogUtil.showProgressDialog(this, "信息同步中...");
        // The native call blocks, so it runs on its own thread; its answer is shown back on the
        // UI thread.
        new Thread(() -> CdrApi.getUserBaseInfo(SessionCache.getUserId(), hospital, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                runOnUiThread(() -> {
                    String userInfo = (String) result;
                    if (CommonUtil.isEmpty(userInfo)) {
                        DialogUtil.dismissProgressDialog();
                        ToastUtil.showToast("获取信息失败，请重试。");
                        return;
                    }
                    List<DataAccountBaseInfoBean> datas = JsonBeanParser.parseDataAccountInfos(userInfo);
                    // An empty or unparsable list only closes the dialog, with no toast; otherwise
                    // only the first entry is used.
                    if (datas == null || datas.size() == 0) {
                        DialogUtil.dismissProgressDialog();
                        return;
                    }
                    DataAccountBaseInfoBean responseBean = datas.get(0);
                    syncDoctorInfo(responseBean);
                });
            }

            @Override
            public void onMessage(String error) {
                runOnUiThread(() -> {
                    DialogUtil.dismissProgressDialog();
                    ToastUtil.showToast("获取信息失败，请重试。");
                });
            }
        })).start();
    }

    /**
     * Copies the fetched details into a DoctorBean and registers it with CdsManager.addDataAccount
     * under the account typed in the field. The progress dialog opened by syncHospitalInfo is
     * dismissed in either callback.
     */
    private void syncDoctorInfo(DataAccountBaseInfoBean infoBean) {
        String account = accountEdit.getText().toString().trim();//用户账户
        String pwd = passwordEdit.getText().toString().trim();//用户密码
        DoctorBean doctorBean = new DoctorBean();
        doctorBean.setGender(infoBean.getPhysLicence());
        doctorBean.setIdNumber(infoBean.getIdNum());
        doctorBean.setLicenceNo(infoBean.getPhysLicence());
        doctorBean.setName(infoBean.getName());
        doctorBean.setOffice(infoBean.getOffice());
        doctorBean.setOfficeName(infoBean.getOfficeName());
        doctorBean.setRole(infoBean.getRole());
        CdsManager.getInstance().addDataAccount(hospital, doctorBean, account, null, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissProgressDialog();
                ToastUtil.showToast("信息同步成功！");
                // The bean is updated in memory: officeName becomes the department and role
                // becomes the office, and setupViews then shows both.
                hospital.getUserDataAccount().setDeptName(infoBean.getOfficeName());
                hospital.getUserDataAccount().setOffice(infoBean.getRole());
                setupViews();
            }

            @Override
            public void onMessage(String error) {
                DialogUtil.dismissProgressDialog();
                ToastUtil.showToast("信息同步失败，请重新尝试。");
            }
        });
    }

    /**
     * Posts userId and orgCode. Success needs code exactly "OK" and message exactly "success"; any
     * other pair shows the failure toast and dialog.
     */
    private void requestDeleteHospital() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", SessionCache.getUserId());
        params.put("orgCode", hospital.getOrgCode());
        String url = "http://203.0.113.10:9876/v1/users/deleteDataAccount";
        VolleyClient.getInstance().postMap(url, response -> {
            DialogUtil.dismissProgressDialog();
            Logger.logInfo(DeleteHospitalActivity.class, response.toString());
            Type type = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, type);
            if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                // The local record is removed only after the server confirms.
                hospitalDao.remove(hospital);

                // When the removed hospital is the session's current organization, the session,
                // the focused patient and the stored "patientBean" entry are cleared and AllowList
                // is enabled again.
                if (hospital.getOrgCode().equals(SessionCache.getOrgCode())) {
                    SessionCache.reset();// 清除会话缓存
                    FocusPatientCache.clear();
                    clearPatientCache();
                    AllowList.getInstance().setEnabled(true);
                }
                // Every deleted hospital is removed from AllowList, current or not.
                AllowList.remove(hospital.getOrgCode());
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.delete_hospital_success));
                Intent intent = new Intent();
                intent.putExtra("deleteSuccess", true);
                // The caller receives result code 1001 and "deleteSuccess" set to true.
                setResult(1001, intent);
                finish();
            } else {
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.delete_hospital_fail));
                //弹出对话框,拒绝操作
                showVerifyFailDialog();
            }
        }, error -> {
            // A network error only closes the dialog and logs; the user sees no toast.
            DialogUtil.dismissProgressDialog();
            Logger.handleVolleyError(DeleteHospitalActivity.class, error);
        }, params);
    }

    private void showVerifyFailDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.verify_fail));
        builder.setContent(CommonUtil.getStringRes(R.string.input_right_password));
        builder.createMessageDialog().show();
    }

    /**
     * Removes the "patientBean" key from the preferences file of the same name; apply() writes it
     * asynchronously.
     */
    private static void clearPatientCache() {
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("patientBean", MODE_PRIVATE);
        sharedPreferences.edit().remove("patientBean").apply();
    }

    /**
     * 显示提示删除确认对话框
     */
    private void showDeleteConfirmDialog() {
        // On confirm, verifyDataToken runs on a new thread with the bean's stored account and the
        // current dataToken. A result of 0 goes on to requestDeleteHospital, and any other code
        // picks a toast.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    DialogUtil.showProgressDialog(DeleteHospitalActivity.this, "正在删除关联账号，请稍后");
                    // The native verification blocks, so it runs on its own thread; what it shows
                    // runs back on the UI thread.
                    new Thread(() -> {
                        int resultDeleteHospital = verifyDataToken(hospital, hospital.getUserDataAccount().getDataAccount(), dataToken, false);
                        runOnUiThread(() -> {
                            if (resultDeleteHospital == 0) {
                                requestDeleteHospital();
                            } else {
                                Logger.logInfo("删除医院失败，请稍候重试：" + CommonUtil.getErrorMessage(resultDeleteHospital));
                                // Code 55 shows the datacount_password_err text and code 6 the
                                // server_outtime_err text; every other nonzero code, including -1
                                // from verifyDataToken, shows the generic failure.
                                if (resultDeleteHospital == 55) {
                                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.datacount_password_err));
                                } else if (resultDeleteHospital == 6) {
                                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.server_outtime_err));
                                } else {
                                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.delete_hospital_fail));
                                }
                            }
                            // Runs after either branch, so the dialog is closed even when
                            // requestDeleteHospital has only queued its request.
                            DialogUtil.dismissProgressDialog();
                        });
                    }).start();
                });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.delete_bind_account));
        builder.setContent(CommonUtil.getStringRes(R.string.delete_no_power));
        builder.createMessageDialog().show();
    }

    /**
     * Called off the UI thread, so its progress dialog is posted through runOnUiThread. It returns
     * -1 when the hospital or its config is null and otherwise returns the code the native call
     * writes into errorCode[0], where 0 means success to the caller. The sign is the MD5 of
     * account + ";" + token + ";", so account "a" with token "t" hashes "a;t;". The timestamp is
     * the current epoch milliseconds as a decimal string.
     */
    private int verifyDataToken(NewHospitalBean hospital_l, String dataAccount_l, String dataToken_l, Boolean isThird) {
        int result = -1;
        runOnUiThread(() -> DialogUtil.showProgressDialog(this, CommonUtil.getStringRes(R.string.on_identify_account)));
        if (hospital_l != null) {
            NewHospitalBean.OrganizationConfigBean configBean = hospital_l.getOrganizationConfig();
            if (configBean == null) {
                Logger.logInfo(DeleteHospitalActivity.class, "AssociatedHospitalCDR ---- configBean == null");
                return result;
            }
            DcmtkJni dcmtkJni = new DcmtkJni();
            String timeStamp = "" + System.currentTimeMillis();
            String sign = CommonUtil.md5(dataAccount_l + ";" + dataToken_l + ";");
            int[] errorCode = new int[1];
            if (!configBean.getIsThirdPartyValidation()) {
                // The non-third-party path verifies with the sign alone; the third-party path also
                // sends the password typed into the field.
                dcmtkJni.VerifyDataTokenC(24567, configBean.getCdsIp(), configBean.getCdsPort(), sign, timeStamp, SessionCache.getUserId(), dataAccount_l, isThird, errorCode);
            } else {//第三方验证
                String dataPassword = passwordEdit.getText().toString().trim();//用户密码
                dcmtkJni.VerifyDataTokenD(24567, configBean.getCdsIp(), configBean.getCdsPort(), sign, timeStamp, SessionCache.getUserId(), dataAccount_l, dataPassword, isThird, errorCode);
            }
            // Both branches return errorCode[0]; a nonzero code is also logged.
            if (errorCode[0] == 0) {
                result = errorCode[0];
            } else {
                Logger.logInfo("VerifyDataTokenD错误码：" + errorCode[0]);
                result = errorCode[0];
            }
        }
        return result;
    }

    /**
     * 切换到VPN
     */
    private void switchToVpn(NewHospitalBean.OrganizationConfigBean configBean) {
        // Delete stays disabled until onVPNCallBack receives a successful connection.
        deleteButton.setEnabled(false);
        Logger.logInfo("解除医院绑定切换VPN");
        VpnLoginManager.getInstance().login(this, configBean.getVpnIp(), configBean.getVpnPort(), configBean.getVpnUsername(), configBean.getVpnPassword());
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread. Only a Boolean value is acted on: true closes the progress
     * dialog and re-enables delete unless permissions are disabled, while false only logs and
     * leaves delete disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(StateWrapper wrapper) {
        Object value = wrapper.getValue();
        if (value instanceof Boolean) {
            boolean b = (boolean) value;
            Logger.logInfo("VPN连接：" + (b ? "成功！" : "失败！"));
            if (b) {
                DialogUtil.dismissProgressDialog();
                // A hospital that disables the data account's permissions keeps delete off.
                deleteButton.setEnabled(!hospital.getOrganizationConfig().getDisableDataAccountPermissions());
            }
        } else {
            Logger.logInfo("VPN回调参数类型错误！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the VPN manager, whatever its request code.
        VpnLoginManager.getInstance().handleActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Logs out only for VPN hospitals, matching the login that onCreate starts for them.
        if (hospital != null) {
            NewHospitalBean.OrganizationConfigBean configBean = hospital.getOrganizationConfig();
            if (configBean != null && configBean.getIsVpn()) {
                Logger.logInfo("删除医院界面销毁时，退出VPN连接");
                VpnLoginManager.getInstance().logout();
            }
        }
    }
}
