/*
 * Lets the signed-in user link a hospital data account. The hospital comes from the launch intent
 * or from SearchHospitalActivity. If its config enables a VPN, a VPN login starts and the
 * associate button stays disabled until a successful StateWrapper event arrives. The button then
 * runs an optional disclaimer, CDS credential verification, a password-strength check and finally
 * CdsManager.addDataAccount, with a weak password detouring to ModifyHospitalPasswordActivity. The
 * flags cdsBound and passwordModified drive teardown: if CDS accepted the credentials but no bind
 * or password change followed, onDestroy releases CDS through verifyAccount(false), and it logs
 * out of the VPN when the config enables one.
 */
package com.elviro.annetconsultation.activity.associatedhospital;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ApplyPermissionActivity;
import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.CdsManager;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.BindHospitalEvent;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.engine.event.ValueBox;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements TextWatcher itself so that a single onTextChanged handler recomputes the associate
 * button state for both the account and password fields.
 */
public class AssociatedHospitalActivity extends MVPBaseActivity<AssociatedHospitalView, Object>
        implements TextWatcher, AssociatedHospitalView {
    private LinearLayout searchHospitalLayout;
    private TextView hospitalNameView;
    private ImageView searchIconView;
    private TextView associateButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView applyPermissionView;
    private TextView userDataNameView;
    /**
     * The hospital being linked, set in initData from the "hospital" extra and replaced when the
     * search screen returns one; every action below returns early or does nothing while it is
     * null.
     */
    private NewHospitalBean hospitalBean;
    /**
     * True once CDS verification with isBind returned a DoctorBean, and cleared when CDS reports a
     * failure; together with passwordModified it tells onDestroy whether a dangling CDS binding
     * must be undone.
     */
    boolean cdsBound = false;
    /**
     * Set when the bind completes, when the user heads to the password-change screen, or on a
     * ModifySuccess event; cleared in onResume and after a failed bind. When it is false at
     * destroy time with cdsBound set, the CDS binding is released.
     */
    boolean passwordModified = false;
    /**
     * True from the start of a VPN login until its success event; while true, onTextChanged keeps
     * the associate button disabled even with all fields filled.
     */
    private boolean vpnPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associated_hospital);
        initView();
        initData();
        // Registered after the views exist, because both subscribers touch associateButton;
        // onDestroy unregisters.
        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared each time the screen returns to the foreground, so a later onDestroy undoes the
        // CDS binding unless a bind success or a ModifySuccess event sets it again.
        passwordModified = false;
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(StateWrapper stateWrapper) {
        // Only a Boolean true payload ends the pending VPN state; false or any other type is just
        // logged and leaves the button as it was.
        Object value = stateWrapper.getValue();

        if (value instanceof Boolean) {
            boolean result = (boolean) value;
            Logger.logInfo("VPN连接：" + (result ? "成功！" : "失败！"));
            if (result) {
                DialogUtil.dismissLoading();
                vpnPending = false;
                // Enables the button directly without rechecking the fields; the next text edit
                // re-applies the onTextChanged rule.
                associateButton.setEnabled(true);
            }
        } else {
            Logger.logInfo("VPN回调参数类型错误！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != hospitalBean) {
            // cdsBound without passwordModified means CDS accepted the credentials but no data
            // account was added, so verifyAccount(false) asks CDS to undo that; its success
            // callback does nothing for isBind false beyond dismissing the loading dialog.
            if (cdsBound && !passwordModified) {
                Logger.logInfo("未修改密码前提下，退出绑定界面，即只绑定了CDS，没有绑定主机后台，解绑CDS");
                verifyAccount(false);
            }
            // Runs even when the CDS branch above is skipped, so a VPN session is closed whenever
            // the hospital config has VPN enabled.
            NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
            // 如果开启了VPN，则需要在销毁时退出连接。
            if (null != organizationConfig) {
                if (organizationConfig.getIsVpn()) {
                    Logger.logInfo("关联医院界面销毁时，退出VPN连接");
                    VpnLoginManager.getInstance().logout();
                }
            }
        }
    }

    /**
     * 向服务器发出绑定医院请求
     *
     * @param doctorBean
     */
    private void bindDoctor(DoctorBean doctorBean) {
        if (doctorBean == null) {
            Logger.logInfo("doctorBean == null");
            return;
        }
        if (hospitalBean == null) {
            Logger.logInfo("hospitalBean == null");
            return;
        }

        // Account and password are read again from the fields here rather than passed in from
        // verifyAccount.
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Marks the binding complete so that onDestroy, reached through finishAll, keeps
                // the CDS binding. The org code goes into AllowList, and BindHospitalEvent
                // notifies subscribers before every activity on ActivityStack is finished.
                passwordModified = true;
                AllowList.add(hospitalBean.getOrgCode());
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.binding_hospital_success));
                BindHospitalEvent bindHospitalEvent = new BindHospitalEvent(hospitalBean);
                EventBus.getDefault().post(bindHospitalEvent);
                ActivityStack.getInstance().finishAll();
            }

            @Override
            public void onMessage(String message) {
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.binding_hospital_fail));
                Logger.logInfo(message);
                // Failure rolls back: passwordModified goes false and verifyAccount(false)
                // releases the CDS binding made earlier in this flow.
                passwordModified = false;
                verifyAccount(false);
            }
        };
        CdsManager.getInstance().addDataAccount(hospitalBean, doctorBean, account, password, callback);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is optional. The form is pre-filled only when the hospital has both a user
            // data account and an organization config; otherwise the search icon stays and the
            // user must pick a hospital.
            hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospital");
            if (hospitalBean != null) {
                NewHospitalBean.UserDataAccountBean userDataAccountBean = hospitalBean.getUserDataAccount();
                if (userDataAccountBean != null && hospitalBean.getOrganizationConfig() != null) {
                    String hospitalName = hospitalBean.getOrgName();
                    String hospitalAccount = userDataAccountBean.getDataAccount();
                    UiHelper.setTextViewValue(hospitalNameView, hospitalName);
                    searchIconView.setVisibility(View.GONE);
                    hospitalNameView.setVisibility(View.VISIBLE);
                    UiHelper.setTextViewValue(accountEdit, hospitalAccount);
                }
            }
        }
    }

    private void initView() {
        // initViews runs before the inherited header views headBar, backIcon, rightIcon and
        // titleText are styled below.
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.binding_hospital_manage));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(v -> finish());

        searchHospitalLayout = (LinearLayout) findViewById(R.id.ll_search_hospital);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital_name);
        searchIconView = (ImageView) findViewById(R.id.iv_search_icon);
        associateButton = (TextView) findViewById(R.id.tv_btn_associated);
        accountEdit = (EditText) findViewById(R.id.et_hospital_account);
        passwordEdit = (EditText) findViewById(R.id.et_hospital_password);
        applyPermissionView = (TextView) findViewById(R.id.tv_apply_permission);
        userDataNameView = (TextView) findViewById(R.id.tv_user_data_name);

        // Both fields share this activity as listener. The hospital name view has none, so
        // onActivityResult calls onTextChanged by hand after filling it.
        accountEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        searchHospitalLayout.setOnClickListener(v -> goSearchHospital());
        associateButton.setOnClickListener(v -> onAssociateClick());
        applyPermissionView.setOnClickListener(v -> goApplyPermission());

        UiHelper.setTextViewValue(userDataNameView, SessionCache.getUserName());
    }

    private void goApplyPermission() {
        Intent intent = new Intent(this, ApplyPermissionActivity.class);
        startActivity(intent);
        // This screen finishes when heading to ApplyPermissionActivity, so its onDestroy teardown
        // runs at that point.
        finish();
    }

    private void onAssociateClick() {
        // Does nothing without a hospital or its organization config; the empty-field check sits
        // inside, so with no hospital loaded no toast appears either.
        if (hospitalBean != null) {
            NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
            if (organizationConfig != null) {
                String disclaimer = organizationConfig.getDisclaimer();
                if (isInputEmpty()) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.hospital_not_empty));
                    return;
                }

                // Only the string "1" in the disclaimer flag routes through the disclaimer dialog,
                // whose agree button makes the same verifyAccount(true) call; any other value,
                // including null, goes straight to verification.
                if ("1".equals(disclaimer)) {
                    showDisclaimerDialog();
                } else {
                    verifyAccount(true);
                }
            }
        }
    }

    private boolean isInputEmpty() {
        // The hospital name counts as input too, since it is only filled once a hospital with
        // account data and config was loaded.
        String hospitalName = hospitalNameView.getText().toString();
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        return CommonUtil.isEmpty(hospitalName) || CommonUtil.isEmpty(account) || CommonUtil.isEmpty(password);
    }

    private void goSearchHospital() {
        Intent intent = new Intent();
        intent.setClass(this, SearchHospitalActivity.class);
        // Request code 100 must match the case in onActivityResult, which also expects result code
        // 200 and a "hospital" extra.
        startActivityForResult(intent, 100);
    }

    /**
     * Shown when the strength check rejects the password. The confirm action writes the account
     * and an MD5 token of the password into hospitalBean, so ModifyHospitalPasswordActivity
     * receives them along with the DoctorBean and isBindModify set to true.
     */
    private void showModifyPasswordDialog(String account, String password, DoctorBean doctorBean) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.modify_password),
                (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(this, ModifyHospitalPasswordActivity.class);
                    hospitalBean.getUserDataAccount().setDataAccount(account);
                    hospitalBean.getUserDataAccount().setDataToken(CommonUtil.md5(password));
                    intent.putExtra("hospital", hospitalBean);
                    intent.putExtra("doctorBean", doctorBean);
                    intent.putExtra("isBindModify", true);
                    // Set before starting the password screen, so a destroy while that screen is
                    // on top keeps the CDS binding; onResume clears it again on return.
                    passwordModified = true;
                    startActivity(intent);
                });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_dialog_progress));
        builder.setContent(CommonUtil.getStringRes(R.string.password_is_bad));
        builder.createMessageDialog().show();
    }

    private void showDisclaimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The title is set before the null checks; with no hospital or config the method returns
        // and no dialog is shown.
        builder.setTitle(CommonUtil.getStringRes(R.string.hospital_declare));

        if (hospitalBean == null) {
            Logger.logInfo("hospitalBean == null");
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
        if (organizationConfig == null) {
            Logger.logInfo("organizationConfig == null");
            return;
        }
        String disclaimer = organizationConfig.getDisclaimerContent();
        // An empty configured disclaimer text falls back to the built-in disclaimer string.
        if (CommonUtil.isEmpty(disclaimer)) {
            builder.setMessage(CommonUtil.getStringRes(R.string.hospital_declare_str));
        } else {
            builder.setMessage(disclaimer);
        }
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_agree),
                (dialog, which) -> {
                    verifyAccount(true);
                    dialog.dismiss();
                });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_no_agree),
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * cds凭证认证
     */
    private void verifyAccount(boolean isBind) {
        // isBind true verifies and binds the credentials with CDS on the way to a data-account
        // bind. isBind false is the release call used by onDestroy and by a failed bind, and its
        // success result is ignored.
        DialogUtil.showLoading(this, CommonUtil.getStringRes(R.string.on_identify_account));
        if (hospitalBean == null) {
            Logger.logInfo("hospitalBean == null");
            return;
        }
        // 获取CDS地址
        NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
        if (organizationConfig == null) {
            Logger.logInfo("organizationConfig == null");
            return;
        }
        String cdsIp = organizationConfig.getCdsIp();
        int cdsPort = organizationConfig.getCdsPort();
        // Third-party validation is passed to CDS and also stops the flow after a successful bind:
        // cdsBound is set, but no strength check or data-account bind follows.
        Boolean isThirdPartyValidation = organizationConfig.getIsThirdPartyValidation();
        // CDS认证
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        CdsManager.getInstance().bindHospital(account, password, cdsIp, cdsPort, Boolean.valueOf(isBind),
                isThirdPartyValidation, new ResultCallback() {
                    @Override
                    public void onResult(Object object) {
                        DialogUtil.dismissLoading();
                        // Only a DoctorBean result during a bind continues; any other object just
                        // closes the loading dialog.
                        if (object instanceof DoctorBean && isBind) {
                            cdsBound = true;
                            DoctorBean doctorBean = (DoctorBean) object;
                            if (isThirdPartyValidation) {
                                Logger.logInfo("第三方认证，不允许绑定");
                                return;
                            } else {
                                // The strength check decides between binding the data account with
                                // the doctor returned by CDS and asking the user to change the
                                // password first; the weak-password path hops to the UI thread for
                                // its dialog.
                                CdsManager.getInstance().checkPasswordStrength(
                                        password, new ResultCallback() {
                                            @Override
                                            public void onResult(Object object) {
                                                Logger.logInfo("" + object);
                                                // 绑定医院
                                                bindDoctor(doctorBean);
                                            }

                                            @Override
                                            public void onMessage(String message) {
                                                runOnUiThread(() -> {
                                                    Logger.logInfo(message);
                                                    showModifyPasswordDialog(account, password, doctorBean);
                                                });
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        // Any CDS error clears cdsBound, so onDestroy will not try to release a
                        // binding that was not made.
                        cdsBound = false;
                        runOnUiThread(() -> {
                            DialogUtil.dismissLoading();
                            Logger.logInfo("CDS绑定失败提示" + message);
                            // The CDS message is matched on its already-bound text to pick the
                            // already-bound dialog; every other message shows the generic
                            // verification failure.
                            if (message.contains("当前账号已经被绑定")) {
                                showErrorDialog(CommonUtil.getStringRes(R.string.annet_dialog_progress),
                                        CommonUtil.getStringRes(R.string.data_account_have_bound));
                            } else {
                                showErrorDialog(CommonUtil.getStringRes(R.string.verify_fail),
                                        CommonUtil.getStringRes(R.string.identify_confirm));
                            }
                        });
                    }
                });
    }

    private void showErrorDialog(String title, String content) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle(title);
        builder.setContent(content);
        builder.createMessageDialog().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the VPN manager first, whatever its request code, before the
        // hospital-picker result is checked; results without data stop after that.
        VpnLoginManager.getInstance().handleActivityResult(requestCode, resultCode);
        if (null != data) {
            switch (requestCode) {
                case 100:
                    switch (resultCode) {
                        case 200:
                            // Replaces hospitalBean even when the new one lacks account data or
                            // config, in which case the name view keeps its previous text.
                            hospitalBean = (NewHospitalBean) data
                                    .getSerializableExtra("hospital");
                            if (hospitalBean != null) {
                                NewHospitalBean.UserDataAccountBean userDataAccountBean = hospitalBean.getUserDataAccount();
                                if (null != userDataAccountBean) {
                                    NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
                                    if (organizationConfig != null) {
                                        // VPN setup happens before the name is shown, so for a VPN
                                        // hospital vpnPending is already true when onTextChanged
                                        // runs and the button stays disabled.
                                        setupVpn(organizationConfig);
                                        String hospitalName = hospitalBean.getOrgName();
                                        if (!CommonUtil.isEmpty(hospitalName)) {
                                            UiHelper.setTextViewValue(
                                                    hospitalNameView, hospitalName);
                                            // The arguments are ignored; the call only
                                            // re-evaluates the button now that the name view has
                                            // text.
                                            onTextChanged("", 0, 0, 0);
                                            searchIconView.setVisibility(View.GONE);
                                            hospitalNameView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picking a hospital without VPN logs out of any session left from an earlier pick. With VPN,
     * the button stays disabled until onVPNCallBack sees success. A null config changes nothing.
     */
    private void setupVpn(NewHospitalBean.OrganizationConfigBean bean) {
        if (null != bean) {
            if (bean.getIsVpn()) {
                vpnPending = true;
                associateButton.setEnabled(false);
                VpnLoginManager.getInstance().login(this, bean.getVpnIp(), bean.getVpnPort(),
                        bean.getVpnUsername(), bean.getVpnPassword());
            } else {
                vpnPending = false;
                VpnLoginManager.getInstance().logout();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Lengths are read from the views rather than from s, so the same rule applies whichever
        // field changed, including the manual call with empty text.
        int len1 = accountEdit.length();
        int len2 = passwordEdit.length();
        // The button is enabled only when account, password and hospital name are all non-empty
        // and no VPN connection is still pending.
        if ((len1 < 1) || (len2 < 1) || (hospitalNameView.length() < 1) || vpnPending) {
            associateButton.setEnabled(false);
        } else {
            associateButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * EventBus回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueBox valueBox) {
        // Only the exact string "ModifySuccess" counts; it marks the password as changed so
        // onDestroy keeps the CDS binding, and other payloads are ignored.
        Object object = valueBox.getValue();
        if (object != null) {
            if (object instanceof String) {
                if (object.equals("ModifySuccess")) {
                    passwordModified =true;
                }
            }
        }
    }
}
