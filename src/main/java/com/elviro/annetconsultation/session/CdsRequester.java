/*
 * Wraps native DcmtkJni calls that fetch a patient's clinical data and create data tokens, and
 * returns most outcomes as CDSRequestResult objects. The data covered is orders, lab results,
 * patient info, electronic records, exam reports, lab lists and record files. Most queries take a
 * scene or businessType flag: 0 hashes the session data account and token and targets
 * FocusPatientCache, 1 uses the token and patient from ConsultationCache, and any other value
 * leaves the token empty. Each native call gets a millisecond timestamp and a one-element int
 * array that receives the error code, and most calls are timed and logged. Several queries cut the
 * reply down to its response element and save it in CacheStore under a fixed key plus the scene,
 * while others hand the reply back on the result.
 */
package com.elviro.annetconsultation.session;

import android.annotation.SuppressLint;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.XmlUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Each request method builds its own DcmtkJni, timestamp and error slot. Calls therefore share
 * data only through SessionCache, FocusPatientCache, ConsultationCache and CacheStore.
 */
@SuppressLint("SimpleDateFormat")
public class CdsRequester {

    /**
     * Created eagerly when the class loads, and getInstance hands out this one object.
     * cachePatientBaseInfo and downloadSmallFile are static and need no instance.
     */
    private static CdsRequester instance = new CdsRequester();

    public static CdsRequester getInstance() {
        return instance;
    }

    /**
     * These two values are read from SessionCache once, when the class is first initialised. A
     * later login or session change is not reflected in them.
     */
    private static String appKey = SessionCache.getAppKey();
    private static int clientType = SessionCache.getClientType();
    /**
     * Passed as the first argument of every native query and download in this class.
     * CreateDataToken is the one native call here that does not take it.
     */
    private static int serviceId = 24567;


    /**
     * 调用接口获取患者的医嘱（APP_GET_OUTPATIENT_RECIPE 或 PROC_OR_GETZYORDERS）
     *
     * @param businessType 就诊类型
     * @param patientNo    查询条件
     */
    public CDSRequestResult getDoctorAdvice(int businessType, String patientNo, int scene) {

        // Resolves credentials for the scene, then calls the record query with a procedure chosen
        // by businessType: 1 selects APP_GET_OUTPATIENT_RECIPE and any other value selects
        // PROC_OR_GETZYORDERS. The reply is cut down to its response element and stored in
        // CacheStore under DOCTORADVICE. The XML itself is not placed on the returned result.
        DcmtkJni jni = new DcmtkJni();
        String strToken = "";
        String strTime = System.currentTimeMillis() + "";
        // The default 1.0 survives only when the scene is neither 0 nor 1. In that case strToken
        // also stays empty and no request is made.
        double version = 1.0;
        String strBusinessNo = "";

        // Scene 0 hashes "account;dataToken;" from the session; for example, account "a" with
        // token "t" hashes "a;t;". The business number joins org code and patient number with a
        // comma, for example "H01,P9".
        if (scene == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
            version = SessionCache.getCdsVersion();
        } else if (1 == scene) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
            version = ConsultationCache.getCdsVersion();
        }

