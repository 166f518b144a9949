/*
 * Wraps calls to a hospital's CDS back end. Binding a hospital account, rating password strength
 * and changing a password go through the native DcmtkJni library, while registering a data account
 * goes over HTTP through VolleyClient. Every public method reports through a ResultCallback, with
 * onResult for success and onMessage for failure text. Binding runs on a new thread of its own, so
 * its callback fires off the caller's thread; the other three methods issue their request from the
 * caller's thread. The single shared instance holds no state, so the calls do not depend on one
 * another's order.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.XmlUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * CDS后台接口封装类
 * 1、绑定医院
 * 2、校验密码安全级别
 * 3、修改密码
 */
public class CdsManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final CdsManager INSTANCE = new CdsManager();

    public static CdsManager getInstance() {
        return INSTANCE;
    }

    private CdsManager() {

    }

    /**
     * 绑定医院，对外提供结果，回调
     *
     * @param userName    用户名
     * @param password    密码
     * @param ip          IP地址
     * @param port        端口号
     * @param isLogin     传给CDS的登录标志
     * @param useExtended true表示调用VerifyDataTokenD，false表示调用VerifyDataTokenC
     * @param callback    结果回调
     */
    public void bindHospital(String userName, String password, String ip, int port,
                             Boolean isLogin, Boolean useExtended, ResultCallback callback) {
        new Thread(() -> {
            // The signature is the MD5 of "userName;MD5(password);", so the password is hashed
            // once inside the string and the whole string is hashed again; for example user a and
            // password b give md5("a;" + md5("b") + ";").
            String signatureString = CommonUtil.md5(userName + ";" + CommonUtil.md5(password) + ";");
            // Timestamp in milliseconds, as a decimal string, sent alongside the signature.
            String time = System.currentTimeMillis() + "";

            DcmtkJni dcmtkJni = new DcmtkJni();
            // One-element array that the native call fills with its status, since Java has no
            // out-parameters; 0 means success.
            int[] statusCode = new int[1];
            try {
                String result = "";

                long startTime = System.currentTimeMillis();
                // A null useExtended throws a NullPointerException when it is unboxed here, and
                // the catch below turns that into an onMessage call. The D variant also receives
                // the plain password; the C variant does not.
                if (useExtended) {
                    result = dcmtkJni.VerifyDataTokenD(24567, ip, port, signatureString, time,
                            SessionCache.getUserId(), userName, password, isLogin, statusCode);
                } else {
                    result = dcmtkJni.VerifyDataTokenC(24567, ip, port, signatureString, time,
                            SessionCache.getUserId(), userName, isLogin, statusCode);
                }
                Logger.logInfo("调用CDS---- 绑定医院耗时：" + (System.currentTimeMillis() - startTime));

                // Success needs both a zero status and a non-empty XML result. A zero status with
                // an empty result falls to the else branch and reports whatever text CommonUtil
                // gives for code 0.
                if (statusCode[0] == 0 && !CommonUtil.isEmpty(result)) {
                    // The native result is XML describing the doctor; a null from the parser means
                    // it could not be mapped to a DoctorBean.
                    DoctorBean bean = XmlUtil.parseDoctor(result);
                    if (bean != null) {
                        callback.onResult(bean);
                    } else {
                        callback.onMessage("绑定医院数据解析失败");
                    }
                } else {
                    callback.onMessage(CommonUtil.getErrorMessage(statusCode[0]));
                }
            } catch (Exception e) {
                // Any exception ends as a failure message instead of killing the thread. This
                // includes one thrown inside onResult, in which case onMessage follows the
                // onResult call.
                callback.onMessage("绑定医院 失败 ex：" + e.getMessage());
            }
        }).start();
    }

    /**
     * 校验密码安全级别
     *
     * @param password 待校验的密码
     * @param callback 结果回调
     */
    public void checkPasswordStrength(String password, ResultCallback callback) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        // Runs synchronously on the caller's thread. Level 0 is reported as unusable through
        // onMessage, levels 1 and 2 as usable through onResult, and any other value as an unknown
        // result.
        int result = dcmtkJni.CheckPasswordSafetyLevel(password);
        if (result == 0) {
            callback.onMessage("密码过于简单，不可用，请修改密码");
        } else if (result == 1) {
            callback.onResult("密码弱，但可用");
        } else if (result == 2) {
            callback.onResult("密码强度适中，可用");
        } else {
            callback.onMessage("校验密码结果未知，请查看具体CDS日志");
        }
    }

    /**
     * 修改CDS用户密码
     *
     * @param hospitalBean 医院对应实体类bean
     * @param password     原密码原文
     * @param newPassword  新密码原文
     * @param useToken     是否使用token
     * @param tokenCallback 结果回调
     */
    public void modifyPassword(NewHospitalBean hospitalBean, String password, String newPassword,
                               boolean useToken, ResultCallback tokenCallback) {
        String unixTime = System.currentTimeMillis() + "";
        // Only the MD5 of the new password is sent, never its plain text.
        String newPasswordMd5 = CommonUtil.md5(newPassword);

        // Stays -1 when neither branch below runs, for example at a CDS version of 1.5 or 0. Such
        // versions then report "-1" without any native call.
        int ret = -1;
        String userName = hospitalBean.getUserDataAccount().getDataAccount();
        // With useToken, the stored data token is used as the credential as it is. Otherwise the
        // old password is MD5-hashed here, which matches the dataToken that addDataAccount stores.
        String pwd = useToken ? hospitalBean.getUserDataAccount().getDataToken() : CommonUtil.md5(password);
        // The signature follows the same "userName;credential;" MD5 pattern as bindHospital.
        String signatureString = CommonUtil.md5(userName + ";" + pwd + ";");
        // cds_version大于等于2，使用ModifyUserPasswordA
        if (hospitalBean.getOrganizationConfig().getCdsVersion() >= 2f) {
            // Version 2 and above also passes the session user id; the version 1.0 call below does
            // not.
            ret = new DcmtkJni().ModifyUserPasswordA(hospitalBean.getOrganizationConfig().getCdsIp(),
                    hospitalBean.getOrganizationConfig().getCdsPort(), signatureString, unixTime,
                    SessionCache.getUserId(), userName, pwd, newPasswordMd5);
        } else if (hospitalBean.getOrganizationConfig().getCdsVersion() == 1.0f) {
            // cds_version等于1，使用ModifyUserPassword
            ret = new DcmtkJni().ModifyUserPassword(hospitalBean.getOrganizationConfig().getCdsIp(),
                    hospitalBean.getOrganizationConfig().getCdsPort(), signatureString, unixTime,
                    userName, pwd, newPasswordMd5);
        }
        // 如果为ret==0,代表调用cds成功
        if (ret == 0) {
            tokenCallback.onResult(null);
        } else {
            // The failure text is only the numeric return code, for example "-1", so the caller
            // receives a number, not a readable message.
            tokenCallback.onMessage("" + ret);
        }
    }

    /**
     * 添加dataAccount的方法
     *
     * @param hospitalBean 已经扫码成功，但并没有添加dataAccount到本地的医院对象
     * @param doctorBean   cds返回的医生对象
     * @param dataAccount  注意：与本地cds存储的userName可能不一样
     * @param password     注意：与本地cds存储的password可能不一样
     * @param callback     结果回调
     */
    public void addDataAccount(NewHospitalBean hospitalBean, DoctorBean doctorBean, String dataAccount,
                               String password, ResultCallback callback) {
        // The fields go into a raw HashMap that is posted as form parameters. deptCode comes from
        // the doctor's office, and office comes from the doctor's role.
        HashMap paramMap = new HashMap<>();
        String userId = SessionCache.getUserId();
        String orgCode = hospitalBean.getOrgCode();
        paramMap.put("userId", userId);
        paramMap.put("orgCode", orgCode);
        paramMap.put("dataAccount", dataAccount);
        // The password is sent only as its MD5, the same form that modifyPassword uses as the
        // credential when useToken is false.
        paramMap.put("dataToken", CommonUtil.md5(password));
        paramMap.put("gender", doctorBean.getGender());
        paramMap.put("name", doctorBean.getName());
        paramMap.put("orgName", doctorBean.getOrgName());
        paramMap.put("deptCode", doctorBean.getOffice());
        paramMap.put("deptName", doctorBean.getOfficeName());
        paramMap.put("office", doctorBean.getRole());
        paramMap.put("goodAt", doctorBean.getGoodAt());
        paramMap.put("idNumber", doctorBean.getIdNumber());
        paramMap.put("licenceNo", doctorBean.getLicenceNo());

        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/addDataAccount", response -> {
            // 解析response
            Logger.logInfo("绑定医院后台接口：" + response.toString());
            ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<Object>>() {
                    }.getType());
            // Success needs both code "OK" and the exact message "success"; anything else forwards
            // the server's message text.
            if (responseMessage.getCode().equals("OK") &&
                    "success".equals(responseMessage.getMessage())) {
                callback.onResult(null);
            } else {
                callback.onMessage(responseMessage.getMessage());
            }
        }, error -> callback.onMessage(error.getMessage()), paramMap);
    }
}
