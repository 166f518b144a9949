/*
 * Wraps the DcmtkJni requests for clinical data: order configuration libraries, patient orders,
 * saving and stopping orders, patient and department lists, PDF records, image paths, user info
 * and the long connection. Most requests are signed the same way. The signature is an MD5 of the
 * data account and data token, each followed by a semicolon, sent with the current millisecond
 * time as a string, and both are read fresh at call time from SessionCache, FocusPatientCache,
 * ConsultationCache or a NewHospitalBean. Native calls report status either as an int return value
 * or by filling a one-element int array, and each method turns that status into
 * ResultCallback.onResult with data or onMessage with text. Some methods block the calling thread,
 * while the download, image, study and medical-record methods start a new Thread and call the
 * callback from it.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.AdviceClasses;
import com.elviro.annetconsultation.bean.AdviceDrugs;
import com.elviro.annetconsultation.bean.AdviceFrequences;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypes;
import com.elviro.annetconsultation.bean.AdviceUsageResults;
import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.DrugStores;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PatientBeanComparator;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.LongConnTask;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultationszxyyl.R;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.XmlUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * CdrApi
 * <p>
 * 调用CDR接口
 *
 */
public class CdrApi {

    /**
     * 获取药物配置库
     *
     * @param content
     */
    public void searchOrderDrug(String content, final ResultCallback callback) {
        // Runs entirely on the caller's thread. The DcmtkJni call blocks until it returns, so the
        // caller carries the wait.
        DcmtkJni dcmtkJni = new DcmtkJni();

        // The signature hashes account;token; with the trailing semicolon, so account "a" and
        // token "t" hash the string "a;t;". It is rebuilt on every call, so it always follows the
        // current SessionCache values.
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        // One-slot out-parameter that the native call fills with an error code. It is only read
        // when the returned string is empty.
        int[] iErr = new int[1];

        long A = System.currentTimeMillis();

        String result = dcmtkJni.SearchOrderDrug(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                content, iErr);
        // Logs how many milliseconds the native call took, measured from the time stored just
        // before it.
        Logger.logInfo(CdrApi.class, "searchOrderDrug ---- " + (System.currentTimeMillis() - A));
        // Success is judged by a non-empty result, not by iErr. An empty result sends the error
        // code as text; otherwise the JSON is parsed into AdviceDrugs.
        if (CommonUtil.isEmpty(result)) {
            callback.onMessage("searchOrderDrug ---- " + iErr[0]);
        } else {
            callback.onResult(JsonBeanParser.parseBean(result, AdviceDrugs.class));
        }
    }

    /**
     * 获取医嘱类别配置库
     *
     * @param content
     */
    public void getOrderClass(String content, final ResultCallback callback) {
        // Same signed, blocking pattern as searchOrderDrug. Only the native entry point and the
        // target bean, AdviceClasses, differ.
        DcmtkJni dcmtkJni = new DcmtkJni();

        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        int[] iErr = new int[1];

        String result = dcmtkJni.GetOrderClass(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                content, iErr);

        // An empty string means failure, and iErr is reported only in that case.
        if (CommonUtil.isEmpty(result)) {
            callback.onMessage("getOrderClass ---- " + iErr[0]);
        } else {
            callback.onResult(JsonBeanParser.parseBean(result, AdviceClasses.class));
        }
    }

    /**
     * 获取医嘱类型配置库
     *
     * @param content
     */
    public void getOrderType(String content, final ResultCallback callback) {
        // Same signed, blocking pattern as searchOrderDrug, parsing the reply into AdviceTypes.
        DcmtkJni dcmtkJni = new DcmtkJni();

        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        int[] iErr = new int[1];

        String result = dcmtkJni.GetOrderType(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                content, iErr);

        if (CommonUtil.isEmpty(result)) {
            callback.onMessage("getOrderType ---- " + iErr[0]);
        } else {
            callback.onResult(JsonBeanParser.parseBean(result, AdviceTypes.class));
        }
    }

    /**
     * 获取医嘱频次配置库
     *
     * @param content
     */
    public void getOrderFrequence(String content, final ResultCallback callback) {
        // Same signed, blocking pattern as searchOrderDrug, parsing the reply into
        // AdviceFrequences.
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        int[] iErr = new int[1];

        String result = dcmtkJni.GetOrderFrequence(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                content, iErr);

        if (CommonUtil.isEmpty(result)) {
            callback.onMessage("getOrderFrequence ---- " + iErr[0]);
        } else {
            callback.onResult(JsonBeanParser.parseBean(result, AdviceFrequences.class));
        }
    }

    /**
     * 获取医嘱途径配置库
     *
     * @param content
     */
    public void getOrderUsage(String content, final ResultCallback callback) {
        // Same signed, blocking pattern as searchOrderDrug, parsing the reply into
        // AdviceUsageResults.
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        int[] iErr = new int[1];

        String result = dcmtkJni.GetOrderUsage(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                content, iErr);

        if (CommonUtil.isEmpty(result)) {
            callback.onMessage("getOrderUsage ---- " + iErr[0]);
        } else {
            callback.onResult(JsonBeanParser.parseBean(result, AdviceUsageResults.class));
        }
    }