        CDSRequestResult result = new CDSRequestResult();
        // With an empty token no native call runs, and the fresh result is returned without code
        // or success being set.
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            // Serves as an out parameter the native call writes its error code into. It stays 0 if
            // no call runs.
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                // Version routing: 2 or above uses the B variant, which also sends the session
                // user id and data account, and exactly 1.0 uses the older call. A value such as
                // 1.5 or 0 matches neither branch, so data stays empty and the result reports
                // failure.
                if (version >= 2) {
                    data = jni.GetMedicalRecordB(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(),
                            businessType + "", strBusinessNo, businessType == 1 ? "APP_GET_OUTPATIENT_RECIPE" : "PROC_OR_GETZYORDERS", patientNo, errCode);
                } else if (version == 1.0) {
                    data = jni.GetMedicalRecord(serviceId, strToken, strTime,
                            businessType + "", strBusinessNo, businessType == 1 ? "APP_GET_OUTPATIENT_RECIPE" : "PROC_OR_GETZYORDERS", patientNo, errCode);
                }

                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----DoctorAdviceBean耗时：" + time + "; errCode :" + CommonUtil.getErrorMessage(errCode[0]) + "");
            } catch (Exception e) {
                data = "";
            }
            // Each double quote becomes a backslash followed by a quote, so <r
            // a="1"><response>x</response> turns into <r a=\"1\"><response>x</response>. The quote
            // in the marker searched below is still present after this step, now preceded by a
            // backslash, so the search still matches.
            data = data.replaceAll("\"", "\\\\\"");
            boolean success = true;
            if (!data.equals("")) {
                // startIndex points at the quote just before "><response>", so adding 2 skips the
                // quote and the > and lands on <response>. endIndex plus 11, the length of
                // "</response>", keeps the closing tag. For the example above the slice is
                // <response>x</response>.
                int startIndex = data.indexOf("\"><response>");
                int endIndex = data.lastIndexOf("</response>");
                String xml = "";
                try {
                    // If either marker is absent, the -1 index turns the bounds into 1 and 10. A
                    // reply too short for those bounds throws, and xml becomes empty.
                    xml = data.substring(startIndex + 2, endIndex + 11);
                } catch (Exception e) {
                    xml = "";
                }

                // An empty xml left by a failed slice is still saved and success stays true. Only
                // an empty native reply counts as failure here.
                CacheStore.getInstance().saveData("DOCTORADVICE", xml, scene);
            } else {
                success = false;
            }
            result.setCode(errCode[0]);
            result.setRequestSuccess(success);
        }

        return result;
    }


    /**
     * 调用接口获取患者的LIS报告
     *
     * @param businessType
     * @param result
     */
    public CDSRequestResult getLisData(int businessType, String result, int scene) {

        // Follows the same steps as getDoctorAdvice. The differences are the procedure
        // (PROC_OR_OUT_GETLABDETAIL for businessType 1, PROC_OR_GETLABDETAIL otherwise), the cache
        // key LIS and the log label. The result parameter is the query condition passed straight
        // through to the native call.
        DcmtkJni jni = new DcmtkJni();
        String strToken = "";
        String strTime = System.currentTimeMillis() + "";
        double version = 1.0;
        String strBusinessNo = "";
        if (scene == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
            version = SessionCache.getCdsVersion();
        } else if (1 == scene) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
            version = ConsultationCache.getCdsVersion();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                // The same version rule applies: 2 or above uses the B call, exactly 1.0 the older
                // one, and anything else sends nothing and ends in failure.
                if (version >= 2) {
                    data = jni.GetMedicalRecordB(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(),
                            businessType + "", strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETLABDETAIL" : "PROC_OR_GETLABDETAIL", result, errCode);
                } else if (version == 1.0) {
                    data = jni.GetMedicalRecord(serviceId, strToken, strTime,
                            businessType + "", strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETLABDETAIL" : "PROC_OR_GETLABDETAIL", result, errCode);
                }
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----LisDataBean耗时：" + time + "; errCode :" + errCode[0]);
            } catch (Exception e) {
                data = "";
            }
            // Quotes are escaped before the marker search; the marker's own quote is still found
            // because only a backslash is inserted before it.
            data = data.replaceAll("\"", "\\\\\"");

            boolean success = true;
            if (!data.equals("")) {
                int startIndex = data.indexOf("\"><response>");
                int endIndex = data.lastIndexOf("</response>");
                String xml = "";
                try {
                    // Adding 2 skips the quote and > in front of <response>, and adding 11 keeps
                    // the full "</response>" closing tag.
                    xml = data.substring(startIndex + 2, endIndex + 11);
                } catch (Exception e) {
                    xml = "";
                }
                // Saved under LIS for the scene even when the slice came out empty.
                CacheStore.getInstance().saveData("LIS", xml, scene);
            } else {
                success = false;
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setRequestSuccess(success);
        }
        return cdsRequestResult;
    }

    /**
     * 调用接口获取患者的基本信息
     *
     * @param businessType
     * @param result
     */
    public CDSRequestResult getPatientInfo(int businessType, String result, int scene) {

        // Procedures are PROC_OR_OUT_GETPATIENTINFO for businessType 1 and PROC_OR_GETPATIENTINFO
        // otherwise, and the slice is cached under PATIENTINFO. The result object is built after
        // the call, so its code and success are set whether or not a token was found.
        DcmtkJni jni = new DcmtkJni();
        String strToken = "";
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        if (scene == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else if (1 == scene) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }

        // Unlike the sibling queries, there is no empty-token check here. An empty token still
        // sends the call. The version always comes from the session, even
        // for scene 1.
        boolean success = true;
        String data = "";
        int[] errCode = new int[1];
        try {
            long start = System.currentTimeMillis();
            // The session version is read separately for each branch. A value between 1 and 2, or
            // below 1, makes neither call, leaves data empty and reports failure.
            if (SessionCache.getCdsVersion() >= 2) {
                data = jni.GetMedicalRecordB(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(),
                        businessType + "", strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETPATIENTINFO" : "PROC_OR_GETPATIENTINFO", result, errCode);
            } else if (SessionCache.getCdsVersion() == 1) {
                data = jni.GetMedicalRecord(serviceId, strToken, strTime,
                        businessType + "", strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETPATIENTINFO" : "PROC_OR_GETPATIENTINFO", result, errCode);
            }

            String time = System.currentTimeMillis() - start + "";
            Logger.logInfo("调用CDR----PatientInfoBean耗时：" + time + "; errCode :" + errCode[0]);
        } catch (Exception e) {
            data = "";
        }
        // Escaping comes before the search, as in the other record queries, so the marker's quote
        // keeps its place.
        data = data.replaceAll("\"", "\\\\\"");
        if (!data.equals("")) {
            int startIndex = data.indexOf("\"><response>");
            int endIndex = data.lastIndexOf("</response>");
            String xml = "";
            try {
                xml = data.substring(startIndex + 2, endIndex + 11);
            } catch (Exception e) {
                xml = "";
            }
            // Uses the same 2 and 11 offsets as the other record queries; an empty slice is still
            // stored.
            CacheStore.getInstance().saveData("PATIENTINFO", xml, scene);
        } else {
            success = false;
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;
    }

    /**
     * 获取电子病历文件列表
     * @param term 查询条件
     * @param scene 场景
     */
    public CDSRequestResult getEmrList(String term, int scene) {
        // Passing 2 as showBySubMission means the PROC_OR_ER_EMR suffix is not appended on this
        // path.
        return queryEmrList(2, term, scene);
    }

    /**
     * 获取电子病历列表函数
     *
     * @return 返回病历列表对象
     */
    public CDSRequestResult queryEmrList(int showBySubMission, String term, int scene) {
        // The reply is used as returned, with no quote escaping or response slicing. It is cached
        // under EMRLIST for the scene and also placed on the result as data.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        String strToken = "";
        if (scene == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else if (1 == scene) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();

                if (showBySubMission == 1) {  // showBySubMission 为 1 时追加 PROC_OR_ER_EMR
                    // Appends a third comma field, so "H01,P9" becomes "H01,P9,PROC_OR_ER_EMR".
                    strBusinessNo = strBusinessNo + "," + "PROC_OR_ER_EMR";
                }
                // GetEmrList always sends the session user id and data account; no CDS version is
                // read on this path.
                data = jni.GetEmrList(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(), strBusinessNo, errCode);
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----getNewEMRListBean耗时：" + time + "; errCode :" + CommonUtil.getErrorMessage(errCode[0]) + "");
            } catch (Exception e) {
                data = "";
            }

            boolean success = true;
            // Success depends only on a non-empty reply. errCode is copied to the result but not
            // checked.
            if (!data.equals("")) {
                CacheStore.getInstance().saveData("EMRLIST", data, scene);
            } else {
                success = false;
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setRequestSuccess(success);
            cdsRequestResult.setData(data);
        }
        return cdsRequestResult;
    }

    /**
     * 获取电子病历内容函数
     *
     * @return 返回病历内容对象
     */
    public CDSRequestResult getEmrContent(String term, int scene) {
        // Fetches one record's content for the given term and returns it on the result without
        // caching it. The native call gets the session data account but not the user id.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strToken = "";
        String strBusinessNo = "";
        if (scene == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else if (1 == scene) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                data = jni.GetEmrContent(serviceId, strToken, strTime, SessionCache.getDataAccount(), strBusinessNo, term, errCode);
                String time = System.currentTimeMillis() - start + "";

                Logger.logInfo("调用CDR----EmrBean耗时：" + time + "; errCode :" + errCode[0]);
            } catch (Exception e) {
                data = "";
            }
            boolean success = true;
            if (!data.equals("")) {
                try {
                    // XmlUtil.parseEmrContent turns the raw reply into the content text that
                    // replaces data.
                    String xml = XmlUtil.parseEmrContent(data);
                    data = xml;
                } catch (Exception e) {
                    data = "";
                }
            } else {
                success = false;
            }
            // Only non-empty text is trimmed, so the empty string from a failed call or parse
            // passes through unchanged.
            if (!CommonUtil.isEmpty(data)) {
                data = data.trim();
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setRequestSuccess(success);
            cdsRequestResult.setData(data);
        }
        return cdsRequestResult;
    }

    /**
     * 获取电子病历内容函数
     *
     * @param businessType 业务类型
     * @param result       内容查询条件
     * @return 返回请求结果，数据为电子病历内容
     */
    public CDSRequestResult getAllEmr(int businessType, String result, int scene) {

        // Uses the fixed procedure proc_emr_get_all whatever businessType is; businessType is
        // still sent as text. Unlike the order, lab and exam queries, the reply is not
        // quote-escaped before slicing.
        DcmtkJni jni = new DcmtkJni();
        String strToken = "";
        String strTime = System.currentTimeMillis() + "";
        double version = 1.0;
        String strBusinessNo = "";
        if (scene == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
            version = SessionCache.getCdsVersion();
        } else if (1 == scene) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
            version = ConsultationCache.getCdsVersion();
        }
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {
            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                if (version >= 2) {
                    data = jni.GetMedicalRecordB(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(),
                            businessType + "", strBusinessNo, "proc_emr_get_all", result, errCode);
                } else if (version == 1.0) {
                    data = jni.GetMedicalRecord(serviceId, strToken, strTime,
                            businessType + "", strBusinessNo, "proc_emr_get_all", result, errCode);
                }
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----EmrBean耗时：" + time + "; errCode :" + errCode[0]);
            } catch (Exception e) {
                data = "";
            }
            boolean success = true;
            if (!data.equals("")) {
                int startIndex = data.indexOf("\"><response>");
                int endIndex = data.lastIndexOf("</response>");
                String xml = "";
                try {
                    // The marker still starts with a bare quote, so adding 2 lands on <response>
                    // and adding 11 keeps the closing tag.
                    xml = data.substring(startIndex + 2, endIndex + 11);
                } catch (Exception e) {
                    xml = "";
                }
                // The sliced response is both cached under EMR and returned as data. A failed
                // slice therefore yields empty data while success stays true.
                data = xml;
                CacheStore.getInstance().saveData("EMR", xml, scene);
            } else {
                success = false;
            }

            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setRequestSuccess(success);
            cdsRequestResult.setData(data);
        }
        return cdsRequestResult;
    }

    //获取 PACS 影像的详细信息函数
    public CDSRequestResult getPacsReport(int businessType, String term, int scene) {
        // Uses PROC_OR_OUT_GETEHRCOMMEXAM for businessType 1 and PROC_OR_GETEHRCOMMEXAM otherwise,
        // and caches the slice under PACSREPORT. As in getDoctorAdvice, the XML is stored in
        // CacheStore rather than placed on the result.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        double version = 1.0;
        String strToken = "";
        if (scene == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
            version = SessionCache.getCdsVersion();
        } else if (1 == scene) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
            version = ConsultationCache.getCdsVersion();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                if (version >= 2) {
                    data = jni.GetMedicalRecordB(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(),
                            businessType + "", strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETEHRCOMMEXAM" : "PROC_OR_GETEHRCOMMEXAM", term, errCode);
                } else if (version == 1.0) {
                    data = jni.GetMedicalRecord(serviceId, strToken, strTime,
                            businessType + "", strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETEHRCOMMEXAM" : "PROC_OR_GETEHRCOMMEXAM", term, errCode);
                }
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----PACSDetailedBean耗时：" + time + "; errCode :" + CommonUtil.getErrorMessage(errCode[0]) + "");
            } catch (Exception e) {
                data = "";
            }
            // Escaping must precede the marker search; the inserted backslashes leave the marker's
            // quote in place.
            data = data.replaceAll("\"", "\\\\\"");
            boolean success = true;
            if (!data.equals("")) {
                int startIndex = data.indexOf("\"><response>");
                int endIndex = data.lastIndexOf("</response>");
                String xml = "";
                try {
                    xml = data.substring(startIndex + 2, endIndex + 11);
                } catch (Exception e) {
                    xml = "";
                }
                // Saved for the scene even when slicing failed and xml is empty.
                CacheStore.getInstance().saveData("PACSREPORT", xml, scene);
            } else {
                success = false;
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setRequestSuccess(success);
        }
        return cdsRequestResult;
    }

    /**
     * 缓存患者的基础信息
     */
    public static void cachePatientBaseInfo(String patientId, int scene) {
        // Uses the session user id as the token, not an md5 hash. Nothing is returned, so the
        // outcome is visible only through the BASEINFO entry in CacheStore and the log.
        DcmtkJni jni = new DcmtkJni();
        String token = SessionCache.getUserId();
        String time = System.currentTimeMillis() + "";
        int[] errcode = new int[1];
        String content = "";
        try {
            long start = System.currentTimeMillis();
            content = jni.GetPatientInfo(serviceId, token, time, patientId, errcode);
            String t = (System.currentTimeMillis() - start) + "";
            Logger.logInfo("调用CDR----Patients耗时：" + t + "; errCode :" + CommonUtil.getErrorMessage(errcode[0]) + "");
        } catch (Exception e) {
            // The exception is logged; content stays empty and the save below is skipped.
            Logger.logException(e);
        }

        // Both conditions must hold: a zero native code and non-empty content. Otherwise saveData
        // is not called.
        if (errcode[0] == 0 && !CommonUtil.isEmpty(content)) {
            CacheStore.getInstance().saveData("BASEINFO", content, scene);
        }
    }

    /**
     * 下载小文件
     *
     * @param bizNo
     * @param pathname
     * @return 返回errCode
     */
    public static int downloadSmallFile(String bizNo, String pathname, int businessType, String apiName) {
        // There is no try block, so an exception from the native layer reaches the caller. The
        // return value is the native error code, unchanged, and the token is the session user id.
        DcmtkJni jni = new DcmtkJni();
        String sToken = SessionCache.getUserId();
        String strTime = System.currentTimeMillis() + "";
        int errCode = jni.DownLoadSmallFile(serviceId, sToken, strTime, bizNo, pathname, businessType, apiName);
        return errCode;
    }


    /////////////////////////////////会诊接口/////////////////////////////////////////////////

    /**
     * 创建数据令牌
     *
     * @param businessType
     * @param token
     * @param key
     * @param validTime    为空时有效期一个月，否则为在当前时间上增加的有效时长
     * @return
     */
    public CDSRequestResult createDataToken(int businessType, String token, String key, String bizNo, String validTime) {

        // Computes an expiry timestamp and picks a key and business number, each with a session
        // fallback. It then calls CreateDataToken and retries once on selected error codes.
        DcmtkJni jni = new DcmtkJni();
        String time = System.currentTimeMillis() + "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String token1 = "";
        String token2 = "";
        // An empty validTime means now plus one calendar month, in epoch milliseconds; Calendar
        // clamps day 31 to the last day of a shorter month. Otherwise validTime is an offset in
        // milliseconds, so "3600000" gives now plus 3600000.
        if (CommonUtil.isEmpty(validTime)) {
            calendar.add(Calendar.MONTH, 1);
            validTime = calendar.getTimeInMillis() + "";
        } else {
            // Long.parseLong runs outside the try block, so a non-numeric validTime throws
            // NumberFormatException to the caller.
            long t = Long.parseLong(validTime);
            t = calendar.getTimeInMillis() + t;
            validTime = t + "";
            Logger.logInfo("lValidTime:" + validTime);
        }
        // A non-empty key is used as the token exactly as given. Only an empty key falls back to
        // the md5 of the session "account;dataToken;".
        if (CommonUtil.isEmpty(key)) {
            token1 = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
        } else {
            token1 = key;
        }
        // A non-empty bizNo replaces the focused patient's "org,patientNo" pair.
        if (CommonUtil.isEmpty(bizNo)) {
            token2 = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else {
            token2 = bizNo;
        }

        int[] errCode = new int[1];
        String result = "";
        try {
            Logger.logInfo("strTime：" + time + "\tbusinessType：" + businessType + "\tstrBusinessNo：" + token2 + "\tlValidTime：" + validTime);

            // The caller's token argument fills the last slot of CreateDataToken, where
            // createShareRecordToken passes an empty api name.
            result = jni.CreateDataToken(token1, time, businessType + "", token2, validTime, token, errCode);
            // Codes 4, 6 or 7 trigger exactly one retry with identical arguments, including the
            // same timestamp. The second call's code overwrites the first.
            if (4 == errCode[0] || 6 == errCode[0] || 7 == errCode[0]) {
                result = jni.CreateDataToken(token1, time, businessType + "", token2, validTime, token, errCode);
            }
        } catch (Exception e) {
            Logger.logException(e);
            result = "";
        }

        Logger.logInfo("result = " + result + ":" + errCode[0]);
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        cdsRequestResult.setCode(errCode[0]);
        // Success reflects only whether token text came back; errCode is reported but not
        // consulted.
        cdsRequestResult.setRequestSuccess(CommonUtil.isEmpty(result) ? false : true);
        cdsRequestResult.setData(result);
        return cdsRequestResult;
    }

    /**
     * 根据参数获取指定病历信息
     *
     * @param json
     * @return
     */
    public CDSRequestResult getSpecifyMedicalRecord(String json) {
        // Always uses the session credentials and the focused patient, with no scene choice. The
        // json argument is sent to the native call as given.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
        String strBizNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {
            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                // Sends the session user id but no data account, unlike the list queries.
                data = jni.GetSpecifyMedicalRecord(serviceId, strToken, strTime, SessionCache.getUserId(), strBizNo, json, errCode);
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----GetSpecifyMedicalRecord耗时：" + time + "; errCode :" + errCode[0]);
            } catch (Exception e) {
                data = "";
            }
            if (!CommonUtil.isEmpty(data)) {
                // Non-empty replies are unescaped and then trimmed. Success follows errCode alone,
                // so a non-zero code reports failure even when data came back.
                data = CommonUtil.unescapeHtml(data);
                data = data.trim();
            }
            boolean success = errCode[0] == 0;
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setRequestSuccess(success);
            cdsRequestResult.setData(data);
        }
        return cdsRequestResult;
    }

    /**
     * 生成数据查看地址令牌
     *
     * @param selectedHospital
     * @param selectedPatient
     * @param period 有效时长
     * @return
     */
    public CDSRequestResult createShareRecordToken(NewHospitalBean selectedHospital, PatientBean selectedPatient, long period) {
        // Returns null, not a result object, when either bean is missing, so callers must check
        // for null before reading the result.
        CDSRequestResult result = null;
        if (selectedHospital == null || selectedPatient == null) {
            Logger.logInfo("createShareRecordDataToken ---- hospital == null || patient == null");
            return result;
        }

        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strToken = "";
        String sDataToken = "";
        // The business type is fixed at 2 and the api name is left empty. Expiry is now plus
        // period, so a period of 3600000 ends one hour after the request.
        int businessType = 2;
        long lValidTime = System.currentTimeMillis() + period;

        // The hospital must carry a user data account. Its account and token are hashed in the
        // same "account;token;" form as the session credentials.
        NewHospitalBean.UserDataAccountBean dataAccount = selectedHospital.getUserDataAccount();
        strToken = dataAccount.getDataAccount() + ";" + dataAccount.getDataToken() + ";";
        strToken = CommonUtil.md5(strToken);

        String sno = selectedPatient.getPatientSno();
        // The patient's sno is preferred, and an empty sno falls back to patientNo. For example,
        // an empty sno with patientNo "P9" and org "H01" gives "H01,P9".
        String strSno = CommonUtil.isEmpty(sno) ? selectedPatient.getPatientNo() : sno;
        String strBizNo = selectedHospital.getOrgCode() + "," + strSno;

        String apiname = "";
        String sValidTime = "" + lValidTime;
        int[] errCode = new int[1];
        String response = "";
        try {
            sDataToken = jni.CreateDataToken(strToken, strTime, businessType + "", strBizNo, sValidTime, apiname, errCode);
            // Uses the same single retry on codes 4, 6 or 7 as createDataToken, with the same
            // arguments and timestamp.
            if (4 == errCode[0] || 6 == errCode[0] || 7 == errCode[0]) {
                sDataToken = jni.CreateDataToken(strToken, strTime, businessType + "", strBizNo, sValidTime, apiname, errCode);
            }
            response = sDataToken;
        } catch (Exception e) {
            response = "";
        }
        Logger.logInfo("result = " + response + ":" + CommonUtil.getErrorMessage(errCode[0]));
        result = new CDSRequestResult();
        result.setCode(errCode[0]);
        // Success depends only on non-empty token text, not on errCode.
        result.setRequestSuccess(CommonUtil.isEmpty(response) ? false : true);
        result.setData(response);
        return result;
    }

    /**
     * 获取实验室报告列表的XML数据
     *
     * @param businessType
     */
    public CDSRequestResult getLabListDefault(int businessType) {
        // A patientType of 2 means getLabList adds no PROC_OR_OUT_GETLABDETAIL suffix.
        return getLabList(businessType, 2);
    }

    /**
     * 获取实验室报告列表的XML数据
     *
     * @param businessType
     */
    public CDSRequestResult getLabList(int businessType, int patientType) {

        // Here businessType selects the credentials: 0 means session and focused patient, and 1
        // means consultation. Any other value leaves the token empty and returns the bare result.
        // The same value is passed as the scene when caching.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        String strToken = "";
        if (businessType == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else if (1 == businessType) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                if (patientType != 2) {
                    // Any patientType other than 2 appends PROC_OR_OUT_GETLABDETAIL as a third
                    // comma field.
                    strBusinessNo = strBusinessNo + "," + "PROC_OR_OUT_GETLABDETAIL";
                }
                data = jni.GetLabList(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(), strBusinessNo, errCode);
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----LisDataBean耗时：" + time + "; errCode :" + CommonUtil.getErrorMessage(errCode[0]) + "");
            } catch (Exception e) {
                data = "";
            }
            boolean success = true;
            // Success needs a zero code as well as a non-empty reply, and only then is the reply
            // cached under EXAMINELIST. The data is placed on the result either way.
            if (errCode[0] == 0 && !CommonUtil.isEmpty(data)) {
                CacheStore.getInstance().saveData("EXAMINELIST", data, businessType);
            } else {
                success = false;
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setData(data);
            cdsRequestResult.setRequestSuccess(success);
        }
        return cdsRequestResult;
    }

    /**
     * 获取实验室报告详情列表的XML数据
     *
     * @param businessType
     */
    public CDSRequestResult getLabContent(String id, String conditionType, int businessType) {
        // Fetches report details for id under conditionType and returns them without caching. The
        // native call gets the session data account but not the user id.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        String strToken = "";
        if (businessType == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else if (1 == businessType) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                data = jni.GetLabContent(serviceId, strToken, strTime, SessionCache.getDataAccount(), strBusinessNo, id, conditionType, errCode);
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR----getExamineDetailData 耗时：" + time + "; errCode :" + errCode[0]);
            } catch (Exception e) {
                data = "";
            }
            boolean success = true;
            // Failure means a non-zero native code or an empty reply.
            if (errCode[0] != 0 || CommonUtil.isEmpty(data)) {
                success = false;
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setData(data);
            cdsRequestResult.setRequestSuccess(success);
        }
        return cdsRequestResult;
    }

    /**
     * 获取实验室检查项目详情信息
     *
     * @param itemId
     * @param businessType
     */
    public CDSRequestResult getLabGraph(String itemId, int businessType) {

        // An empty itemId returns null before any cache lookup or native call, so callers must
        // check for null.
        if (CommonUtil.isEmpty(itemId)) {
            return null;
        }

        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        String strToken = "";
        if (businessType == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else if (1 == businessType) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                // Sends the session data account and the item id, without the user id. The result
                // is not cached.
                data = jni.GetLabGraph(serviceId, strToken, strTime, SessionCache.getDataAccount(), strBusinessNo, itemId, errCode);
                String time = System.currentTimeMillis() - start + "";

                Logger.logInfo("调用CDR----getExamineDetailData 耗时：" + time + "; errCode :" + errCode[0]);
            } catch (Exception e) {
                data = "";
            }
            boolean success = true;
            // Failure means a non-zero code or an empty reply; the data is still placed on the
            // result.
            if (errCode[0] != 0 || CommonUtil.isEmpty(data)) {
                success = false;
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setData(data);
            cdsRequestResult.setRequestSuccess(success);
        }
        return cdsRequestResult;
    }

    /**
     * 获取病历文件列表函数
     */
    public CDSRequestResult getPatientMedicalFiles(int businessType) {

        // The file list goes back on the result and is not cached. The native call gets both the
        // session user id and the data account.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        String strToken = "";
        if (businessType == 0) {
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
        } else if (1 == businessType) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {
            String data = "";
            int[] errCode = new int[1];
            try {
                long start = System.currentTimeMillis();
                data = jni.GetPatientMedicalFileList(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(), strBusinessNo, errCode);
                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR ---- getPatientMedicalFileList 耗时：" + time + "; errCode :" + errCode[0]);
            } catch (Exception e) {
                data = "";
            }
            boolean success = true;
            // Failure means a non-zero native code or an empty reply.
            if (errCode[0] != 0 || CommonUtil.isEmpty(data)) {
                success = false;
            }
            cdsRequestResult.setCode(errCode[0]);
            cdsRequestResult.setData(data);
            cdsRequestResult.setRequestSuccess(success);
        }
        return cdsRequestResult;
    }

    /**
     * 下载病历文件
     *
     * @param businessType
     * @param id
     * @param savePath
     * @return
     */
    public CDSRequestResult downloadPatientMedicalFile(int businessType, String id, String savePath) {
        // The native call returns the error code directly instead of filling an array, and
        // savePath is passed through as given.
        DcmtkJni jni = new DcmtkJni();
        String strTime = System.currentTimeMillis() + "";
        String strBusinessNo = "";
        String strToken = "";
        if (businessType == 0) {
            strToken = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
            strBusinessNo = FocusPatientCache.getOrgCode() + "," + FocusPatientCache.getPatientNo();
        } else if (1 == businessType) {
            strBusinessNo = ConsultationCache.getOrgCode() + "," + ConsultationCache.getPatientNo();
            strToken = ConsultationCache.getToken();
        }
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (!CommonUtil.isEmpty(strToken)) {

            int errCode = 0;
            try {
                long start = System.currentTimeMillis();
                errCode = jni.DownLoadPatientMedicalFile(serviceId, strToken, strTime, SessionCache.getUserId(), SessionCache.getDataAccount(), strBusinessNo, id, savePath);

                String time = System.currentTimeMillis() - start + "";
                Logger.logInfo("调用CDR ---- downLoadPatientMedicalFile 耗时：" + time + "; errCode :" + errCode);
            } catch (Exception e) {
                // An exception maps to code -1 so the result reports failure.
                errCode = -1;
            }
            // The code is also placed on the result as text, for example "0" or "-1". Success is
            // true only for 0.
            String  code = errCode+"";
            boolean success = true;
            if (errCode != 0 || CommonUtil.isEmpty(code)) {
                success = false;
            }
            cdsRequestResult.setCode(errCode);
            cdsRequestResult.setData(code);
            cdsRequestResult.setRequestSuccess(success);
        }
        return cdsRequestResult;
    }

    /**
     * 获取医生 NDC 地址
     *
     * @param bizNo
     */
    public String getDoctorNdcUrl(String bizNo) {
        // Always uses session credentials and has no try block, so a native exception reaches the
        // caller.
        DcmtkJni jni = new DcmtkJni();
        String token = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
        String strTime = System.currentTimeMillis() + "";
        String result = "";
        int[] errCode = new int[1];
        result = jni.GetDoctorNDCUrl(serviceId, token, strTime, SessionCache.getDataAccount(), bizNo, errCode);
        // An empty reply, as judged by CommonUtil.isEmpty, is reset to "" and its error code
        // logged. The value passed to XmlUtil.parseUrl is then "" rather than the raw reply.
        if (CommonUtil.isEmpty(result)) {
            result = "";
            Logger.logInfo("StringUtil.StringisEmpty(result) errCode = " + errCode[0]);
        }
        Logger.logInfo("result" + result);
        return XmlUtil.parseUrl(result);
    }

}
