/*
 * Prepares the app for a doctor passed in from elsewhere. cache resets IM and local state for the
 * doctor's user id, and prepare checks whether the doctor's organization is already among the
 * user's data accounts, binding it if not. Binding is a chain of asynchronous calls, each started
 * from the previous step's success callback: org info, then the long connection, then the CDS
 * bind, then adding the BS account. A failure message at any step goes to the caller's callback
 * and ends the chain. Input checks report through onMessage in prepare and through the log in
 * cache.
 */
package com.elviro.annetconsultation.util;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.CdsManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.event.BindHospitalEvent;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.qalsdk.QALSDKManager;

import java.util.List;

public class DoctorDataHelper {

    public static void initImSdk() {
        // logout runs before init so any previous session ends before the SDK is set up again; the
        // push listener is registered last, after init.
        TIMManager.getInstance().disableCrashReport();
        TIMManager.getInstance().logout();
        TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);
        TIMManager.getInstance().init(CCPApplication.getInstance());
        TIMManager.getInstance().initLogSettings(false, null);
        TIMManager.getInstance().setLogPrintEnable(false);
        TIMManager.getInstance().setEnv(0);
        QALSDKManager.getInstance().setEnv(0);
        registerOfflinePushListener();
    }

    private static void registerOfflinePushListener() {
        TIMManager.getInstance().setOfflinePushListener(callback -> {
            // The shared static counter goes up before each push is handled, so every push is
            // handed a value one higher than the push before it.
            CCPApplication.networkState++;
            UiHelper.handlePushNotification(CCPApplication.getInstance(), callback,
                    CCPApplication.networkState);
        });
    }

    private static void resetSession() {
        // A database init failure is logged and skipped, so the message manager is still reached.
        try {
            DaoManager.getInstance().initAll();
        } catch (Exception e) {
            Logger.logException(e);
        }

        TencentMessageManager.getInstance();
    }

    /**
     * callback must be non-null, because even the null-doctor check reports through it.
     */
    public static void prepare(final DoctorData doctorData, ResultCallback callback) {
        if (doctorData == null) {
            callback.onMessage("获取到的userId封装医生对象不能为空！");
            return;
        }
        String userId = doctorData.getUserId();
        // Checks run in order (doctor, userId, orgCode); the first failure is reported and nothing
        // else runs.
        if (CommonUtil.isEmpty(userId)) {
            callback.onMessage("获取到的userId不能为空！");
            return;
        }
        String orgCode = doctorData.getOrgCode();
        if (CommonUtil.isEmpty(orgCode)) {
            callback.onMessage("获取到的orgCode不能为空！");
            return;
        }
        HospitalRepository.getInstance().loadAllDataAccounts(userId, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Only a List result goes on; an empty list leaves exist false and leads to
                // binding.
                if (object instanceof List) {
                    boolean exist = false;
                    List<NewHospitalBean> dataList = (List<NewHospitalBean>) object;
                    if (dataList.size() > 0) {
                        for (NewHospitalBean hospitalBean : dataList) {
                            // There is no break, so the whole list is scanned, and any one match
                            // is enough.
                            if (orgCode.equals(hospitalBean.getOrgCode())) exist = true;
                        }
                    }
                    if (!exist) {
                        Logger.logInfo("数据账号未做绑定，即将进行绑定操作");
                        bindCdsAndBsServers(doctorData, callback);
                    } else {
                        callback.onResult("数据账号已经绑定，直接进入主界面");
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                // A failure to load the accounts is handled like an unbound account: binding is
                // tried instead of giving up.
                Logger.logInfo("数据账号未做绑定，即将进行绑定操作：" + message);
                bindCdsAndBsServers(doctorData, callback);
            }
        });
    }


    private static void bindCdsAndBsServers(final DoctorData doctorData, final ResultCallback callback) {
        HospitalRepository.getInstance().loadOrgInfo(doctorData.getOrgCode(), new ResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object instanceof NewHospitalBean) {
                    final NewHospitalBean hospitalBean = (NewHospitalBean) object;
                    final String dataAccount = doctorData.getDataAccount();
                    // The token is md5 of "account;md5(account);", hashed a second time on the
                    // next line.
                    String dataToken = dataAccount + ";" + CommonUtil.md5(dataAccount) + ";";
                    dataToken = CommonUtil.md5(dataToken);

                    // The loaded bean must have a user data account and an organization config, or
                    // this callback throws.
                    hospitalBean.getUserDataAccount().setDataAccount(dataAccount);
                    hospitalBean.getUserDataAccount().setDataToken(dataToken);

                    NewHospitalBean.OrganizationConfigBean config = hospitalBean.getOrganizationConfig();
                    // The CDS host and port are read now and captured for the bind call that runs
                    // later.
                    final String url = config.getCdsIp();
                    final int port = config.getCdsPort();

                    // The CDS bind starts only from this success callback, so the long connection
                    // must come up first.
                    CdrApi.startLongConn(hospitalBean, new ResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            Logger.logInfo("App跳转启动，长连接切换成功！");
                            // The same data account fills both account parameters, here and in
                            // addDataAccount below.
                            CdsManager.getInstance().bindHospital(dataAccount, dataAccount, url, port, true, false, new ResultCallback() {
                                @Override
                                public void onResult(Object object) {
                                    // Any result other than a DoctorBean is reported as a failure.
                                    if (object instanceof DoctorBean) {
                                        final DoctorBean doctorInfo = (DoctorBean) object;
                                        Logger.logInfo("App跳转启动，绑定CDS后台成功！");
                                        CdsManager.getInstance().addDataAccount(hospitalBean, doctorInfo, dataAccount, dataAccount, new ResultCallback() {
                                            @Override
                                            public void onResult(Object object) {
                                                Logger.logInfo("App跳转启动，绑定BS后台成功！");
                                                // Success is reported before the steps below, so the
                                                // callback runs while the other activities are still
                                                // open.
                                                callback.onResult("绑定CDS和BS后台成功！");
                                                AllowList.add(hospitalBean.getOrgCode());
                                                org.greenrobot.eventbus.EventBus.getDefault().post(new BindHospitalEvent(hospitalBean));
                                                ActivityStack.getInstance().finishAllExceptMain();
                                            }

                                            @Override
                                            public void onMessage(String message) {
                                                callback.onMessage(message);
                                            }
                                        });
                                    } else {
                                        callback.onMessage("App跳转，绑定CDS账号失败，返回数据权限账号数据类型错误！");
                                    }
                                }

                                @Override
                                public void onMessage(String message) {
                                    callback.onMessage(message);
                                }
                            });
                        }

                        @Override
                        public void onMessage(String message) {
                            callback.onMessage(message);
                        }
                    });
                } else {
                    callback.onMessage("App跳转启动医院对象类型出错！");
                }
            }

            @Override
            public void onMessage(String message) {
                // A failure to get org info is both logged and passed on to the caller.
                Logger.logInfo(message);
                callback.onMessage(message);
            }
        });
    }

    /**
     * The order matters: IM data is cleared and the SDK set up again before the user id changes,
     * and local records are saved before resetSession sets up the DAOs and the signature is
     * requested.
     */
    public static void cache(DoctorData doctorData) {
        if (doctorData == null) {
            Logger.logInfo("获取到的userId封装医生对象不能为空！");
            return;
        }
        String userId = doctorData.getUserId();
        if (CommonUtil.isEmpty(userId)) {
            Logger.logInfo("获取到的userId不能为空！");
            return;
        }
        // Clears the previous user's IM data while SessionCache still holds the old id.
        TencentImHelper.clearAllData();
        initImSdk();
        // Later reads of SessionCache.getUserId, such as the gesture-lock keys, use this id from
        // now on.
        SessionCache.setUserId(userId);

        UserCertificationBean certBean = new UserCertificationBean();
        certBean.setUserId(userId);
        // Saves a certification record that carries only the user id.
        CacheDaoManager.getInstance().getSettingsDao().saveUserCertification(certBean);

        UserBaseInfoBean user = new UserBaseInfoBean();
        user.setUserId(userId);
        user.setName(doctorData.getDoctorName());
        user.setNickName(doctorData.getDoctorName());
        CacheDaoManager.getInstance().getServiceDao().saveUserBaseInfo(user);

        resetSession();
        // The signature is requested last, after the session and DAO setup.
        IMSessionManager.getInstance().requestSignature();
    }
}