    /**
     * 获取药库配置库
     *
     * @param content
     */
    public void getDrugStore(String content, final ResultCallback callback) {
        // Same signed, blocking pattern as searchOrderDrug, parsing the reply into DrugStores.
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        int[] iErr = new int[1];

        String result = dcmtkJni.GetDrugStore(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                content, iErr);
        if (CommonUtil.isEmpty(result)) {
            callback.onMessage("getOrderUsage ---- " + iErr[0]);
        } else {
            callback.onResult(JsonBeanParser.parseBean(result, DrugStores.class));
        }
    }

    /**
     * 获取病人医嘱
     *
     * @param patientId
     * @param visitId
     */
    public void getOrders(String patientId, String visitId, final ResultCallback callback) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串

        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        int[] iErr = new int[1];

        // Keys the request on patientId and visitId instead of free-text content. The call blocks
        // the caller.
        String result = dcmtkJni.GetOrders(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                patientId, visitId, iErr);

        if (CommonUtil.isEmpty(result)) {
            callback.onMessage("getOrderUsage ---- " + iErr[0]);
        } else {
            // The reply is a JSON array, so it goes through parseBeanArray with AdviceModelBean[]
            // rather than parseBean.
            callback.onResult(JsonBeanParser.parseBeanArray(result, (Type) AdviceModelBean[].class));
        }
    }

    /**
     * 建议医嘱存数
     *
     * @param strOrderInfo 创建的医嘱信息
     * @param strPatientNo 病人就诊信息
     * @param strDoctor
     * @param callback
     */
    public void saveOrders(String strOrderInfo, String strPatientNo, String strDoctor, final ResultCallback callback) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串

        String strTimestamp = System.currentTimeMillis() + "";//时间戳

        // SaveOrders returns its status directly instead of filling an out-array. This array only
        // holds that returned value.
        int[] iPatientNum = new int[1];

        // Logs the account and user id, not the token.
        Logger.logInfo("getDataAccount:" + SessionCache.getDataAccount() + "CacheUser.getUserId():"
                + SessionCache.getUserId());
        int result = dcmtkJni.SaveOrders(strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(), strOrderInfo,
                strPatientNo, strDoctor);
        iPatientNum[0] = result;

        // Zero means saved. onResult receives the Integer 0 itself, and any non-zero code goes to
        // onMessage as text.
        if (iPatientNum[0] == 0) {
            callback.onResult(iPatientNum[0]);
        } else {
            callback.onMessage("saveOrders ---- " + iPatientNum[0]);
        }
    }

    /**
     * 建议医嘱停止
     *
     * @param strOrderInfo 停止的医嘱信息
     * @param strPatientNo 病人就诊信息
     * @param strDoctor
     * @param callback
     */
    public void stopOrders(String strOrderInfo, String strPatientNo, String strDoctor, final ResultCallback callback) {

        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串

        String strTimestamp = System.currentTimeMillis() + "";//时间戳

        int[] iPatientNum = new int[1];

        // Signed like saveOrders, and status again comes from the return value.
        int result = dcmtkJni.StopOrders(strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(), strOrderInfo,
                strPatientNo, strDoctor);
        iPatientNum[0] = result;

        // On success onResult receives a String here, while saveOrders passes an Integer. Callers
        // must handle each type.
        if (iPatientNum[0] == 0) {
            callback.onResult("saveOrders ---- " + iPatientNum[0]);
        } else {
            callback.onMessage("stopOrders ---- " + iPatientNum[0]);
        }
    }

    /**
     * 发送信息给PC
     *
     * @param smartInputInfoBean
     * @param message
     * @param callback
     */
    public void sendMessage2PC(SmartInputInfoBean smartInputInfoBean, String message, final ResultCallback callback) {

        // A null bean or an empty message returns without touching the callback, so a caller
        // waiting on it gets no reply at all.
        if (smartInputInfoBean == null) {
            Logger.logInfo(CdrApi.class, "smartInputInfoBean == null");
            return;
        }

        if (CommonUtil.isEmpty(message)) {
            Logger.logInfo(CdrApi.class, "StringUtil.StringisEmpty(message))");
            return;
        }

        // This request is addressed by the bean's IP, PORT and TOKEN instead of the session
        // signature. The PORT value goes through toRoundedInt.
        DcmtkJni dcmtkJni = new DcmtkJni();

        //发送信息给PC端
        int iResult = dcmtkJni.SendMessage2PC(smartInputInfoBean.getIP(), CommonUtil.toRoundedInt(smartInputInfoBean.getPORT()),
                smartInputInfoBean.getTOKEN(), message, SessionCache.getUserId());

        // Zero is success. Codes 1 to 4 map to fixed texts: sending failed, reading the server's
        // feedback failed, the token is invalid, and the PC program is offline. Any other code is
        // sent back as its number.
        if (iResult == 0) {
            callback.onResult("sendMessage2PC ---- " + iResult);
        } else if (iResult == 1) {
            callback.onMessage("发送信息失败");
        } else if (iResult == 2) {
            callback.onMessage("接受服务器反馈信息失败");
        } else if (iResult == 3) {
            callback.onMessage("Token无效");
        } else if (iResult == 4) {
            callback.onMessage("PC端程序下线了");
        } else {
            callback.onMessage("sendMessage2PC ---- " + iResult);
        }
    }

    /**
     * 获取指定科室下的患者列表
     *
     * @param orgCode
     * @param deptCode
     * @param hospital
     */
    public void getPatientList(String orgCode, String deptCode, NewHospitalBean hospital, final ResultCallback callback) {

        // Checks run in a fixed order: orgCode, deptCode, hospital, then its config and account.
        // The first one that fails decides the message, and nothing is sent.
        if (CommonUtil.isEmpty(orgCode)) {
            callback.onMessage("orgCode 入参为空！");
            return;
        }

        if (CommonUtil.isEmpty(deptCode)) {
            callback.onMessage("deptCode 入参为空！");
            return;
        }

        // Picks the list kind from the department code: "GZBR" gives 2, "GZBR1" gives 4, and any
        // other code gives 1.
        String clinicCode = "1";
        if ("GZBR".equals(deptCode))    //关注病人科室代码
        {
            clinicCode = "2";
        } else if ("GZBR1".equals(deptCode)) {
            clinicCode = "4";
        } else {
            clinicCode = "1";
        }

        if (hospital == null) {
            callback.onMessage("hospital 入参为空！");
            return;
        }

        NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();
        if (organizationConfig == null) {
            callback.onMessage("organizationConfig 入参为空！");
            return;
        }

        NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();
        if (userDataAccount == null) {
            callback.onMessage("userDataAccount 入参为空！");
            return;
        }

        int[] iPatientNum = new int[1];

        double cdsVersion = organizationConfig.getCdsVersion();
        String dataAccount = userDataAccount.getDataAccount();
        String dataToken = userDataAccount.getDataToken();

        // The chosen kind is sent to the native call and passed again to parsePatients, so the
        // parser sees the same kind that was requested.
        int iDeptType = CommonUtil.toRoundedInt(clinicCode);

        // Signs with the hospital's own data account and token rather than the SessionCache ones.
        String strToken = CommonUtil.md5(dataAccount + ";" + dataToken + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";//时间戳

        //获取患者列表的xml字符串
        String result = "";
        DcmtkJni dcmtkJni = new DcmtkJni();

        // A cdsVersion of 2.0 or more uses the B variant, which also sends the user id, and
        // exactly 1.0 uses the older call. Any other value, such as 1.5, calls nothing. result
        // then stays "" and the code stays 0, which ends in "result为空".
        if (cdsVersion >= 2.0) {
            result = dcmtkJni.GetPatientListB(24567, strToken, strTimestamp, orgCode, SessionCache.getUserId(),
                    dataAccount, deptCode, iDeptType, iPatientNum);
        } else if (cdsVersion == 1.0) {
            result = dcmtkJni.GetPatientList(24567, strToken, strTimestamp, orgCode, dataAccount, deptCode, iDeptType, iPatientNum);
        }

        // Despite its name, iPatientNum carries the error code written by the native call.
        if (iPatientNum[0] == 0) {
            if (CommonUtil.isEmpty(result)) {
                callback.onMessage("result为空");
            } else {
                // Keeps only the <root>…</root> span. For "xx<root>a</root>yy", indexOf gives 2
                // and lastIndexOf gives 9, and 9 plus 7 (the length of "</root>") is 16, so
                // substring(2,16) yields "<root>a</root>". If "<root>" is missing, the start index
                // is -1 and substring throws, which the catch below reports as an Exception
                // message.
                try {
                    //提取string数据  <root> ...... </root>
                    result = result.substring(result.indexOf("<root>"), result.lastIndexOf("</root>") + 7);
                    List list = XmlUtil.parsePatients(result, iDeptType);
                    if (list == null || list.size() < 1) {
                        callback.onMessage("result为空");
                        Logger.logInfo(CdrApi.class, "getPatientList ---- list == null || list.size() < 1");
                    } else {
                        // Sorts the parsed list with PatientBeanComparator before delivery, so
                        // callers receive it already ordered.
                        Collections.sort(list, new PatientBeanComparator());
                        callback.onResult(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(CdrApi.class, e);
                    callback.onMessage("Exception：" + e.getMessage());
                }
            }
        } else {
            // Non-zero codes are turned into text by getErrorMessage before being reported.
            callback.onMessage("错误码：" + CommonUtil.getErrorMessage(iPatientNum[0]));
        }
    }

    /**
     * 获取科室信息
     *
     * @param
     * @param callback
     */
    public void getDeptInfo(NewHospitalBean hostpital, final ResultCallback callback) {

        // Null checks run before anything is read, each with its own message.
        if (hostpital == null) {
            callback.onMessage("hospital == null");
            return;
        }

        NewHospitalBean.OrganizationConfigBean organizationConfig = hostpital.getOrganizationConfig();
        if (organizationConfig == null) {
            callback.onMessage("organizationConfig == null");
            return;
        }

        NewHospitalBean.UserDataAccountBean userDataAccount = hostpital.getUserDataAccount();
        if (userDataAccount == null) {
            callback.onMessage("userDataAccount == null");
            return;
        }

        double cdsVersion = organizationConfig.getCdsVersion();
        String cdrAddress = organizationConfig.getCdsAddress();
        String strOrgCode = hostpital.getOrgCode();

        String dataAccount = userDataAccount.getDataAccount();
        String dataToken = userDataAccount.getDataToken();
        //主管科室对应的原数据id
        String mainDepartId = hostpital.getFocusInfo().getDepartmentCode();

        // The signature is built from the hospital's account and token before the empty-field
        // checks below. If a check fails, the value is simply dropped.
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        String strToken = CommonUtil.md5(dataAccount + ";" + dataToken + ";");//MD5加密后的字符串

        // Checks the address, org code, account and token in that order. The address is only
        // validated here; it is not passed to either native call.
        if (CommonUtil.isEmpty(cdrAddress)) {
            callback.onMessage("cdrAddress 入参为空！");
            return;
        }
        if (CommonUtil.isEmpty(strOrgCode)) {
            callback.onMessage("orgCode 入参为空！");
            return;
        }
        if (CommonUtil.isEmpty(dataAccount)) {
            callback.onMessage("dataAccount 入参为空！");
            return;
        }
        if (CommonUtil.isEmpty(dataToken)) {
            callback.onMessage("dataToken 入参为空！");
            return;
        }

        DcmtkJni dcmtkJni = new DcmtkJni();
        int[] iErrorCode = new int[1];
        String result = "";

        // Same version dispatch as getPatientList. A version that is neither 1.0 nor 2.0 or more
        // sends nothing and ends in "result为空".
        if (cdsVersion >= 2.0) {
            result = dcmtkJni.GetDeptInfoB(24567, strToken, strTimestamp, SessionCache.getUserId(),
                    dataAccount, strOrgCode, iErrorCode);
        } else if (cdsVersion == 1.0) {
            result = dcmtkJni.GetDeptInfo(24567, strToken, strTimestamp, dataAccount, strOrgCode, iErrorCode);
        }

        if (iErrorCode[0] == 0) {
            if (CommonUtil.isEmpty(result)) {
                callback.onMessage("result为空");
            } else {

                try {
                    // The focus department code read from the hospital's focus info is handed to
                    // parseDepartments together with the XML.
                    List<PatientDepartmentBean> departments = XmlUtil.parseDepartments(result, mainDepartId);
                    if (departments == null || departments.size() < 1) {
                        callback.onMessage("结果为空：list == null || list.size() < 1");
                    } else {
                        callback.onResult(departments);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(CdrApi.class, e);
                    callback.onMessage("Exception：" + e.getMessage());
                }
            }
        } else {
            // The failure text here has no prefix, unlike getPatientList's "错误码：".
            callback.onMessage(CommonUtil.getErrorMessage(iErrorCode[0]));
        }
    }

    /**
     * 更新标记病人
     *
     * @param orgCode 院区ID
     * @param sno     病人sno
     * @param callback
     */

    public void markPatient(final String orgCode, final String sno, final ResultCallback callback) {

        // Both identifiers must be non-empty before any request is built.
        if (CommonUtil.isEmpty(orgCode)) {
            callback.onMessage("orgCode 入参为空！");
            return;
        }

        if (CommonUtil.isEmpty(sno)) {
            callback.onMessage("sno 入参为空！");
            return;
        }

        DcmtkJni dcmtkJni = new DcmtkJni();

        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串

        String strTimestamp = System.currentTimeMillis() + "";//时间戳

        int[] iErrorCode = new int[1];


        // The patient is sent as one comma-joined string, e.g. org "A01" and sno "123" give
        // "A01,123". The native call returns the status directly.
        String userInfo = orgCode + "," + sno;
        int result = dcmtkJni.UpdateMarkedPatient(strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(), userInfo);
        iErrorCode[0] = result;

        // Zero goes to onResult as text. Anything else goes to onMessage with the raw code.
        if (iErrorCode[0] == 0) {
            callback.onResult("dateMarkedPatient ---- " + iErrorCode[0]);
        } else {
            callback.onMessage("dateMarkedPatient ---- " + iErrorCode[0]);
        }
    }

    /**
     * 获取电子病历PDF列表
     *
     * @param userType 调用者类型[0:当前关注病人；1：当前会诊]
     */
    public void getPatientPdfList(int userType, String pdfType, final ResultCallback callback) {
        // Blocking call on the caller's thread.
        String strToken = "";
        String result = "";

        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        String userInfo = "";
        // userType 0 signs from SessionCache and names the focused patient. userType 1 uses the
        // consultation's token as-is, without hashing, and names the consultation's patient. Any
        // other value leaves both token and userInfo as "" and still sends the request.
        if (userType == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
            userInfo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getFocusPatientSno();
        } else if (1 == userType) {

            strToken = ConsultationCache.getToken();
            userInfo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientSno();
        }

        int[] iErrorCode = new int[1];

        DcmtkJni dcmtkJni = new DcmtkJni();
        result = dcmtkJni.GetPatientPdfMedicalFileList(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                userInfo, pdfType, iErrorCode);

        int errorCode = iErrorCode[0];
        // A non-zero code is reported as the raw number, not through getErrorMessage.
        if (errorCode == 0) {
            if (CommonUtil.isEmpty(result)) {
                callback.onMessage("result为空");
            } else {
                try {
                    List<RecordPDFBean> beans = XmlUtil.parseRecordPdfs(result);
                    // Both a null list and an empty list count as "nothing found".
                    if (beans == null || beans.size() < 1) {
                        callback.onMessage("结果为空：list == null || list.size() < 1");
                    } else {
                        callback.onResult(beans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                    callback.onMessage("Exception：" + e.getMessage());
                }
            }
        } else {
            callback.onMessage("错误码：" + errorCode);
        }
    }

    /**
     * 是否存在电子病历PDF
     *
     * @param userType 调用者类型[0:当前关注病人；1：当前会诊]
     * @return PDF列表不为空时返回true
     */
    public static boolean hasPatientPdfList(int userType, int recordType) {
        // Static, blocking variant of getPatientPdfList that reduces every outcome to a boolean.
        // Errors, empty replies, empty lists and exceptions all give false.
        String strToken = "";
        String result = "";

        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        String userInfo = "";
        if (userType == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
            userInfo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getFocusPatientSno();
        } else if (1 == userType) {

            strToken = ConsultationCache.getToken();
            userInfo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientSno();
        }

        // Maps recordType to the procedure name: 1001 gives EMR, 1003 gives LABDETAIL, and 1004
        // gives ZYORDERS. Any other value falls back to the EMR default.
        String pdfType = "PROC_GET_PDF_EMR";
        if (recordType == 1001) {
            pdfType = "PROC_GET_PDF_EMR";
        } else if (recordType == 1003) {
            pdfType = "PROC_GET_PDF_LABDETAIL";
        } else if (recordType == 1004) {
            pdfType = "PROC_GET_PDF_ZYORDERS";
        }

        int[] iErrorCode = new int[1];

        DcmtkJni dcmtkJni = new DcmtkJni();
        result = dcmtkJni.GetPatientPdfMedicalFileList(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                userInfo, pdfType, iErrorCode);

        int errorCode = iErrorCode[0];
        if (errorCode == 0) {
            if (CommonUtil.isEmpty(result)) {
                return false;
            } else {
                try {
                    List<RecordPDFBean> beans = XmlUtil.parseRecordPdfs(result);
                    if (beans == null || beans.size() < 1) {
                        return false;
                    } else {
                        // True only when the XML parses into at least one RecordPDFBean.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * 下载患者就医记录PDF文件
     *
     * @param bean     PDF记录bean
     * @param userType 调用者类型[0:当前关注病人；1：当前会诊]
     * @param pdfType  PDF类型
     * @param callback
     */
    public void downloadPatientPdf(RecordPDFBean bean, int userType, String pdfType,
                                   final ResultCallback callback) {

        // Returns at once. The work and every callback run on the new thread, so UI code must
        // switch threads itself.
        new Thread(() -> {

            String strToken = "";
            String strTimestamp = System.currentTimeMillis() + "";//时间戳
            String userInfo = "";

            if (userType == 0) {
                strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
                userInfo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getFocusPatientSno();
            } else if (1 == userType) {

                strToken = ConsultationCache.getToken();
                userInfo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientSno();
            }

            String strRecordId = bean.getRecordId();
            // Target file is pdfPath/<recordId>.pdf, e.g. record "R1" becomes pdfPath + "/R1.pdf".
            String fileFilePath = StorageDirs.pdfPath + "/" + bean.getRecordId() + ".pdf";
            // Creates the folders first. The exists check right after catches a failed creation
            // before the native call is made.
            StorageDirs.createDirs();

            File folder = new File(StorageDirs.pdfPath);
            if (folder.exists()) {
                DcmtkJni dcmtkJni = new DcmtkJni();
                int result = dcmtkJni.DownloadPatientPdfMedicalFile(24567, strToken, strTimestamp, SessionCache.getUserId(), SessionCache.getDataAccount(),
                        userInfo, pdfType, strRecordId, fileFilePath);
                // Success passes null. The file is not returned; its location follows from pdfPath
                // and the record id.
                if (result == 0) {
                    callback.onResult(null);
                } else {
                    callback.onMessage("下载电子病历PDF失败 errorCode：" + result);
                }
            } else {
                callback.onMessage("本地路径创建失败");
            }
        }).start();
    }

    /**
     * 下载住院麻醉PDF(DcmtkJni.DownLoadAnesWardRcdFile)
     *
     * @param bean
     * @param callback
     */
    public void downloadAnesthesiaPdf(AnesthesiaPatientBean bean,
                                      final ResultCallback callback) {

        // The null check sits inside the thread, so even that message arrives from the background
        // thread.
        new Thread(() -> {
            if (bean == null) {
                callback.onMessage("bean == null");
                return;
            }

            String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
            String strTimestamp = System.currentTimeMillis() + "";//时间戳
            String strId = bean.getOperationId();
            // Names the file by operation id under anesthesiaPdfPath.
            String fileFilePath = StorageDirs.anesthesiaPdfPath + "/" + strId + ".pdf";
            StorageDirs.createDirs();

            File folder = new File(StorageDirs.anesthesiaPdfPath);
            if (folder.exists()) {
                DcmtkJni dcmtkJni = new DcmtkJni();
                // This download sends only the signature, the operation id and the target path: no
                // user id, account or patient info.
                int result = dcmtkJni.DownLoadAnesWardRcdFile(24567, strToken, strTimestamp, strId, fileFilePath);
                if (result == 0) {
                    callback.onResult(null);
                } else {
                    callback.onMessage("下载手麻PDF失败：" + CommonUtil.getErrorMessage(result));
                }
            } else {
                callback.onMessage("本地路径创建失败");
            }
        }).start();
    }

    /**
     * 获取指定病人的指定病历信息
     *
     * @param strPatno
     * @param strVn
     * @param strClass
     * @param callback
     */
    public static void getSpecifyMedicalRecord(final String strPatno, final String strVn, final String strClass, final ResultCallback callback) {
        // Static and asynchronous. The callback is called from the new thread.
        new Thread(() -> {
            String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            String strTimestamp = System.currentTimeMillis() + "";//时间戳
            String strUserId = SessionCache.getUserId();
            // The patient number and visit number are joined with a comma into one argument.
            String strUserInfo = strPatno + "," + strVn;
            DcmtkJni dcmtkJni = new DcmtkJni();
            String url = "";
            int[] iErrCode = new int[1];
            try {
                long startTime = System.currentTimeMillis();    //获取开始时间
                url = dcmtkJni.GetSpecifyMedicalRecord(24567, strToken, strTimestamp,
                        strUserId, strUserInfo, strClass, iErrCode);
                long callTime = System.currentTimeMillis() - startTime;
                Logger.logInfo("调用CDR----GetSpecifyMedicalRecord耗时：" + callTime + "; errCode :" + CommonUtil.getErrorMessage(iErrCode[0]));
                // A non-empty reply is HTML-unescaped, trimmed and capped at 1500 characters, so a
                // 2000-character string keeps its first 1500.
                if (!CommonUtil.isEmpty(url)) {
                    url = CommonUtil.unescapeHtml(url);
                    url = url.trim();

                    if (url.length() > 1500) {
                        url = url.substring(0, 1500);
                    }
                }

                // Success is decided by the error code alone, so onResult may receive an empty
                // string.
                if (iErrCode[0] == 0) {
                    callback.onResult(url);
                } else {
                    callback.onMessage("GetSpecifyMedicalRecord失败 errorCode：" + CommonUtil.getErrorMessage(iErrCode[0]));
                }
            } catch (Exception e) {
                // On an exception the message uses whatever code was in the array, which may still
                // be the initial 0.
                Logger.logException(e);
                callback.onMessage("GetSpecifyMedicalRecord失败 errorCode：" + CommonUtil.getErrorMessage(iErrCode[0]));
            }
        }).start();
    }

    /**
     * 获取URL参数
     *
     * @param strPatno
     * @param strVn
     * @param callback
     */
    public static void getUrlParam(final String strPatno, final String strVn, final ResultCallback callback) {
        // Unlike getSpecifyMedicalRecord, this runs synchronously on the caller's thread.
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
        String strTimestamp = System.currentTimeMillis() + "";//时间戳
        String strUserId = SessionCache.getUserId();
        String strUserInfo = strPatno + "," + strVn;

        String account = SessionCache.getDataAccount();
        DcmtkJni dcmtkJni = new DcmtkJni();
        String url = "";
        int[] iErrCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();    //获取开始时间

            // The native request sends the visit number, the user id and the session account.
            url = dcmtkJni.GetURLParam(24567, strToken, strTimestamp, strUserId, account, strVn, iErrCode);
            long callTime = System.currentTimeMillis() - startTime;
            Logger.logInfo("调用CDR----GetSpecifyMedicalRecord耗时：" + callTime + "; errCode :" + CommonUtil.getErrorMessage(iErrCode[0]));
            // Unescapes and trims the reply but, unlike getSpecifyMedicalRecord, does not cap its
            // length.
            if (!CommonUtil.isEmpty(url)) {
                url = CommonUtil.unescapeHtml(url);
                url = url.trim();
            }

            if (iErrCode[0] == 0) {
                callback.onResult(url);
            } else {
                callback.onMessage("GetSpecifyMedicalRecord失败 errorCode：" + CommonUtil.getErrorMessage(iErrCode[0]));
            }
        } catch (Exception e) {
            Logger.logException(e);
            callback.onMessage("GetSpecifyMedicalRecord失败 errorCode：" + CommonUtil.getErrorMessage(iErrCode[0]));
        }
    }

    /**
     * 获取影像小图路径
     *
     * @param studyId  检查号
     * @param callback
     */
    public void getSmallPicPaths(final String studyId, final ResultCallback callback) {
        // Runs on a new thread, and every callback comes from it.
        new Thread(() -> {
            int[] iErrCode = new int[1];
            String result = "";

            String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
            // The timestamp is taken once and reused for every retry below.
            String strTimestamp = System.currentTimeMillis() + "";

            DcmtkJni dcmtkJni = new DcmtkJni();
            try {
                long startTime = System.currentTimeMillis();    //获取开始时间
                // Allows up to 5 attempts. 0 stops with success, 54 sleeps 1000 ms and retries,
                // and 61 and 59 stop at once. Any other code retries immediately without waiting.
                // A steady 54 costs five calls and five one-second sleeps.
                int queryCount = 0;

                //查询次数
                while (queryCount < 5) {
                    queryCount++;
                    result = dcmtkJni.GetStudyImagePath(24567, strToken, strTimestamp, studyId, iErrCode);
                    if (iErrCode[0] == 0) {
                        break;
                    } else if (iErrCode[0] == 54) {
                        //等待一秒后重试
                        Logger.logInfo(CommonUtil.getErrorMessage(iErrCode[0]));
                        Thread.sleep(1000);
                    } else if (iErrCode[0] == 61) {
                        Logger.logInfo(CommonUtil.getErrorMessage(iErrCode[0]));
                        break;
                    } else if (iErrCode[0] == 59) {
                        Logger.logInfo(CommonUtil.getErrorMessage(iErrCode[0]));
                        break;
                    }
                }
                Logger.logInfo("调用CDR----getSmallPicPath 耗时：" + (System.currentTimeMillis() - startTime));
                // Needs both code 0 and a non-empty reply. The XML is then parsed into
                // PACSSmallPicBean items, and an empty parse is shown as a load error.
                if (iErrCode[0] == 0 && !CommonUtil.isEmpty(result)) {
                    List<PACSSmallPicBean> list = PACSSmallPicBean.parsePACSSmallPicBeanXMl(result);
                    if (list == null || list.size() <= 0) {
                        Logger.logInfo("获取小图路径为空！");
                        callback.onMessage(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_load_error));
                    } else {
                        callback.onResult(list);
                    }
                } else {
                    Logger.logInfo(CommonUtil.getErrorMessage(iErrCode[0]));
                    // Codes 54, 59 and 61 mean the images are being prepared, including a 54 still
                    // present after five tries. Every other failure shows the load-error string.
                    if (iErrCode[0] == 54 || iErrCode[0] == 59 || iErrCode[0] == 61) {
                        // 影像正在准备中
                        callback.onMessage(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_on_preparing));
                    } else {
                        // 获取影像小图序列出现异常
                        callback.onMessage(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_load_error));
                    }
                }
            } catch (Exception e) {
                // Any exception, including an InterruptedException from the sleep, is logged and
                // shown as the load-error string.
                Logger.logException(e);
                // 获取影像小图序列出现异常
                callback.onMessage(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_load_error));
            }
        }).start();
    }

    /**
     * 获取指定检查的相关信息
     *
     * @param callback
     */
    public void getPatientStudy(String strToken, String strStudyId, final ResultCallback callback) {

        // Argument checks run on the caller's thread, so these replies come synchronously, before
        // any thread starts.
        if (CommonUtil.isEmpty(strToken)) {
            callback.onMessage("strToken不能为空");
            return;
        }

        if (CommonUtil.isEmpty(strStudyId)) {
            callback.onMessage("strStudyId不能为空！");
            return;
        }

        new Thread(() -> {

            int[] iErrCode = new int[1];
            String result = "";
            String strTimestamp = System.currentTimeMillis() + "";
            DcmtkJni dcmtkJni = new DcmtkJni();

            // The token is used exactly as passed in, without hashing, and only the timestamp is
            // generated here.
            result = dcmtkJni.GetPatientStudy(24567, strToken, strTimestamp, strStudyId, iErrCode);

            if (iErrCode[0] == 0) {
                if (CommonUtil.isEmpty(result)) {
                    callback.onMessage("获取指定检查信息为空！");
                } else {
                    // Delivers the raw reply string. No parsing is done here.
                    callback.onResult(result);
                }
            } else {
                callback.onMessage(CommonUtil.getErrorMessage(iErrCode[0]));

            }

        }).start();
    }

    /**
     * 启动长连接
     *
     * @param hospital
     * @param callback
     */
    public static void startLongConn(NewHospitalBean hospital, final ResultCallback callback) {
        // Pulls the address, port, org code, account and raw token out of the hospital bean and
        // passes them to the string overload. A null hospital is only logged, and the callback is
        // never called.
        if (hospital != null) {

            NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();
            String cdsIp = organizationConfig.getCdsIp();
            int cdsPort = organizationConfig.getCdsPort();
            String orgCode = hospital.getOrgCode();

            NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();
            String dataAccount = userDataAccount.getDataAccount();
            String dataToken = userDataAccount.getDataToken();
            startLongConn(cdsIp, cdsPort, orgCode, dataAccount, dataToken, callback);

        } else {
            Logger.logInfo("医院数据不能为空！");
        }
    }

    /**
     * 启动长连接
     *
     * @param ip
     * @param port
     * @param orgCode
     * @param dataAccount
     * @param token       dataToken
     * @param callback
     */
    public static void startLongConn(String ip, int port, String orgCode, String dataAccount, String token, final ResultCallback callback) {
        //MD5加密后的字符串
        token = CommonUtil.md5(dataAccount + ";" + token + ";");
        // The caller's raw data token has by now been replaced with md5(account;token;), so
        // openLongConn receives the hashed form.
        openLongConn(ip, port, orgCode, dataAccount, token, callback);
    }

    /**
     * 打开长连接
     *
     * @param ip
     * @param port
     * @param token
     * @param callback
     */
    public static void openLongConn(String ip, int port, String orgCode, String dataAccount, String token, final ResultCallback callback) {

        // An empty ip, org code, account or token, or a port of zero or less, stops here. The log
        // masks the token as "***", and the callback is notified only when it is non-null.
        if (CommonUtil.isEmpty(ip) || port <= 0 || CommonUtil.isEmpty(orgCode) || CommonUtil.isEmpty(dataAccount) || CommonUtil.isEmpty(token)) {
            Logger.logAll("长连接参数不能为空", ip, port + "", orgCode, dataAccount, CommonUtil.isEmpty(token) ? "" : "***");
            if (callback != null) {
                callback.onMessage("长连接参数不能为空");
            }
            return;
        }

        // The bean is obtained from LongConnBean.getInstance with these values, and both the close
        // and open flags are set before the task starts.
        LongConnBean longConnBean = LongConnBean.getInstance(ip, port, token, orgCode, dataAccount);

        longConnBean.setCloseLongConn(true);
        longConnBean.setOpenLongConn(true);
        // Each call creates a new LongConnTask, gives it the callback, and starts it with the
        // bean.
        LongConnTask longConnTask = new LongConnTask();
        longConnTask.setCallback(callback);
        longConnTask.startTask(longConnBean);
    }


    /**
     * 启动实时会诊长连接服务
     *
     * @param consultation
     * @param callback
     */
    public static void startConsultationConn(Consultation consultation, final ResultCallback callback) {
        // A null consultation does nothing, not even a callback. The port string goes through
        // toInt, the consultation token is passed unhashed, and the session user id fills the
        // dataAccount slot of openLongConn.
        if (consultation != null) {

            String cdsIp = consultation.getOrgIP();
            int cdsPort = CommonUtil.toInt(consultation.getOrgPort());
            String token = consultation.getToken();
            openLongConn(cdsIp, cdsPort, consultation.getOrgCode(), SessionCache.getUserId(), token, callback);
        }
    }

    /**
     * 获取用户基本信息
     *
     * @param userId
     * @param callback
     */
    public static void getUserBaseInfo(final String userId, final ResultCallback callback) {

        // Blocking call signed from SessionCache. The userId argument names whose info is
        // requested, while the session user id identifies the caller.
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";

        String strUserId = SessionCache.getUserId();

        String account = SessionCache.getDataAccount();
        DcmtkJni dcmtkJni = new DcmtkJni();

        //返回的错误码处理
        int[] iErrCode = new int[1];
        try {
            String result = dcmtkJni.GetUserBaseInfo(24567, strToken, strTimestamp, strUserId, account, userId, iErrCode);
            // Success needs both code 0 and a non-empty reply. The reply is passed on as a raw
            // string.
            if (iErrCode[0] == 0 && !CommonUtil.isEmpty(result)) {
                callback.onResult(result);
            } else {
                callback.onMessage("getTempDataToken 失败 errorCode：" + iErrCode[0]);
            }
        } catch (Exception e) {
            Logger.logException(e);
            // An exception is logged and reported with an empty message.
            callback.onMessage("");
        }
    }

    /**
     * 获取用户基本信息
     *
     * @param userId
     * @param callback
     */
    public static void getUserBaseInfo(final String userId, NewHospitalBean hospitalBean, final ResultCallback callback) {

        // Same as the other overload, but it signs with the hospital bean's account and token and
        // sends its account. The caller's user id still comes from SessionCache.
        String strToken = CommonUtil.md5(hospitalBean.getUserDataAccount().getDataAccount() + ";" + hospitalBean.getUserDataAccount().getDataToken() + ";");//MD5加密后的字符串
        String strTimestamp = System.currentTimeMillis() + "";

        String strUserId = SessionCache.getUserId();

        String dataAccount = hospitalBean.getUserDataAccount().getDataAccount();
        DcmtkJni dcmtkJni = new DcmtkJni();

        //返回的错误码处理
        int[] iErrCode = new int[1];
        try {
            String result = dcmtkJni.GetUserBaseInfo(24567, strToken, strTimestamp, strUserId, dataAccount, userId, iErrCode);
            // Same success rule as the other overload: code 0 and a non-empty string.
            if (iErrCode[0] == 0 && !CommonUtil.isEmpty(result)) {
                callback.onResult(result);
            } else {
                callback.onMessage("getTempDataToken 失败 errorCode：" + iErrCode[0]);
            }
        } catch (Exception e) {
            Logger.logException(e);
            callback.onMessage("");
        }
    }

}
