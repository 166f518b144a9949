package com.elviro.annetconsultation.jni;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native methods of DcmtkJni (the native library "dicom", DICOM decoding and the
 * hospital data link, can't be had). The hospital data link answers from a small stand-in
 * hospital held here: data accounts, departments, patients, their records, and the order
 * dictionaries; followed/marked patients, saved orders and changed passwords are kept. Requests
 * are signed as the app signs them, md5(account;md5(password);), or carry a data token made by
 * CreateDataToken; answers are built from the request and that data.
 * The PC link delivers to a PC program's window that a test opens (openPcWindow), else answers
 * unreachable; the same-screen relay keeps the room entered and the tasks sent to it. The slide
 * server (NDPI) serves a placeholder slide, stubs/native/slide.png. The image service serves
 * each exam's generated images, also as plain uncompressed DICOM files (the subset that a U disk
 * holds too), which it writes and reads here, on the phone and on a U disk. Other file downloads,
 * but for an operation's anesthesia record and a patient's PDF documents (pages drawn by the
 * served PDFBox), are not rebuilt: they answer as a hospital server that can't be reached (code 4)
 * or that holds no such record (code 49).
 * Registered in robolectric.properties: shadows=com.elviro.annetconsultation.jni.ShadowDcmtkJni
 */
@Implements(DcmtkJni.class)
public class ShadowDcmtkJni {
    private static final int OK = 0;
    private static final int NOT_REACHABLE = 4;
    private static final int NO_RECORD = 49;
    private static final int WRONG_ACCOUNT = 55;
    private static final int WRONG_OLD_PASSWORD = 5;

    /** account, password, name, gender, dept code, role, good at */
    private static final String[][] ACCOUNTS = {
            {"zhangming", "123456", "张明", "男", "0101", "主治医师", "高血压、冠心病"},
            {"lihua", "654321", "李华", "女", "0102", "副主任医师", "腹腔镜手术"},
            {"wangqiang", "111111", "王强", "男", "0102", "住院医师", "普外科常见病"},
    };
    /** code, name, beds */
    private static final String[][] DEPTS = {
            {"0101", "内科一病区", "30"},
            {"0102", "外科一病区", "24"},
    };
    /** patient no, serial no, name, gender, birthday, dept, bed, admitted, id no, doctor, source (0 in hospital, 1 outpatient, 2 discharged), phone */
    private static final String[][] PATIENTS = {
            {"ZY1001", "S1001", "王建国", "男", "1956-03-12", "0101", "3", "2026-12-01", "110101195603120011", "zhangming", "0", "13800000001"},
            {"ZY1002", "S1002", "赵秀英", "女", "1962-08-25", "0101", "7", "2026-12-05", "110101196208250022", "zhangming", "0", "13800000002"},
            {"ZY1003", "S1003", "孙立伟", "男", "1978-11-02", "0101", "12", "2026-12-09", "110101197811020033", "zhangming", "0", "13800000003"},
            {"ZY2001", "S2001", "周丽", "女", "1985-01-17", "0102", "2", "2026-12-03", "110101198501170044", "lihua", "0", "13800000004"},
            {"ZY2002", "S2002", "吴海", "男", "1990-06-30", "0102", "9", "2026-12-10", "110101199006300055", "lihua", "0", "13800000005"},
            {"MZ3001", "S3001", "郑小红", "女", "2001-04-08", "0101", "", "2026-12-12", "110101200104080066", "zhangming", "1", "13800000006"},
            {"ZY0901", "S0901", "冯大明", "男", "1949-09-09", "0102", "", "2026-11-02", "110101194909090077", "lihua", "2", "13800000007"},
    };

    /** drug code, name, specs, dose unit, base dose, pack unit, pack quantity, price, drug type, grade */
    private static final String[][] DRUGS = {
            {"D001", "阿司匹林肠溶片", "100mg*30片", "mg", "100", "盒", "30", "15.80", "西药", "甲"},
            {"D002", "硝苯地平控释片", "30mg*7片", "mg", "30", "盒", "7", "32.50", "西药", "乙"},
            {"D003", "0.9%氯化钠注射液", "250ml", "ml", "250", "袋", "1", "4.20", "西药", "甲"},
            {"D004", "复方丹参滴丸", "27mg*180丸", "丸", "10", "瓶", "180", "28.00", "中成药", "乙"},
            {"D005", "注射用青霉素钠", "80万U", "万U", "80", "支", "1", "0.62", "西药", "甲"},
    };
    /** drug store, drug codes it keeps */
    private static final String[][] DRUG_STORES = {
            {"住院西药房", "D001 D002 D003"},
            {"中药房", "D004"},
            {"门诊药房", "D001 D004 D005"},
    };
    /** order class, valid, drug, order flags it is for (1 long-term, 2 temporary) */
    private static final String[][] ORDER_CLASSES = {
            {"西药", "1", "1", "12"}, {"中成药", "1", "1", "12"}, {"检验", "1", "0", "2"}, {"检查", "1", "0", "2"},
            {"护理", "1", "0", "1"}, {"描述医嘱", "1", "0", "12"},
    };
    /** order type, order flags it is for (1 long-term, 2 temporary) */
    private static final String[][] ORDER_TYPES = {
            {"普通", "12"}, {"自备药", "12"}, {"长期备用", "1"}, {"出院带药", "2"}, {"术中用药", "2"},
    };
    /** frequency code, name, tab (day / week / other) */
    private static final String[][] FREQUENCIES = {
            {"qd", "每日一次", "day"}, {"bid", "每日两次", "day"}, {"tid", "每日三次", "day"}, {"qn", "每晚一次", "day"},
            {"qw", "每周一次", "week"}, {"biw", "每周两次", "week"}, {"prn", "必要时", "other"}, {"st", "立即", "other"},
    };
    private static final String[] EMR_NAMES = {"入院记录", "首次病程记录"};
    /** lab, item code, item name, unit, reference low, reference high */
    private static final String[][] LAB_ITEMS = {
            {"血常规", "WBC", "白细胞计数", "10^9/L", "3.5", "9.5"},
            {"血常规", "HGB", "血红蛋白", "g/L", "130", "175"},
            {"肝肾功能", "ALT", "丙氨酸氨基转移酶", "U/L", "9", "50"},
            {"肝肾功能", "CREA", "肌酐", "umol/L", "57", "111"},
    };
    private static final int LAB_DAYS = 3;
    private static final int IMAGES = 3;
    private static final int IMAGE_SIZE = 64;
    /** patient no, operation, days after admission, start time, room, table, assistant, anesthesia, anesthetist */
    private static final String[][] OPERATIONS = {
            {"ZY2001", "腹腔镜胆囊切除术", "2", "08:30", "3", "1", "王强", "全身麻醉", "陈静"},
            {"ZY2002", "腹腔镜阑尾切除术", "1", "13:00", "3", "2", "王强", "腰硬联合麻醉", "陈静"},
            {"ZY1003", "冠状动脉造影术", "3", "10:00", "导管室", "1", "刘洋", "局部麻醉", "孙敏"},
    };
    /** dept code, order class (1 temporary, 2 long-term), drug, once dose, usage, frequency */
    private static final String[][] WARD_ORDERS = {
            {"0101", "2", "阿司匹林肠溶片", "100mg", "口服", "qd"},
            {"0101", "2", "硝苯地平控释片", "30mg", "口服", "qd"},
            {"0101", "1", "胸部CT平扫", "", "", ""},
            {"0102", "1", "0.9%氯化钠注射液", "250ml", "静脉滴注", "bid"},
            {"0102", "2", "一级护理", "", "", ""},
    };
    /** modality, part, exam, findings; by department in DEPTS order */
    private static final String[][] EXAMS = {
            {"CT", "胸部", "胸部CT平扫", "双肺纹理清晰，未见明确实质性病变。"},
            {"MR", "腹部", "上腹部MR平扫", "肝胆胰脾形态信号未见明显异常。"},
    };
    /** Exams whose series plays (cine), a patient's second exam "patient no-E2": patient no, modality, part, exam, findings, images */
    private static final String[][] CINE_EXAMS = {
            {"ZY1001", "US", "心脏", "心脏彩超", "左心室壁运动协调，各瓣膜启闭未见明显异常。", "6"},
    };
    private static final String[] USAGES = {"口服", "静脉滴注", "皮下注射", "肌内注射", "雾化吸入"};
    /**
     * out-patient recipes: patient no, recipe no, drug code, dose once, usage, frequency code, days, recipe type,
     * skin test (empty when none), limit flag (2 limited), urgent flag (2 urgent)
     */
    private static final String[][] RECIPES = {
            {"MZ3001", "R3001", "D001", "100", "口服", "qd", "7", "西药", "", "1", "1"},
            {"MZ3001", "R3001", "D004", "10", "口服", "tid", "7", "中成药", "", "2", "1"},
            {"MZ3001", "R3001", "D005", "80", "肌内注射", "bid", "3", "西药", "青霉素皮试", "1", "2"},
    };

    private static final Map<String, String> passwords = new HashMap<>();
    /** patient no -> orders saved for the patient */
    private static final Map<String, JsonArray> orders = new HashMap<>();
    private static final Set<String> concerned = new HashSet<>();
    private static final Set<String> marked = new HashSet<>();
    /** data token -> {account, business no, valid until} */
    private static final Map<String, String[]> dataTokens = new HashMap<>();

    static {
        for (String[] account : ACCOUNTS) {
            passwords.put(account[0], account[1]);
        }
    }

    @Implementation
    protected int CheckPasswordSafetyLevel(String password) {
        if (password == null || password.length() < 6) {
            return 0;
        }
        int kinds = 0;
        for (String pattern : new String[]{".*[0-9].*", ".*[a-z].*", ".*[A-Z].*", ".*[^0-9a-zA-Z].*"}) {
            kinds += password.matches(pattern) ? 1 : 0;
        }
        return kinds <= 1 ? 0 : kinds == 2 ? 1 : 2;
    }

    @Implementation
    protected String VerifyDataTokenC(int serviceId, String cdsIp, int cdsPort, String sign, String timeStamp,
                                      String userId, String dataAccount, Boolean isThird, int[] errorCode) {
        return verify(sign, dataAccount, null, errorCode);
    }

    @Implementation
    protected String VerifyDataTokenD(int serviceId, String cdsIp, int cdsPort, String sign, String timeStamp,
                                      String userId, String dataAccount, String dataPassword, Boolean isThird,
                                      int[] errorCode) {
        return verify(sign, dataAccount, dataPassword, errorCode);
    }

    @Implementation
    protected int ModifyUserPassword(String cdsIp, int cdsPort, String signature, String unixTime,
                                     String userName, String pwd, String newPasswordMd5) {
        return changePassword(signature, userName, newPasswordMd5);
    }

    @Implementation
    protected int ModifyUserPasswordA(String cdsIp, int cdsPort, String signature, String unixTime, String userId,
                                      String userName, String pwd, String newPasswordMd5) {
        return changePassword(signature, userName, newPasswordMd5);
    }

    @Implementation
    protected String CreateDataToken(String token, String time, String businessType, String bizNo,
                                     String validTime, String apiName, int[] errCode) {
        String account = accountBySignature(token);
        if (account == null) {
            errCode[0] = WRONG_ACCOUNT;
            return "";
        }
        String dataToken = md5(token + ";" + bizNo + ";" + validTime + ";" + time);
        dataTokens.put(dataToken, new String[]{account, bizNo, validTime});
        errCode[0] = OK;
        return dataToken;
    }

    @Implementation
    protected String GetDeptInfo(int serviceId, String token, String timestamp, String dataAccount, String orgCode,
                                 int[] errorCode) {
        return deptInfo(token, dataAccount, true, errorCode);
    }

    @Implementation
    protected String GetDeptInfoB(int serviceId, String token, String timestamp, String userId, String dataAccount,
                                  String orgCode, int[] errorCode) {
        return deptInfo(token, dataAccount, true, errorCode);
    }

    @Implementation
    protected String GetPatientList(int serviceId, String token, String timestamp, String orgCode,
                                    String dataAccount, String deptCode, int deptType, int[] errorCode) {
        return patientList(token, dataAccount, deptCode, deptType, errorCode);
    }

    @Implementation
    protected String GetPatientListB(int serviceId, String token, String timestamp, String orgCode, String userId,
                                     String dataAccount, String deptCode, int deptType, int[] errorCode) {
        return patientList(token, dataAccount, deptCode, deptType, errorCode);
    }

    /**
     * condition is "NAME:part of a name" or just the part of a name.
     */
    @Implementation
    protected String SearchInPatient(int serviceId, String token, String time, String dataAccount,
                                     String condition, int[] errorCode) {
        String account = accountBySignature(token);
        if (account == null) {
            errorCode[0] = WRONG_ACCOUNT;
            return "";
        }
        String name = condition.startsWith("NAME:") ? condition.substring(5) : condition;
        StringBuilder xml = new StringBuilder("<root>");
        for (String[] patient : PATIENTS) {
            if ("0".equals(patient[10]) && !name.isEmpty() && patient[2].contains(name)) {
                appendPatient(xml, "patient", patient, account);
            }
        }
        errorCode[0] = OK;
        return xml.append("</root>").toString();
    }

    /**
     * Out-patients (source "1") or discharged patients (any other source), by a part of the name.
     */
    @Implementation
    protected String DirectSearchPatientList(int serviceId, String account, String timeStamp, String role,
                                             String token, String patientSource, String patientName,
                                             String ipCode, String treatCode, String regCode, String identityId,
                                             String mobile, String targetTime, int[] errorCode) {
        String source = "1".equals(patientSource) ? "1" : "2";
        List<String[]> found = new ArrayList<>();
        for (String[] patient : PATIENTS) {
            if (source.equals(patient[10]) && matches(patient[2], patientName) && matches(patient[8], identityId)
                    && matches(patient[11], mobile) && matches(patient[0], ipCode)) {
                found.add(patient);
            }
        }
        return records(found, errorCode);
    }

    @Implementation
    protected String DirectSearchPatientMultiCond(int serviceId, String signature, String time, String doctorId,
                                                  String dataAccount, String name, String admissionNumber,
                                                  String patientNumber, String serialNumber, String idNumber,
                                                  String phoneNumber, int[] errorCode) {
        if (accountBySignature(signature) == null) {
            errorCode[0] = WRONG_ACCOUNT;
            return "";
        }
        List<String[]> found = new ArrayList<>();
        for (String[] patient : PATIENTS) {
            if (matches(patient[2], name) && matches(patient[0], admissionNumber) && matches(patient[0], patientNumber)
                    && matches(patient[1], serialNumber) && matches(patient[8], idNumber)
                    && matches(patient[11], phoneNumber)) {
                found.add(patient);
            }
        }
        return records(found, errorCode);
    }

    /**
     * userInfo is "orgCode,serial no": marks the patient, or unmarks a marked one.
     */
    @Implementation
    protected int UpdateMarkedPatient(String token, String timestamp, String userId, String dataAccount,
                                      String userInfo) {
        String account = accountBySignature(token);
        String[] patient = userInfo == null ? null : patientBySno(userInfo.substring(userInfo.indexOf(',') + 1));
        if (account == null) {
            return WRONG_ACCOUNT;
        }
        if (patient == null) {
            return NO_RECORD;
        }
        String key = account + "/" + patient[1];
        if (!marked.remove(key)) {
            marked.add(key);
        }
        return OK;
    }

    /**
     * patientSno is "serial no;": state true follows the patient, false stops following.
     */
    @Implementation
    protected int UpdateBindedPatient(int serviceId, String token, String timeStamp, String orgCode,
                                      String dataAccount, String patientSno, boolean state) {
        String account = accountBySignature(token);
        String[] patient = patientBySno(patientSno.replace(";", ""));
        if (account == null) {
            return WRONG_ACCOUNT;
        }
        if (patient == null) {
            return NO_RECORD;
        }
        if (state) {
            concerned.add(account + "/" + patient[1]);
        } else {
            concerned.remove(account + "/" + patient[1]);
        }
        return OK;
    }

    /**
     * Patient base information for business no "orgCode,patient no", signed by the account or by
     * a data token made for that business no.
     */
    @Implementation
    protected String GetMedicalRecord(int serviceId, String token, String time, String businessType,
                                      String businessNo, String procName, String patientNo, int[] errCode) {
        return medicalRecord(token, businessNo, procName, errCode);
    }

    @Implementation
    protected String GetMedicalRecordB(int serviceId, String token, String time, String userToken,
                                       String dataAccount, String businessType, String businessNo, String procName,
                                       String patientNo, int[] errCode) {
        return medicalRecord(token, businessNo, procName, errCode);
    }

    /** Drugs whose name or code holds content. */
    @Implementation
    protected String SearchOrderDrug(int serviceId, String token, String timestamp, String userId,
                                     String dataAccount, String content, int[] err) {
        JsonArray list = new JsonArray();
        for (String[] drug : DRUGS) {
            if (matches(drug[1], content) || matches(drug[0], content)) {
                list.add(object("drugCode", drug[0], "drugName", drug[1], "specs", drug[2], "doseUnit", drug[3],
                        "baseDose", drug[4], "packUnit", drug[5], "packQty", drug[6], "price", drug[7],
                        "drugType", drug[8], "itemGrade", drug[9]));
            }
        }
        return answer(token, "orderDrug", list, err);
    }

    @Implementation
    protected String GetOrderClass(int serviceId, String token, String timestamp, String userId,
                                   String dataAccount, String content, int[] err) {
        JsonArray list = new JsonArray();
        for (String[] orderClass : ORDER_CLASSES) {
            if (matches(orderClass[3], content) || matches(orderClass[0], content)) {
                list.add(object("orderName", orderClass[0], "isValid", orderClass[1], "isDrug", orderClass[2]));
            }
        }
        return answer(token, "orderClass", list, err);
    }

    @Implementation
    protected String GetOrderType(int serviceId, String token, String timestamp, String userId,
                                  String dataAccount, String content, int[] err) {
        JsonArray list = new JsonArray();
        for (String[] type : ORDER_TYPES) {
            if (matches(type[1], content) || matches(type[0], content)) {
                list.add(object("orderName", type[0]));
            }
        }
        return answer(token, "orderType", list, err);
    }

    @Implementation
    protected String GetOrderFrequence(int serviceId, String token, String timestamp, String userId,
                                       String dataAccount, String content, int[] err) {
        JsonArray list = new JsonArray();
        for (String[] frequency : FREQUENCIES) {
            if (frequency[2].equals(content) || matches(frequency[0], content) || matches(frequency[1], content)) {
                list.add(object("freqCode", frequency[0], "freqName", frequency[1]));
            }
        }
        return answer(token, "orderFrequence", list, err);
    }

    @Implementation
    protected String GetOrderUsage(int serviceId, String token, String timestamp, String userId,
                                   String dataAccount, String content, int[] err) {
        JsonArray list = new JsonArray();
        for (String usage : USAGES) {
            if (matches(usage, content)) {
                list.add(object("usageName", usage));
            }
        }
        return answer(token, "orderUsage", list, err);
    }

    /** The drug stores that keep the drug with code content. */
    @Implementation
    protected String GetDrugStore(int serviceId, String token, String timestamp, String userId,
                                  String dataAccount, String content, int[] err) {
        JsonArray list = new JsonArray();
        for (String[] store : DRUG_STORES) {
            if ((" " + store[1] + " ").contains(" " + content + " ")) {
                list.add(object("drugDeptName", store[0]));
            }
        }
        return answer(token, "drugStore", list, err);
    }

    /** The orders saved for the patient, as a JSON array. */
    @Implementation
    protected String GetOrders(int serviceId, String token, String timestamp, String userId, String dataAccount,
                               String patientId, String visitId, int[] err) {
        if (accountBySignature(token) == null) {
            err[0] = WRONG_ACCOUNT;
            return "";
        }
        err[0] = OK;
        return orders.containsKey(patientId) ? orders.get(patientId).toString() : "[]";
    }

    /** orderInfo is a JSON array of orders: they are added to the patient's orders. */
    @Implementation
    protected int SaveOrders(String token, String timestamp, String userId, String dataAccount, String orderInfo,
                             String patientNo, String doctor) {
        if (accountBySignature(token) == null) {
            return WRONG_ACCOUNT;
        }
        JsonArray saved = orders.get(patientNo);
        if (saved == null) {
            saved = new JsonArray();
            orders.put(patientNo, saved);
        }
        saved.addAll(new JsonParser().parse(orderInfo).getAsJsonArray());
        return OK;
    }

    /** orderInfo is a JSON array of saved orders: they are taken off the patient's orders. */
    @Implementation
    protected int StopOrders(String token, String timestamp, String userId, String dataAccount, String orderInfo,
                             String patientNo, String doctor) {
        if (accountBySignature(token) == null) {
            return WRONG_ACCOUNT;
        }
        JsonArray saved = orders.get(patientNo);
        if (saved == null) {
            return NO_RECORD;
        }
        JsonArray stopped = new JsonParser().parse(orderInfo).getAsJsonArray();
        for (int i = saved.size() - 1; i >= 0; i--) {
            if (stopped.contains(saved.get(i))) {
                saved.remove(i);
            }
        }
        return OK;
    }

    /**
     * The patient's records: an admission record on the admission day and a first progress note
     * the day after, both by the patient's doctor. Ids are "patient no-record no".
     */
    @Implementation
    protected String GetEmrList(int serviceId, String token, String time, String userToken, String dataAccount,
                                String businessNo, int[] errCode) {
        String[] patient = recordPatient(token, businessNo, errCode);
        if (patient == null) {
            return "";
        }
        StringBuilder xml = new StringBuilder("<root>");
        for (int i = 0; i < EMR_NAMES.length; i++) {
            String day = emrDay(patient, i);
            xml.append("<record><EMRID>").append(patient[0]).append('-').append(i + 1).append("</EMRID><EMRNAME>")
                    .append(EMR_NAMES[i]).append("</EMRNAME><CREATETIME>").append(day).append("</CREATETIME><CREATOR>")
                    .append(accountRow(patient[9])[2]).append("</CREATOR><MODIFYTIME>").append(day)
                    .append("</MODIFYTIME><GROUPNAME>").append(EMR_NAMES[i]).append("</GROUPNAME><GROUPID>")
                    .append(i + 1).append("</GROUPID></record>");
        }
        return xml.append("</root>").toString();
    }

    /** The text of record emrId ("patient no-record no"), written from the patient's data. */
    @Implementation
    protected String GetEmrContent(int serviceId, String token, String time, String dataAccount, String businessNo,
                                   String emrId, int[] errCode) {
        String[] patient = recordPatient(token, businessNo, errCode);
        int index = emrId.startsWith(patient == null ? "" : patient[0] + "-")
                ? Integer.parseInt(emrId.substring(emrId.indexOf('-') + 1)) - 1 : -1;
        if (patient == null || index < 0 || index >= EMR_NAMES.length) {
            errCode[0] = patient == null ? errCode[0] : NO_RECORD;
            return "";
        }
        String text = EMR_NAMES[index] + "：患者" + patient[2] + "，" + patient[3] + "，" + age(patient[4]) + "，于"
                + patient[7] + "入住" + deptName(patient[5]) + patient[6] + "床。记录日期" + emrDay(patient, index)
                + "，记录医师" + accountRow(patient[9])[2] + "。";
        return "<root><EMRCONTENT>" + text + "</EMRCONTENT></root>";
    }

    /** The text of record number strClass of the patient of "orgCode,patient no" (2: the first progress note). */
    @Implementation
    protected String GetSpecifyMedicalRecord(int serviceId, String strToken, String strTimestamp, String strUserId, String strUserInfo, String strClass, int[] iErrCode) {
        String[] patient = recordPatient(strToken, strUserInfo, iErrCode);
        return patient == null ? "" : GetEmrContent(serviceId, strToken, strTimestamp, "", strUserInfo,
                patient[0] + "-" + strClass, iErrCode).replaceAll("<[^>]+>", "");
    }

    @Implementation
    protected String GetAnesthesiaCareDept(int serviceId, String flag, String timeStamp, String orgCode, String dataAccount2, int[] resultCodes) {
        return deptInfo(flag, dataAccount2, false, resultCodes);
    }

    @Implementation
    protected String GetAnesthesiaCareDeptA(int serviceId, String flag, String timeStamp, String orgCode, String userId, String dataAccount2, int[] resultCodes) {
        return deptInfo(flag, dataAccount2, false, resultCodes);
    }

    /** The anesthesia record of operation "patient no-OP1": in room an hour before the start, out two hours after. */
    @Implementation
    protected String GetAnesthesiaCareInfo(int port, String token, String timestamp, String orgCode, String operationId, int[] errorStatus) {
        for (String[] operation : OPERATIONS) {
            String[] patient = patientByNo(operation[0]);
            if (accountBySignature(token) != null && operationId.equals(patient[0] + "-OP1")) {
                java.time.LocalDateTime start = java.time.LocalDateTime.parse(emrDay(patient, Integer.parseInt(operation[2]))
                        + "T" + operation[3]);
                String in = start.minusHours(1).toString().replace('T', ' ');
                String end = start.plusHours(1).toString().replace('T', ' ');
                errorStatus[0] = OK;
                return "<root><anescareinfo>" + operationFields(operation, patient, genderCode(patient)) + "<INROOMTIME>" + in
                        + "</INROOMTIME><ANESTHESIASTARTTIME>" + in + "</ANESTHESIASTARTTIME><OPERATIONENDTIME>" + end
                        + "</OPERATIONENDTIME><ANESTHESIAENDTIME>" + end + "</ANESTHESIAENDTIME><OUTROOMTIME>"
                        + start.plusHours(2).toString().replace('T', ' ') + "</OUTROOMTIME></anescareinfo></root>";
            }
        }
        errorStatus[0] = accountBySignature(token) == null ? WRONG_ACCOUNT : NO_RECORD;
        return "";
    }

    /** The anesthesia record of the operation as the hospital prints it: a page of its times (GetAnesthesiaCareInfo). */
    @Implementation
    protected int DownLoadAnesWardRcdFile(int iPort, String signature, String serverIP, String operationId, String outFilePath) {
        int[] status = new int[1];
        String info = GetAnesthesiaCareInfo(iPort, signature, serverIP, "", operationId, status);
        if (status[0] != OK) {
            return status[0];
        }
        List<String> lines = new ArrayList<>();
        for (java.util.regex.Matcher time = java.util.regex.Pattern.compile("<(\\w+TIME)>([^<]*)").matcher(info); time.find(); ) {
            lines.add(time.group(1) + "  " + time.group(2));
        }
        return pdfPage(lines, outFilePath);
    }

    /** Writes a one-page PDF of these lines to path, in the PDF standard font (OK, or NOT_REACHABLE when it can't be written). */
    private static int pdfPage(List<String> lines, String path) {
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
            org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
            pdf.addPage(page);
            try (org.apache.pdfbox.pdmodel.PDPageContentStream text = new org.apache.pdfbox.pdmodel.PDPageContentStream(pdf, page)) {
                text.beginText();
                text.setFont(new org.apache.pdfbox.pdmodel.font.PDType1Font(org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName.HELVETICA), 14);
                text.newLineAtOffset(72, 720);
                for (String line : lines) {
                    text.showText(line);
                    text.newLineAtOffset(0, -24);
                }
                text.endText();
            }
            pdf.save(path);
        } catch (java.io.IOException e) {
            return NOT_REACHABLE;
        }
        return OK;
    }

    @Implementation
    protected String GetAnesthesiaCarePatientList(int serviceId, String flag, String timeStamp, String orgCode, String dataAccount2, String departCode, int[] resultCodes) {
        return operations(flag, departCode, "anescarelist", resultCodes);
    }

    @Implementation
    protected String GetOperationInfoList(int cdsAppId, String mtoken, String timestamp, String orgCode, String dataAccount, String focusDepartmentCode, int[] result_code_arr) {
        return operations(mtoken, focusDepartmentCode, "operation", result_code_arr);
    }

    @Implementation
    protected String GetOperationSchedulingDept(int cdsAppId, String mtoken, String timestamp, String orgCode, String dataAccount, int[] result_code_arr) {
        return deptInfo(mtoken, dataAccount, false, result_code_arr);
    }

    @Implementation
    protected String GetOperationSchedulingDeptA(int cdsAppId, String mtoken, String timestamp, String orgCode, String accountId, String dataAccount, int[] result_code_arr) {
        return deptInfo(mtoken, dataAccount, false, result_code_arr);
    }

    /**
     * Images of exam "patient no-E1" (or a cine exam "patient no-E2"): one series "exam id.1" of the exam's
     * generated images (IMAGES, a cine exam its own count), IMAGE_SIZE pixels square, window 400/40; a cine
     * exam's series plays (ISPLAY 1).
     */
    @Implementation
    protected String GetStudyImagePath(int serviceId, String strToken, String strTimestamp, String studyId, int[] iErrCode) {
        String[] exam = exam(studyId);
        if (exam == null) {
            iErrCode[0] = NO_RECORD;
            return "";
        }
        iErrCode[0] = OK;
        return "<root><Image><STUDYID>" + studyId + "</STUDYID><SERIEUID>" + studyId + ".1</SERIEUID><SERIENAME>"
                + exam[2] + "</SERIENAME><IMAGENUM>" + exam[4]
                + "</IMAGENUM><IMAGENO>1</IMAGENO><DISPLAYMODE>1</DISPLAYMODE><ISJPG>0</ISJPG><ISDICOM>1</ISDICOM><ISPLAY>" + exam[5]
                + "</ISPLAY></Image></root>";
    }

    /** The thumbnail of a series: bizNo is the exam, pathname the series, apiName the file it is written to. */
    @Implementation
    protected int DownLoadSmallFile(int serviceId, String sToken, String strTime, String bizNo, String pathname, int businessType, String apiName) {
        if (images(bizNo, pathname) == 0) {
            return NO_RECORD;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(IMAGE_SIZE, IMAGE_SIZE, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[IMAGE_SIZE * IMAGE_SIZE];
        window(values(1), IMAGE_SIZE, IMAGE_SIZE, 0, 0, IMAGE_SIZE, IMAGE_SIZE, IMAGE_SIZE, IMAGE_SIZE, 400, 40, pixels);
        image.setRGB(0, 0, IMAGE_SIZE, IMAGE_SIZE, pixels, 0, IMAGE_SIZE);
        try {
            new File(apiName).getParentFile().mkdirs();
            return javax.imageio.ImageIO.write(image, "png", new File(apiName)) ? OK : NOT_REACHABLE;
        } catch (java.io.IOException e) {
            return NOT_REACHABLE;
        }
    }

    /** Load state of a series: total, loaded, finished; the generated images are all ready at once. */
    @Implementation
    protected int GetHeartBeat(String user, String password, String studyId, String seriesUid, String serverParam, int[] beatInfo, double heartBeatParam) {
        int images = images(studyId, seriesUid);
        if (images == 0) {
            return NO_RECORD;
        }
        beatInfo[0] = images;
        beatInfo[1] = images;
        beatInfo[2] = 1;
        return OK;
    }

    /** Load state of one image of a series: total 1 and its image number. */
    @Implementation
    protected int GetSingleImageHeartBeat(String user, String password, String studyId, String seriesUid, int instanceNo, String serverParam, int[] beatInfo, double heartBeatParam) {
        if (instanceNo < 1 || instanceNo > images(studyId, seriesUid)) {
            return NO_RECORD;
        }
        beatInfo[0] = 1;
        beatInfo[1] = instanceNo;
        beatInfo[2] = 1;
        return OK;
    }

    /**
     * Display geometry of an image (the 21 values of ImageParam.SetParam), from the request. A first
     * load (mode 0, or any mode before one) fits the whole image into the view (1:1 while the view
     * has no size), centred, at the requested window. The others start from the geometry at the
     * gesture's start (the "last" values) and the touch points (x1, y1, x2, y2): paging (1) moves
     * one image per view width / images of horizontal drag; drag (2) shifts the picture by the
     * finger's way; window (3) adds the drag's x to the width and its y to the level; pinch (4)
     * zooms by the ratio of the fingers' spans around their starting midpoint; next (5, also play)
     * and previous (6) step one image, wrapping round the loaded images; 7, 8 and 9 keep the image
     * asked for.
     */
    @Implementation
    protected boolean GetOperateParam(int operateMode, int imageType, int imageCount, int loadedCount, int imageWidth, int imageHeight, int viewWidth, int viewHeight, float minMargin, float textSize, float strokeWidth, float minScale, float screenRatio, int imageNo, float zoomRate, float offsetX, float offsetY, float winWidth, float winCenter, int lastImageNo, float lastSrcStartX, float lastSrcStartY, float lastSrcWidth, float lastSrcHeight, int lastCacheWidth, int lastCacheHeight, float lastWinWidth, float lastWinCenter, float lastDestStartX, float lastDestStartY, float lastDestWidth, float lastDestHeight, float[] touchStartPoints, float[] gestureLastPoints, float[] operateParams) {
        if (imageWidth <= 0 || imageHeight <= 0 || imageNo < 1) {
            return false;
        }
        float[] values;
        if (operateMode == 0 || lastCacheWidth <= 0) {
            float scale = viewWidth > 0 && viewHeight > 0 ? Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight) : 1;
            int width = Math.max(1, Math.round(imageWidth * scale));
            int height = Math.max(1, Math.round(imageHeight * scale));
            values = new float[] {imageNo, 0, 0, imageWidth, imageHeight, width, height, winWidth, winCenter,
                    (Math.max(viewWidth, width) - width) / 2f, (Math.max(viewHeight, height) - height) / 2f, width, height, 0,
                    zoomRate > 0 ? zoomRate : 1, offsetX, offsetY, viewWidth / 2f, viewHeight / 2f, width, height};
        } else {
            int images = Math.max(1, loadedCount > 0 ? Math.min(loadedCount, imageCount) : imageCount);
            float dx = gestureLastPoints[0] - touchStartPoints[0];
            float dy = gestureLastPoints[1] - touchStartPoints[1];
            int image = operateMode == 5 ? imageNo % images + 1 : operateMode == 6 ? (imageNo + images - 2) % images + 1
                    : operateMode == 1 ? Math.max(1, Math.min(images, lastImageNo + (int) (dx * images / Math.max(1, viewWidth))))
                    : imageNo;
            double startSpan = Math.hypot(touchStartPoints[2] - touchStartPoints[0], touchStartPoints[3] - touchStartPoints[1]);
            float zoom = operateMode == 4 && startSpan > 0 ? (float) (Math.hypot(gestureLastPoints[2] - gestureLastPoints[0],
                    gestureLastPoints[3] - gestureLastPoints[1]) / startSpan) : 1;
            float centerX = operateMode == 4 ? (touchStartPoints[0] + touchStartPoints[2]) / 2 : viewWidth / 2f;
            float centerY = operateMode == 4 ? (touchStartPoints[1] + touchStartPoints[3]) / 2 : viewHeight / 2f;
            float shiftX = operateMode == 2 ? dx : 0;
            float shiftY = operateMode == 2 ? dy : 0;
            values = new float[] {image, lastSrcStartX, lastSrcStartY, lastSrcWidth, lastSrcHeight, lastCacheWidth, lastCacheHeight,
                    operateMode == 3 ? Math.max(1, lastWinWidth + dx) : winWidth, operateMode == 3 ? lastWinCenter + dy : winCenter,
                    centerX + (lastDestStartX + shiftX - centerX) * zoom, centerY + (lastDestStartY + shiftY - centerY) * zoom,
                    lastDestWidth * zoom, lastDestHeight * zoom, 0, zoom, shiftX, shiftY, centerX, centerY, lastCacheWidth, lastCacheHeight};
        }
        System.arraycopy(values, 0, operateParams, 0, values.length);
        return true;
    }

    /** width, height, window width, window centre, frames of an image of a series of GetStudyImagePath. */
    @Implementation
    protected int GetRemoteImageInfo(String studyId, String seriesUid, int nImageNo, String imagePath, int[] imageInfo) {
        if (nImageNo < 1 || nImageNo > images(studyId, studyId + ".1")) {
            return NO_RECORD;
        }
        imageInfo[0] = IMAGE_SIZE;
        imageInfo[1] = IMAGE_SIZE;
        imageInfo[2] = 400;
        imageInfo[3] = 40;
        imageInfo[4] = 1;
        return OK;
    }

    /** Reads the region of a generated image into pixels at the destination size, with the given window (-1: its own). */
    @Implementation
    protected int ReadRemoteDicom(boolean singleImage, boolean previewOnly, String tmpPath, String studyId, String seriesUid, int imageNo, int frameIndex, int compressType, float quality, int srcX, int srcY, int srcWidth, int srcHeight, int tileX, int tileY, int destWidth, int destHeight, float winWidth, float winCenter, int transferUnit, int[] progressRange, int[] pixels, int[] readState, float[] speeds, int[] winWidthOut, int[] winCenterOut) {
        if (imageNo < 1 || imageNo > images(studyId, studyId + ".1") || destWidth * destHeight > pixels.length) {
            return NO_RECORD;
        }
        winWidthOut[0] = winWidth == -1 ? 400 : (int) winWidth;
        winCenterOut[0] = winCenter == -1 ? 40 : (int) winCenter;
        window(values(imageNo), IMAGE_SIZE, IMAGE_SIZE, srcX, srcY, srcWidth, srcHeight, destWidth, destHeight, winWidthOut[0], winCenterOut[0], pixels);
        readState[0] = 1;
        return OK;
    }

    /** A grey disc whose density (HU) grows with the image number. */
    private static short[] values(int imageNo) {
        short[] values = new short[IMAGE_SIZE * IMAGE_SIZE];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) (Math.hypot(i % IMAGE_SIZE - IMAGE_SIZE / 2.0, i / IMAGE_SIZE - IMAGE_SIZE / 2.0) < IMAGE_SIZE / 3.0 ? 20 * imageNo : -1000);
        }
        return values;
    }

    /** The region (srcX, srcY, srcWidth, srcHeight) of an image's values, scaled into destWidth x destHeight grey pixels through the window. */
    private static void window(short[] values, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth, int destHeight, float winWidth, float winCenter, int[] pixels) {
        float[] floats = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            floats[i] = values[i];
        }
        window(floats, width, height, srcX, srcY, srcWidth, srcHeight, destWidth, destHeight, winWidth, winCenter, pixels);
    }

    private static void window(float[] values, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth, int destHeight, float winWidth, float winCenter, int[] pixels) {
        for (int y = 0; y < destHeight; y++) {
            for (int x = 0; x < destWidth; x++) {
                int sx = Math.max(0, Math.min(width - 1, srcX + x * Math.max(1, srcWidth) / destWidth));
                int sy = Math.max(0, Math.min(height - 1, srcY + y * Math.max(1, srcHeight) / destHeight));
                int grey = (int) Math.max(0, Math.min(255, (values[sy * width + sx] - winCenter + winWidth / 2.0) * 255 / winWidth));
                pixels[y * destWidth + x] = 0xFF000000 | grey << 16 | grey << 8 | grey;
            }
        }
    }

    /** The stand-in hospital's name, as the seed's hospital H001 has it: the institution of its images. */
    private static final String HOSPITAL = "市第一人民医院";
    /**
     * The elements of the DICOM images written here, in tag order: tag, VR, and the name that the corner texts'
     * XML (XmlUtil.parseDicomParam) gives it ("" for none). Values are text, but for US (a number).
     */
    private static final String[][] DICOM_ELEMENTS = {
            {"00080005", "CS", ""}, {"00080016", "UI", ""}, {"00080018", "UI", ""}, {"00080020", "DA", "StudyDate"},
            {"00080030", "TM", "StudyTime"}, {"00080060", "CS", "Modality"}, {"00080080", "LO", "InstitutionName"},
            {"0008103E", "LO", "SeriesDescription"}, {"00100010", "PN", "PatientName"}, {"00100020", "LO", "PatientID"},
            {"00100030", "DA", "PatientBirthDate"}, {"00100040", "CS", "PatientSex"}, {"00101010", "AS", "PatientAge"},
            {"00180015", "CS", "BodyPartExamined"}, {"0020000D", "UI", ""}, {"0020000E", "UI", ""}, {"00200010", "SH", "StudyID"},
            {"00200013", "IS", ""}, {"00280002", "US", ""}, {"00280004", "CS", ""}, {"00280010", "US", "Rows"},
            {"00280011", "US", "Columns"}, {"00280100", "US", ""}, {"00280101", "US", ""}, {"00280102", "US", ""},
            {"00280103", "US", ""}, {"00281050", "DS", "WindowCenter"}, {"00281051", "DS", "WindowWidth"},
    };
    private static final int PIXEL_DATA = 0x7FE00010;
    /** U-disk series folders opened, by "study/series": the corner texts of their images are read from there. */
    private static final Map<String, String> UDISK_SERIES = new HashMap<>();

    /** The values of DICOM_ELEMENTS for an image of series 1 of an exam: the exam's patient, kind and day, at window 400/40. */
    private static String[] dicomValues(String[] patient, String examId, int imageNo) {
        String[] exam = exam(examId);
        String sopClass = "1.2.840.10008.5.1.4.1.1." + ("CT".equals(exam[0]) ? "2" : "MR".equals(exam[0]) ? "4" : "6.1");
        return new String[] {"ISO_IR 192", sopClass, uid(examId + ".1." + imageNo), emrDay(patient, 1).replace("-", ""), "100000",
                exam[0], HOSPITAL, exam[2], patient[2], patient[0], patient[4].replace("-", ""), "男".equals(patient[3]) ? "M" : "F",
                String.format("%03dY", Integer.parseInt(age(patient[4]).replace("岁", ""))), exam[1], uid(examId), uid(examId + ".1"),
                examId, String.valueOf(imageNo), "1", "MONOCHROME2", "" + IMAGE_SIZE, "" + IMAGE_SIZE, "16", "16", "15", "1", "40", "400"};
    }

    private static String uid(String name) {
        return "2.25." + new java.math.BigInteger(md5(name), 16);
    }

    /** A plain DICOM file: preamble, "DICM", file meta and data set, both explicit VR little endian, uncompressed 16-bit pixels. */
    private static byte[] dicomFile(String[] values, short[] pixels) {
        java.io.ByteArrayOutputStream meta = new java.io.ByteArrayOutputStream();
        element(meta, 0x00020001, "OB", new byte[] {0, 1});
        element(meta, 0x00020002, "UI", values[1].getBytes(StandardCharsets.US_ASCII));
        element(meta, 0x00020003, "UI", values[2].getBytes(StandardCharsets.US_ASCII));
        element(meta, 0x00020010, "UI", "1.2.840.10008.1.2.1".getBytes(StandardCharsets.US_ASCII));
        element(meta, 0x00020012, "UI", uid("dicom stand-in").getBytes(StandardCharsets.US_ASCII));
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        file.write(new byte[128], 0, 128);
        file.write("DICM".getBytes(StandardCharsets.US_ASCII), 0, 4);
        element(file, 0x00020000, "UL", java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(meta.size()).array());
        file.write(meta.toByteArray(), 0, meta.size());
        for (int i = 0; i < DICOM_ELEMENTS.length; i++) {
            element(file, (int) Long.parseLong(DICOM_ELEMENTS[i][0], 16), DICOM_ELEMENTS[i][1], "US".equals(DICOM_ELEMENTS[i][1])
                    ? new byte[] {(byte) Integer.parseInt(values[i]), (byte) (Integer.parseInt(values[i]) >> 8)} : values[i].getBytes(StandardCharsets.UTF_8));
        }
        java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(pixels.length * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(pixels);
        element(file, PIXEL_DATA, "OW", data.array());
        return file.toByteArray();
    }

    private static void element(java.io.ByteArrayOutputStream out, int tag, String vr, byte[] value) {
        boolean longLength = "OB OW".contains(vr);
        int length = value.length + value.length % 2;
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(longLength ? 12 : 8).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putShort((short) (tag >>> 16)).putShort((short) tag).put(vr.getBytes(StandardCharsets.US_ASCII));
        if (longLength) {
            head.putShort((short) 0).putInt(length);
        } else {
            head.putShort((short) length);
        }
        out.write(head.array(), 0, head.capacity());
        out.write(value, 0, value.length);
        if (value.length % 2 == 1) {
            out.write("UI".equals(vr) ? 0 : ' ');
        }
    }

    /**
     * The top-level elements, by tag, of an uncompressed little endian file (explicit VR, or implicit VR after the
     * explicit file meta); sequences and the items in them are skipped whole. Null when the file isn't one.
     */
    private static Map<Integer, byte[]> readDicom(File file) {
        try {
            java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath())).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            if (in.limit() < 132 || !"DICM".equals(new String(in.array(), 128, 4, StandardCharsets.US_ASCII))) {
                return null;
            }
            in.position(132);
            Map<Integer, byte[]> elements = new HashMap<>();
            int depth = 0;
            while (in.hasRemaining()) {
                int tag = (in.getShort() & 0xFFFF) << 16 | in.getShort() & 0xFFFF;
                String vr = tag >>> 16 == 0xFFFE || tag >>> 16 != 2 && "1.2.840.10008.1.2".equals(new String(elements.getOrDefault(0x00020010,
                        new byte[0]), StandardCharsets.US_ASCII).trim()) ? "" : new String(new byte[] {in.get(), in.get()}, StandardCharsets.US_ASCII);
                boolean longLength = vr.isEmpty() || "OB OW OF OD OL UN UT UC UR SQ".contains(vr);
                int length = longLength ? in.position(in.position() + (vr.isEmpty() ? 0 : 2)).getInt() : in.getShort() & 0xFFFF;
                if (length == -1 || tag == 0xFFFEE00D || tag == 0xFFFEE0DD) {
                    depth += length == -1 ? 1 : -1;
                    continue;
                }
                byte[] value = new byte[length];
                in.get(value);
                if (depth == 0) {
                    elements.put(tag, value);
                }
            }
            return elements.containsKey(PIXEL_DATA) ? elements : null;
        } catch (java.io.IOException | RuntimeException e) {
            return null;
        }
    }

    /** The value of element i of DICOM_ELEMENTS in a read file, as text ("" when absent). */
    private static String dicomText(Map<Integer, byte[]> dicom, int i) {
        byte[] value = dicom.get((int) Long.parseLong(DICOM_ELEMENTS[i][0], 16));
        return value == null ? "" : "US".equals(DICOM_ELEMENTS[i][1]) ? String.valueOf(value[0] & 0xFF | (value[1] & 0xFF) << 8)
                : new String(value, StandardCharsets.UTF_8).replaceAll("[ \\u0000]+$", "");
    }

    private static String dicomText(Map<Integer, byte[]> dicom, String name) {
        for (int i = 0; i < DICOM_ELEMENTS.length; i++) {
            if (DICOM_ELEMENTS[i][2].equals(name)) {
                return dicomText(dicom, i);
            }
        }
        return "";
    }

    /**
     * Reads the region of a DICOM file's image into pixels at the destination size, through the window (-1: the
     * file's), which is handed back in shownWindow (width, centre) when given; 9 for a file that can't be read.
     */
    private static int readDicomImage(File file, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth, int destHeight, float winWidth, float winCenter, int[] pixels, int[] shownWindow) {
        Map<Integer, byte[]> dicom = readDicom(file);
        if (dicom == null) {
            return 9;
        }
        if (destWidth * destHeight > pixels.length) {
            return NO_RECORD;
        }
        int width = Integer.parseInt(dicomText(dicom, "Columns"));
        float[] values = pixelValues(dicom);
        float[] own = dicomWindow(dicom, values);
        winWidth = winWidth == -1 ? own[0] : winWidth;
        winCenter = winCenter == -1 ? own[1] : winCenter;
        window(values, width, values.length / width, srcX, srcY, srcWidth, srcHeight, destWidth, destHeight, winWidth, winCenter, pixels);
        if (shownWindow != null) {
            shownWindow[0] = (int) winWidth;
            shownWindow[1] = (int) winCenter;
        }
        return OK;
    }

    /**
     * The values of a read file's pixels in its units: stored unsigned when its Pixel Representation (0028,0103) is
     * 0, else signed, times its Rescale Slope (0028,1053, else 1) plus its Rescale Intercept (0028,1052, else 0).
     */
    private static float[] pixelValues(Map<Integer, byte[]> dicom) {
        short[] stored = new short[dicom.get(PIXEL_DATA).length / 2];
        java.nio.ByteBuffer.wrap(dicom.get(PIXEL_DATA)).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(stored);
        boolean unsigned = java.util.Arrays.equals(dicom.get(0x00280103), new byte[2]);
        float slope = Float.parseFloat(new String(dicom.getOrDefault(0x00281053, new byte[] {'1'}), StandardCharsets.US_ASCII).trim());
        float intercept = Float.parseFloat(new String(dicom.getOrDefault(0x00281052, new byte[] {'0'}), StandardCharsets.US_ASCII).trim());
        float[] values = new float[stored.length];
        for (int i = 0; i < stored.length; i++) {
            values[i] = (unsigned ? stored[i] & 0xFFFF : stored[i]) * slope + intercept;
        }
        return values;
    }

    /** The window (width, centre) of a read file: its own, or for a file without one, its values' lowest to highest. */
    private static float[] dicomWindow(Map<Integer, byte[]> dicom, float[] values) {
        String width = dicomText(dicom, "WindowWidth"), center = dicomText(dicom, "WindowCenter");
        if (!width.isEmpty() && !center.isEmpty()) {
            return new float[] {Float.parseFloat(width), Float.parseFloat(center)};
        }
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        for (float value : values) {
            low = Math.min(low, value);
            high = Math.max(high, value);
        }
        return new float[] {Math.max(1, high - low), (low + high) / 2f};
    }

    /** The values of DICOM_ELEMENTS in a read file. */
    private static String[] dicomValues(Map<Integer, byte[]> dicom) {
        String[] values = new String[DICOM_ELEMENTS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = dicomText(dicom, i);
        }
        return values;
    }

    /** The corner texts of an image (values of DICOM_ELEMENTS) as XmlUtil.parseDicomParam reads them, in result (UTF-8: 1; too small: -1 and the length needed). */
    private static int showInfo(String[] values, byte[] result) {
        StringBuilder xml = new StringBuilder("<ImageParam>");
        for (int i = 0; i < DICOM_ELEMENTS.length; i++) {
            String name = DICOM_ELEMENTS[i][2];
            xml.append(name.isEmpty() ? "" : "<" + name + ">" + values[i] + "</" + name + ">");
        }
        byte[] info = xml.append("</ImageParam>").toString().getBytes(StandardCharsets.UTF_8);
        byte[] answer = info.length <= result.length ? info : String.valueOf(info.length).getBytes(StandardCharsets.US_ASCII);
        java.util.Arrays.fill(result, (byte) 0);
        System.arraycopy(answer, 0, result, 0, Math.min(answer.length, result.length));
        return info.length <= result.length ? 1 : -1;
    }

    /** The image of series 1 of an exam as a DICOM file, or null for no such image. */
    private static byte[] examImage(String studyId, String seriesUid, int imageNo) {
        return imageNo < 1 || imageNo > images(studyId, seriesUid) ? null
                : dicomFile(dicomValues(examPatient(studyId), studyId, imageNo), values(imageNo));
    }

    /** Writes series 1 of an exam into a folder as a U-disk export does (GetUDiskImageInfo): <image no>.dcm for each image. */
    public static void exportSeries(String examId, File folder) throws java.io.IOException {
        folder.mkdirs();
        for (int imageNo = 1; imageNo <= images(examId, examId + ".1"); imageNo++) {
            java.nio.file.Files.write(new File(folder, imageNo + ".dcm").toPath(), examImage(examId, examId + ".1", imageNo));
        }
    }

    /**
     * Downloads the original file of an image of an exam's series to path: the whole file comes in one block (it is
     * smaller than one), so the progress (DcmtkJni.nSrcProgress of fSrcTotalSize MB) is full at once and the answer
     * is 88880, the file complete.
     */
    @Implementation
    protected int RequestDicomFile(String path, String strStudyID, String strSerieUID, int nImageNo, int nCompressType, int nBlockLength, int nTransferUnit, float[] speed) {
        byte[] file = examImage(strStudyID, strSerieUID, nImageNo);
        if (file == null) {
            return NO_RECORD;
        }
        try {
            java.nio.file.Files.write(new File(path).toPath(), file);
        } catch (java.io.IOException e) {
            return NOT_REACHABLE;
        }
        DcmtkJni.fSrcTotalSize = file.length / 1048576f;
        DcmtkJni.nSrcProgress = 100;
        return 88880;
    }

    /** Reads an image file saved on the phone (RequestDicomFile), as ReadRemoteDicom reads the image. */
    @Implementation
    protected int ReadLocalDicom(String dcmPath, String studyId, String seriesUid, int imageNo, int frameIndex, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth, int destHeight, float winWidth, float winCenter, int[] pixels, int[] winWidthOut, int[] winCenterOut) {
        int[] window = new int[2];
        int result = readDicomImage(new File(dcmPath), srcX, srcY, srcWidth, srcHeight, destWidth, destHeight, winWidth, winCenter, pixels, window);
        winWidthOut[0] = window[0];
        winCenterOut[0] = window[1];
        return result;
    }

    /** The corner texts of an image of an exam's series, from the exam's patient and series. */
    @Implementation
    protected int GetShowImageInfo(String strStudyID, String strSerieUID, int imageNo, byte[] byResult) {
        return imageNo < 1 || imageNo > images(strStudyID, strSerieUID) ? NO_RECORD
                : showInfo(dicomValues(examPatient(strStudyID), strStudyID, imageNo), byResult);
    }

    /**
     * A U-disk series is a folder of the series' images as DICOM files, <image no>.dcm from 1: iArray gets the
     * image's width, height, window width and centre, frames (1), its lowest and highest value ([7], [8]) and the
     * series' image count ([9]).
     */
    @Implementation
    protected boolean GetUDiskImageInfo(String studyId, String serieUid, int nImageNo, String serieFile, int[] iArray) {
        Map<Integer, byte[]> dicom = readDicom(new File(serieFile, nImageNo + ".dcm"));
        if (dicom == null) {
            return false;
        }
        UDISK_SERIES.put(studyId + "/" + serieUid, serieFile);
        float[] values = pixelValues(dicom);
        int count = 0;
        while (new File(serieFile, (count + 1) + ".dcm").isFile()) {
            count++;
        }
        iArray[0] = Integer.parseInt(dicomText(dicom, "Columns"));
        iArray[1] = Integer.parseInt(dicomText(dicom, "Rows"));
        float[] window = dicomWindow(dicom, values);
        iArray[2] = (int) window[0];
        iArray[3] = (int) window[1];
        iArray[4] = 1;
        iArray[7] = Integer.MAX_VALUE;
        iArray[8] = Integer.MIN_VALUE;
        for (float value : values) {
            iArray[7] = Math.min(iArray[7], (int) value);
            iArray[8] = Math.max(iArray[8], (int) value);
        }
        iArray[9] = count;
        return true;
    }

    /** Reads an image of a U-disk series (GetUDiskImageInfo), as ReadRemoteDicom reads the image. */
    @Implementation
    protected int ReadUDiskDicom(String serieFile, String strStudyID, String strSerieUID, int imageNo, int frameIndex, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth, int destHeight, float winWidth, float winCenter, int[] pixelBuffer) {
        return readDicomImage(new File(serieFile, imageNo + ".dcm"), srcX, srcY, srcWidth, srcHeight, destWidth, destHeight, winWidth, winCenter, pixelBuffer, null);
    }

    /** The corner texts of an image of a U-disk series opened by GetUDiskImageInfo, from its file. */
    @Implementation
    protected int GetUDiskShowInfo(String strStudyID, String strSerieUID, int nFrameNo, byte[] byResult) {
        String series = UDISK_SERIES.get(strStudyID + "/" + strSerieUID);
        Map<Integer, byte[]> dicom = series == null ? null : readDicom(new File(series, nFrameNo + ".dcm"));
        return dicom == null ? NO_RECORD : showInfo(dicomValues(dicom), byResult);
    }

    /**
     * Maps points (x, y pairs in doodleValues) from the image to the view (toImage false) or back, by the image
     * region srcValues (left, top, right, bottom) that is drawn into the view rectangle destValues.
     */
    @Implementation
    protected boolean GetDoodlePosition(int viewWidth, int viewHeight, float[] destValues, float[] srcValues, boolean toImage, float[] doodleValues) {
        float scaleX = (destValues[2] - destValues[0]) / (srcValues[2] - srcValues[0]);
        float scaleY = (destValues[3] - destValues[1]) / (srcValues[3] - srcValues[1]);
        if (viewWidth <= 0 || viewHeight <= 0 || !(scaleX > 0) || !(scaleY > 0) || Float.isInfinite(scaleX * scaleY)) {
            return false;
        }
        for (int i = 0; i + 1 < doodleValues.length; i += 2) {
            doodleValues[i] = toImage ? srcValues[0] + (doodleValues[i] - destValues[0]) / scaleX : destValues[0] + (doodleValues[i] - srcValues[0]) * scaleX;
            doodleValues[i + 1] = toImage ? srcValues[1] + (doodleValues[i + 1] - destValues[1]) / scaleY : destValues[1] + (doodleValues[i + 1] - srcValues[1]) * scaleY;
        }
        return true;
    }

    /**
     * The view state as the same-screen room shares it (reverse) and back. relativeData: the image region (x, y,
     * width, height) in image pixels, the cache width and height and the view rectangle (x, y, width, height) in
     * view pixels, and the sender's view aspect ratio. Shared, the region is in parts of the image, the cache and
     * rectangle in parts of the view's height; taken back, the sender's view (of its aspect) is fitted into this one.
     */
    @Implementation
    protected boolean GetRelativeData(String studyId, String seriesUid, int mode, int viewWidth, int viewHeight, int imageWidth, int imageHeight, boolean reverse, float[] relativeData) {
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0 || !(relativeData[10] > 0)) {
            return false;
        }
        float height = reverse ? viewHeight : Math.min(viewHeight, viewWidth / relativeData[10]);
        float[] scale = {imageWidth, imageHeight, imageWidth, imageHeight, height, height, height, height, height, height};
        float[] offset = {0, 0, 0, 0, 0, 0, reverse ? 0 : (viewWidth - height * relativeData[10]) / 2, reverse ? 0 : (viewHeight - height) / 2, 0, 0};
        for (int i = 0; i < scale.length; i++) {
            relativeData[i] = reverse ? (relativeData[i] - offset[i]) / scale[i] : offset[i] + relativeData[i] * scale[i];
        }
        return true;
    }

    /** The slide the slide server holds: a placeholder image of its own size (there is no slide server here). */
    private static final String SLIDE = "stubs/native/slide.png";

    /** Width, height and scale factor (slide pixels per image pixel) of the slide. */
    @Implementation
    protected boolean GetRemoteNdpiInfo(String serverIp, int serverPort, float[] infos) {
        java.awt.image.BufferedImage slide = slide();
        if (slide == null) {
            return false;
        }
        infos[0] = slide.getWidth();
        infos[1] = slide.getHeight();
        infos[2] = 1;
        return true;
    }

    /** Reads the region (x, y, width, height) of the slide, scaled into mapWidth x mapHeight pixels. */
    @Implementation
    protected boolean ReadRemoteNdpi(String serverIp, int serverPort, int x, int y, int imageWidth, int imageHeight, int mapWidth, int mapHeight, int bufferSize, int[] mapPixels) {
        java.awt.image.BufferedImage slide = slide();
        if (slide == null || imageWidth <= 0 || imageHeight <= 0 || mapWidth <= 0 || mapHeight <= 0 || x < 0 || y < 0
                || x + imageWidth > slide.getWidth() || y + imageHeight > slide.getHeight() || mapPixels.length < mapWidth * mapHeight) {
            return false;
        }
        for (int row = 0; row < mapHeight; row++) {
            for (int column = 0; column < mapWidth; column++) {
                mapPixels[row * mapWidth + column] = 0xFF000000 | slide.getRGB(x + (int) ((long) column * imageWidth / mapWidth),
                        y + (int) ((long) row * imageHeight / mapHeight));
            }
        }
        return true;
    }

    /**
     * Pan and zoom of the slide view (the 15 values of NdpiParams), from the request. A state is the
     * region of the slide in view (left, top, width, height), its tile size in pixels, the view
     * rectangle it is drawn to (left, top, width, height), and how the drawn tile moves until the
     * next one: brightness 1 pans it by (contrast, gamma), another brightness zooms it by that
     * around (sharpness, opacity). Mode 1 fits the whole slide into the view; drag (2) moves the
     * gesture's starting state by the finger's way; pinch (3) scales it by the ratio of the
     * fingers' spans around their starting midpoint, within zoomMin..zoomMax; a gesture's end (0)
     * keeps it. False when no part of the slide would be in view.
     */
    @Implementation
    protected boolean GetOperateNdpi(int operateMode, int imageWidth, int imageHeight, int viewWidth, int viewHeight, float zoomMax, float zoomMin, float brightness, float contrast, float gamma, float left, float top, float right, float bottom, int mode, int flags, float zoom, float rotation, float offsetX, float offsetY, float[] dragParams, float[] moveParams, float[] operateParams) {
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0 || operateMode != 1 && (right <= 0 || offsetX <= 0)) {
            return false;
        }
        // view pixels per slide pixel, and the slide point at the view's top left corner
        double scale = operateMode == 1 ? Math.max(zoomMin, Math.min(zoomMax, Math.min((double) viewWidth / imageWidth,
                (double) viewHeight / imageHeight))) : offsetX / right;
        double x0 = operateMode == 1 ? (imageWidth - viewWidth / scale) / 2 : left - zoom / scale;
        double y0 = operateMode == 1 ? (imageHeight - viewHeight / scale) / 2 : top - rotation / scale;
        float panX = operateMode == 2 ? moveParams[0] - dragParams[0] : 0;
        float panY = operateMode == 2 ? moveParams[1] - dragParams[1] : 0;
        double startSpan = Math.hypot(dragParams[2] - dragParams[0], dragParams[3] - dragParams[1]);
        double factor = operateMode == 3 && startSpan > 0 ? Math.max(zoomMin, Math.min(zoomMax, scale
                * Math.hypot(moveParams[2] - moveParams[0], moveParams[3] - moveParams[1]) / startSpan)) / scale : 1;
        float pivotX = operateMode == 3 ? (dragParams[0] + dragParams[2]) / 2 : viewWidth / 2f;
        float pivotY = operateMode == 3 ? (dragParams[1] + dragParams[3]) / 2 : viewHeight / 2f;
        x0 += (pivotX * (1 - 1 / factor) - panX) / scale;
        y0 += (pivotY * (1 - 1 / factor) - panY) / scale;
        scale *= factor;
        double regionLeft = Math.max(0, x0);
        double regionTop = Math.max(0, y0);
        double regionWidth = Math.min(imageWidth, x0 + viewWidth / scale) - regionLeft;
        double regionHeight = Math.min(imageHeight, y0 + viewHeight / scale) - regionTop;
        if (regionWidth < 1 || regionHeight < 1) {
            return false;
        }
        float[] values = {(float) regionLeft, (float) regionTop, (float) regionWidth, (float) regionHeight,
                Math.max(1, Math.round((float) (regionWidth * scale))), Math.max(1, Math.round((float) (regionHeight * scale))),
                (float) ((regionLeft - x0) * scale), (float) ((regionTop - y0) * scale), (float) (regionWidth * scale),
                (float) (regionHeight * scale), (float) factor, panX, panY, pivotX, pivotY};
        System.arraycopy(values, 0, operateParams, 0, values.length);
        return true;
    }

    private static java.awt.image.BufferedImage slide() {
        try {
            return javax.imageio.ImageIO.read(new File(SLIDE));
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static String[] examPatient(String examId) {
        for (String[] patient : PATIENTS) {
            if ((patient[0] + "-E1").equals(examId)) {
                return patient;
            }
        }
        for (String[] cine : CINE_EXAMS) {
            if ((cine[0] + "-E2").equals(examId)) {
                return patientByNo(cine[0]);
            }
        }
        return null;
    }

    /** An exam as modality, part, exam, findings, its series' images and ISPLAY: of EXAMS (0) or CINE_EXAMS (1); null for none. */
    private static String[] exam(String examId) {
        for (String[] cine : CINE_EXAMS) {
            if ((cine[0] + "-E2").equals(examId)) {
                return new String[] {cine[1], cine[2], cine[3], cine[4], cine[5], "1"};
            }
        }
        String[] patient = examPatient(examId);
        String[] exam = patient == null ? null : EXAMS[patient[5].equals(DEPTS[0][0]) ? 0 : 1];
        return exam == null ? null : new String[] {exam[0], exam[1], exam[2], exam[3], String.valueOf(IMAGES), "0"};
    }

    /** The images of an exam's series (its one series "exam id.1"), 0 for no such series. */
    private static int images(String studyId, String seriesUid) {
        String[] exam = exam(studyId);
        return exam == null || !seriesUid.equals(studyId + ".1") ? 0 : Integer.parseInt(exam[4]);
    }

    /** Base information of the patient with patient no patientId (the token is the platform user id). */
    @Implementation
    protected String GetPatientInfo(int serviceId, String token, String time, String patientId, int[] errcode) {
        // the app asks by the patient's serial no (FocusPatientCache.getFocusPatientSno)
        String[] patient = patientBySno(patientId) != null ? patientBySno(patientId) : patientByNo(patientId);
        if (patient == null) {
            errcode[0] = NO_RECORD;
            return "";
        }
        StringBuilder xml = new StringBuilder("<root>");
        appendPatient(xml, "patient", patient, token);
        errcode[0] = OK;
        return xml.append("</root>").toString();
    }

    @Implementation
    protected int IsDicomExist(String dcmPath) {
        return new File(dcmPath).isFile() ? 0 : 1;
    }

    /**
     * 2 with the flag set for an image file that is there, 0 for none.
     */
    @Implementation
    protected int IsImageExist(String imagePath, boolean[] imageFlags) {
        imageFlags[0] = new File(imagePath).isFile();
        return imageFlags[0] ? 2 : 0;
    }

    @Implementation
    protected int CloseLongConn(String token, String time) {
        return OK;
    }

    /**
     * The link to the hospital opens for the data account's signature (userId is the data account),
     * a data token, or (a patient's cloud images) the last six digits of a patient's id card number.
     */
    @Implementation
    protected int CreateLongConn(String svrIp, int svrPort, String token, String time, String orgCode, String userId, String uniqueId) {
        boolean patient = false;
        for (String[] row : PATIENTS) {
            patient |= token.length() == 6 && row[8].endsWith(token);
        }
        return userId.equals(accountBySignature(token)) || dataTokens.containsKey(token) || patient ? OK : WRONG_ACCOUNT;
    }

    /** The exam "orgCode,exam id" of the patient whose id card number ends in strToken (six digits). */
    @Implementation
    protected String GetPatientStudy(int serviceId, String strToken, String strTimestamp, String strStudyId, int[] iErrCode) {
        String examId = strStudyId.substring(strStudyId.indexOf(',') + 1);
        for (String[] patient : PATIENTS) {
            if (strToken.length() == 6 && patient[8].endsWith(strToken) && examPatient(examId) == patient) {
                iErrCode[0] = OK;
                return "<root>" + exam(patient, examId) + "</root>";
            }
        }
        iErrCode[0] = NO_RECORD;
        return "";
    }

    // Below, the calls with no comment of their own are not rebuilt: answered as by a hospital server that can't be reached.


    @Implementation
    protected int DownLoadPatientMedicalFile(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String strBusinessNo, String id, String savePath) {
        return NOT_REACHABLE;
    }

    /** The same-screen relay: the address connected to, the room entered, and the tasks sent to the room. */
    private static String remoteServer;
    private static String remoteRoom;
    public static final List<String> REMOTE_TASKS = new ArrayList<>();

    /** Hands on a task that another member of the room sent, as the native library calls back. */
    public static void deliverRemoteTask(int taskLevel, int activityId, int action, String... params) throws Exception {
        java.lang.reflect.Method callback = Class.forName("com.elviro.annetconsultation.samescreen.RemoteController")
                .getDeclaredMethod("SetRomoteMsg", int.class, int.class, int.class, int.class, String[].class);
        callback.setAccessible(true);
        callback.invoke(null, taskLevel, activityId, action, 1, params);
    }

    @Implementation
    protected boolean InitRemoteInfo(String hostAddr, int nport, int nReConnectNum, int nipv) {
        remoteServer = hostAddr != null && !hostAddr.isEmpty() && nport > 0 ? hostAddr + ":" + nport : null;
        remoteRoom = null;
        return remoteServer != null;
    }

    @Implementation
    protected int EnterRemoteRoom(String sSrcId, String nPassword, String roomId, String userId) {
        if (remoteServer == null) {
            return NOT_REACHABLE;
        }
        remoteRoom = roomId;
        return OK;
    }

    @Implementation
    protected boolean RemoteMeeting(boolean bEnter) {
        return remoteRoom != null;
    }

    @Implementation
    protected boolean RemoteResponse(boolean bEnter) {
        return remoteRoom != null;
    }

    @Implementation
    protected boolean SendRemoteNetMsg(int taskLevel, int activityID, int action, String[] params) {
        if (remoteRoom == null) {
            return false;
        }
        REMOTE_TASKS.add(remoteRoom + ":" + taskLevel + "/" + activityID + "/" + action + "/" + (params == null ? "" : String.join(",", params)));
        return true;
    }





    @Implementation
    protected String GetDoctorNDCUrl(int serviceId, String token, String strTime, String dataAccount, String bizNo, int[] errCode) {
        errCode[0] = NOT_REACHABLE;
        return "";
    }


    @Implementation
    protected String GetLabContent(int serviceId, String strToken, String strTime, String dataAccount, String strBusinessNo, String id, String conditionType, int[] errCode) {
        errCode[0] = NOT_REACHABLE;
        return "";
    }

    @Implementation
    protected String GetLabGraph(int serviceId, String strToken, String strTime, String dataAccount, String strBusinessNo, String itemId, int[] errCode) {
        errCode[0] = NOT_REACHABLE;
        return "";
    }

    @Implementation
    protected String GetLabList(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String strBusinessNo, int[] errCode) {
        errCode[0] = NOT_REACHABLE;
        return "";
    }




    @Implementation
    protected String GetPatientMedicalFileList(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String strBusinessNo, int[] errCode) {
        errCode[0] = NOT_REACHABLE;
        return "";
    }

    /** The patient's documents of a kind (pdfDocuments) that the hospital keeps as PDF files; userInfo is "orgCode,serial no". */
    @Implementation
    protected String GetPatientPdfMedicalFileList(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String userInfo, String pdfType, int[] iErrorCode) {
        String[] patient = pdfPatient(strToken, userInfo, iErrorCode);
        if (patient == null) {
            return "";
        }
        StringBuilder xml = new StringBuilder("<root>");
        for (String[] document : pdfDocuments(patient, pdfType)) {
            xml.append("<record><GROUPID>").append(document[1]).append("</GROUPID><GROUPNAME>").append(document[2])
                    .append("</GROUPNAME><RECORDID>").append(document[0]).append("</RECORDID><RECORDTOPIC>").append(document[3])
                    .append("</RECORDTOPIC><CREATOR>").append(document[4]).append("</CREATOR><CREATETIME>").append(document[5])
                    .append("</CREATETIME><MODIFYTIME>").append(document[5]).append("</MODIFYTIME></record>");
        }
        return xml.append("</root>").toString();
    }

    /** Writes the patient's document strRecordId (pdfDocuments) to fileFilePath: its page, as the hospital prints it. */
    @Implementation
    protected int DownloadPatientPdfMedicalFile(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String userInfo, String pdfType, String strRecordId, String fileFilePath) {
        int[] status = new int[1];
        String[] patient = pdfPatient(strToken, userInfo, status);
        for (String[] document : patient == null ? new ArrayList<String[]>() : pdfDocuments(patient, pdfType)) {
            if (document[0].equals(strRecordId)) {
                DcmtkJni.nLoadAnesFileProgress = 100;
                return pdfPage(java.util.Arrays.asList(document).subList(6, document.length), fileFilePath);
            }
        }
        return patient == null ? status[0] : NO_RECORD;
    }

    /** The patient of userInfo "orgCode,serial no" when the token may read it (recordPatient), else null. */
    private static String[] pdfPatient(String token, String userInfo, int[] errCode) {
        String[] parts = userInfo.split(",");
        String[] patient = parts.length > 1 ? patientBySno(parts[1]) : null;
        return recordPatient(token, parts[0] + "," + (patient == null ? "" : patient[0]), errCode);
    }

    /**
     * The patient's documents of a kind, each {record id, group id, group, title, author, day, then the lines of its
     * page}: PROC_GET_PDF_EMR its records (as GetEmrList lists them), PROC_GET_PDF_LABDETAIL its lab reports (labs),
     * one per lab and report day with its results; other kinds none. A page holds what the PDF standard font writes:
     * the document's ids, dates, codes and values.
     */
    private static List<String[]> pdfDocuments(String[] patient, String pdfType) {
        List<String[]> documents = new ArrayList<>();
        for (int i = 0; "PROC_GET_PDF_EMR".equals(pdfType) && i < EMR_NAMES.length; i++) {
            String id = patient[0] + "-" + (i + 1);
            String day = emrDay(patient, i);
            documents.add(new String[]{id, String.valueOf(i + 1), EMR_NAMES[i], EMR_NAMES[i], accountRow(patient[9])[2], day,
                    "EMRID  " + id, "PATIENTNO  " + patient[0], "DEPTNO  " + patient[5], "BEDNO  " + patient[6],
                    "INDATE  " + patient[7], "CREATETIME  " + day, "CREATOR  " + patient[9]});
        }
        Map<String, List<String>> reports = new java.util.LinkedHashMap<>();
        java.util.regex.Matcher item = java.util.regex.Pattern.compile("<FLABID>([^<]*)</FLABID>.*?<FLAB_NAME>([^<]*)</FLAB_NAME>"
                + "<FREPORTTIME>(\\S*)[^<]*</FREPORTTIME>.*?<FLAB_ITEM_CODE>([^<]*)</FLAB_ITEM_CODE>.*?<FRESULT_REFERENCE>([^<]*)"
                + "</FRESULT_REFERENCE><FRESULT_UNIT>([^<]*)</FRESULT_UNIT><FRESULT_VALUE>([^<]*)<")
                .matcher("PROC_GET_PDF_LABDETAIL".equals(pdfType) ? labs(patient) : "");
        while (item.find()) {
            List<String> report = reports.computeIfAbsent(item.group(1), id -> new ArrayList<>(java.util.Arrays.asList(id,
                    id.split("-")[1], item.group(2), item.group(2), "检验科", item.group(3), "FLABID  " + id, "FREPORTTIME  " + item.group(3))));
            report.add(item.group(4) + "  " + item.group(7) + " " + item.group(6) + "  (" + item.group(5) + ")");
        }
        for (List<String> report : reports.values()) {
            documents.add(report.toArray(new String[0]));
        }
        return documents;
    }

    @Implementation
    protected String GetURLParam(int serviceId, String strToken, String strTimestamp, String strUserId, String account, String strVn, int[] iErrCode) {
        iErrCode[0] = NOT_REACHABLE;
        return "";
    }

    /**
     * The doctor of the data account that signs the request, as a list of one: name, office (department code and
     * name) and role.
     */
    @Implementation
    protected String GetUserBaseInfo(int serviceId, String strToken, String strTimestamp, String strUserId, String account, String userId, int[] iErrCode) {
        String[] doctor = account != null && account.equals(accountBySignature(strToken)) ? accountRow(account) : null;
        if (doctor == null) {
            iErrCode[0] = WRONG_ACCOUNT;
            return "";
        }
        JsonArray list = new JsonArray();
        list.add(object("name", doctor[2], "office", doctor[4], "officeName", deptName(doctor[4]), "role", doctor[5]));
        iErrCode[0] = OK;
        return list.toString();
    }

    /** The PC program's smart-input window at "ip:port": its token first, then the messages it received. */
    private static final Map<String, List<String>> PC_WINDOWS = new HashMap<>();

    /** Opens the PC program's smart-input window, as its QR code shows it; returns its token and what it receives. */
    public static List<String> openPcWindow(String ip, int port, String token) {
        List<String> window = new ArrayList<>();
        window.add(token);
        PC_WINDOWS.put(ip + ":" + port, window);
        return window;
    }

    @Implementation
    protected int SendMessage2PC(String ip, int port, String token, String message, String userId) {
        List<String> window = PC_WINDOWS.get(ip + ":" + port);
        if (window == null) {
            return NOT_REACHABLE;
        }
        if (!window.get(0).equals(token)) {
            return 3;
        }
        window.add(message);
        return OK;
    }

    /** The U-disk data file: the stand-in U disk holds it unencrypted, so its text is the answer ("" when unreadable). */
    @Implementation
    protected String UncryptFileData(String filePath) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private String verify(String sign, String dataAccount, String password, int[] errorCode) {
        String stored = passwords.get(dataAccount);
        boolean valid = stored != null && signs(dataAccount, stored, sign)
                && (password == null || md5(password).equalsIgnoreCase(passwordMd5(stored)));
        String[] account = valid ? accountRow(dataAccount) : null;
        if (account == null) {
            errorCode[0] = WRONG_ACCOUNT;
            return "";
        }
        errorCode[0] = OK;
        return "<Doctor><Name>" + account[2] + "</Name><Gender>" + account[3] + "</Gender><Office>" + account[4]
                + "</Office><OfficeName>" + deptName(account[4]) + "</OfficeName><Role>" + account[5]
                + "</Role><GoodAt>" + account[6] + "</GoodAt></Doctor>";
    }

    private int changePassword(String signature, String userName, String newPasswordMd5) {
        if (!userName.equals(accountBySignature(signature))) {
            return passwords.containsKey(userName) ? WRONG_OLD_PASSWORD : WRONG_ACCOUNT;
        }
        // the link keeps only md5(password) from here on: signatures are checked against it
        passwords.put(userName, "md5:" + newPasswordMd5);
        return OK;
    }

    private String deptInfo(String token, String dataAccount, boolean ownLists, int[] errorCode) {
        if (!dataAccount.equals(accountBySignature(token))) {
            errorCode[0] = WRONG_ACCOUNT;
            return "";
        }
        StringBuilder xml = new StringBuilder("<root>");
        for (String[] dept : DEPTS) {
            int patients = 0;
            for (String[] patient : PATIENTS) {
                patients += dept[0].equals(patient[5]) && "0".equals(patient[10]) ? 1 : 0;
            }
            xml.append("<dept code=\"").append(dept[0]).append("\"><DeptName>").append(dept[1])
                    .append("</DeptName><PatientNum>").append(patients).append("</PatientNum><TotalBedNum>")
                    .append(dept[2]).append("</TotalBedNum><UsedBedNum>").append(patients)
                    .append("</UsedBedNum></dept>");
        }
        // the patient list's own lists: followed (GZBR) and marked (GZBR1) patients of the account
        String[][] own = ownLists ? new String[][] {{"GZBR", "我关注的病人", concerned.toString()}, {"GZBR1", "我标记的病人", marked.toString()}} : new String[0][];
        for (String[] list : own) {
            xml.append("<dept code=\"").append(list[0]).append("\"><DeptName>").append(list[1]).append("</DeptName><PatientNum>")
                    .append(list[2].split(dataAccount + "/", -1).length - 1).append("</PatientNum></dept>");
        }
        errorCode[0] = OK;
        return xml.append("</root>").toString();
    }

    /**
     * deptType 1: the department's in-patients; 2: the patients the account follows; 4: the
     * patients it marked.
     */
    private String patientList(String token, String dataAccount, String deptCode, int deptType, int[] errorCode) {
        if (!dataAccount.equals(accountBySignature(token))) {
            errorCode[0] = WRONG_ACCOUNT;
            return "";
        }
        String tag = deptType == 2 ? "Attention" : deptType == 4 ? "Marked" : "patient";
        StringBuilder xml = new StringBuilder("<root>");
        for (String[] patient : PATIENTS) {
            String key = dataAccount + "/" + patient[1];
            boolean listed = deptType == 2 ? concerned.contains(key) : deptType == 4 ? marked.contains(key)
                    : deptCode.equals(patient[5]);
            if (listed && "0".equals(patient[10])) {
                appendPatient(xml, tag, patient, dataAccount);
            }
        }
        errorCode[0] = OK;
        return xml.append("</root>").toString();
    }

    private String medicalRecord(String token, String businessNo, String procName, int[] errCode) {
        String[] patient = recordPatient(token, businessNo, errCode);
        if (patient != null && procName.endsWith("GETLABDETAIL")) {
            return "<result procName=\"" + procName + "\">" + labs(patient) + "</result>";
        }
        if (patient != null && procName.endsWith("GETZYORDERS")) {
            return "<result procName=\"" + procName + "\">" + wardOrders(patient) + "</result>";
        }
        if (patient != null && procName.endsWith("GETEHRCOMMEXAM")) {
            return "<result procName=\"" + procName + "\">" + exams(patient) + "</result>";
        }
        if (patient != null && procName.equals("APP_GET_OUTPATIENT_RECIPE")) {
            return recipes(patient, procName);
        }
        if (patient == null || !procName.endsWith("GETPATIENTINFO")) {
            errCode[0] = patient == null ? errCode[0] : NO_RECORD;
            return "";
        }
        return "<result procName=\"" + procName + "\"><response><NAME>" + patient[2] + "</NAME><SEX>" + patient[3]
                + "</SEX><BIRTHDAY>" + patient[4] + "</BIRTHDAY><ID_NO>" + patient[8] + "</ID_NO><SELF_NUM>"
                + patient[11] + "</SELF_NUM><" + ("1".equals(patient[10]) ? "MZ_NO>" : "ZY_NO>") + patient[0]
                + ("1".equals(patient[10]) ? "</MZ_NO>" : "</ZY_NO>") + "<INTIMES>1</INTIMES></response></result>";
    }

    /** The patient's recipes, one response per drug, written from the recipe, drug and patient data. */
    private static String recipes(String[] patient, String procName) {
        StringBuilder xml = new StringBuilder("<result procName=\"" + procName + "\">");
        for (String[] recipe : RECIPES) {
            if (!recipe[0].equals(patient[0])) {
                continue;
            }
            String[] drug = null;
            for (String[] row : DRUGS) {
                drug = row[0].equals(recipe[2]) ? row : drug;
            }
            String[] frequency = null;
            for (String[] row : FREQUENCIES) {
                frequency = row[0].equals(recipe[5]) ? row : frequency;
            }
            String[][] fields = {{"RECIPE_NO", recipe[1]}, {"NAME", patient[2]}, {"ITEM_CODE", drug[0]},
                    {"ITEM_NAME", drug[1]}, {"DRUG_QUALITY", drug[2]}, {"DOSE_ONCE", recipe[3]}, {"DOSE_UNIT", drug[3]},
                    {"USE_NAME", recipe[4]}, {"RECIPE_AVGE_CODE", frequency[0]}, {"RECIPE_AVGE", frequency[1]},
                    {"DAYS", recipe[6]}, {"QTY", "1"}, {"QTY_UNIT", drug[5]}, {"UNIT_PRICE", drug[7]},
                    {"RECIPE_TYPE", recipe[7]}, {"SKIN_TEST", recipe[8]}, {"LIMIT_FLAG", recipe[9]},
                    {"URGENT_FLAG", recipe[10]}, {"DEPT_NAME", deptName(patient[5])}, {"RECIPE_DEPT", deptName(patient[5])},
                    {"DOCTOR_NAME", accountRow(patient[9])[2]}, {"BEGIN_DATE", patient[7]},
                    {"OPERATE_DATE", patient[7] + " 09:30:00"}};
            xml.append("<response>");
            for (String[] field : fields) {
                xml.append('<').append(field[0]).append('>').append(field[1]).append("</").append(field[0]).append('>');
            }
            xml.append("</response>");
        }
        return xml.append("</result>").toString();
    }

    /**
     * Lab reports on the admission day and every LAB_DAYS days after, up to today; each value is
     * drawn from the patient, item and day, and flagged 1 above / 2 below the reference range.
     */
    private static String labs(String[] patient) {
        StringBuilder xml = new StringBuilder();
        LocalDate day = LocalDate.parse(patient[7]);
        for (int report = 0; !day.isAfter(LocalDate.now()); report++, day = day.plusDays(LAB_DAYS)) {
            for (String[] item : LAB_ITEMS) {
                double low = Double.parseDouble(item[4]);
                double high = Double.parseDouble(item[5]);
                double share = (Math.abs((patient[0] + item[1] + day).hashCode()) % 140 - 20) / 100.0;
                String value = String.format("%.1f", low + (high - low) * share);
                double number = Double.parseDouble(value);
                xml.append("<response><FLABID>").append(patient[0]).append('-').append(item[0].hashCode() & 0xFFFF)
                        .append('-').append(report).append("</FLABID><FEHRID>").append(patient[1]).append("</FEHRID><FLAB_NAME>")
                        .append(item[0]).append("</FLAB_NAME><FREPORTTIME>").append(day).append(" 08:00:00</FREPORTTIME><FPATIENT_NAME>")
                        .append(patient[2]).append("</FPATIENT_NAME><FLAB_ITEM_CH_NAME>").append(item[2])
                        .append("</FLAB_ITEM_CH_NAME><FLAB_ITEM_CODE>").append(item[1]).append("</FLAB_ITEM_CODE><FLAB_ITEM_EN_NAME>")
                        .append(item[1]).append("</FLAB_ITEM_EN_NAME><FRESULT_REFERENCE>").append(item[4]).append('-')
                        .append(item[5]).append("</FRESULT_REFERENCE><FRESULT_UNIT>").append(item[3])
                        .append("</FRESULT_UNIT><FRESULT_VALUE>").append(value).append("</FRESULT_VALUE><ISEXCEPTION>")
                        .append(number > high ? 1 : number < low ? 2 : 0).append("</ISEXCEPTION><FSNO_HOSPITAL>")
                        .append(patient[0]).append("</FSNO_HOSPITAL></response>");
            }
        }
        return xml.toString();
    }

    /**
     * The ward orders of the patient's department, started on the admission day, then the orders
     * sent for the patient (SaveOrders; their order flag, 1 long-term / 2 temporary, is the other
     * way round from the order class here).
     */
    private static String wardOrders(String[] patient) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < WARD_ORDERS.length; i++) {
            String[] order = WARD_ORDERS[i];
            if (order[0].equals(patient[5])) {
                rows.add(new String[]{patient[0] + "-O" + i, order[1], order[2], order[3], order[4], order[5], patient[7]});
            }
        }
        for (com.google.gson.JsonElement sent : orders.getOrDefault(patient[0], new JsonArray())) {
            JsonObject order = sent.getAsJsonObject();
            rows.add(new String[]{order.get("orderId").getAsString(), "1".equals(order.get("orderFlag").getAsString()) ? "2" : "1",
                    order.get("drugName").getAsString(), order.get("onceDosage").getAsString(), order.get("usage").getAsString(),
                    order.get("orderFrequence").getAsString(), order.get("startTime").getAsString()});
        }
        StringBuilder xml = new StringBuilder();
        for (String[] row : rows) {
            xml.append("<response><FEHRID>").append(patient[1]).append("</FEHRID><FORDERID>").append(row[0])
                    .append("</FORDERID><FORDER_CLASS>").append(row[1])
                    .append("</FORDER_CLASS><FDRUG_NAME>").append(row[2]).append("</FDRUG_NAME><FONCE_DOSE>")
                    .append(row[3]).append("</FONCE_DOSE><FUSAGE>").append(row[4]).append("</FUSAGE><FDRUG_AVGE>")
                    .append(row[5]).append("</FDRUG_AVGE><FORDER_START_DATE>").append(row[6])
                    .append("</FORDER_START_DATE><FORDER_END_DATE></FORDER_END_DATE><SNO>").append(patient[1])
                    .append("</SNO></response>");
        }
        return xml.toString();
    }

    /** One exam of the department's kind, and the patient's cine exam if any, the day after admission, reported by the patient's doctor. */
    private static String exams(String[] patient) {
        return exam(patient, patient[0] + "-E1") + (examPatient(patient[0] + "-E2") == patient ? exam(patient, patient[0] + "-E2") : "");
    }

    /** An exam of the patient as its exam list (exams) and the cloud images (GetPatientStudy) answer it. */
    private static String exam(String[] patient, String examId) {
        String[] exam = exam(examId);
        String day = emrDay(patient, 1);
        String doctor = accountRow(patient[9])[2];
        return "<response><FEXAMID>" + examId + "</FEXAMID><FIN_DATE>" + patient[7] + "</FIN_DATE><FSUB_DOCTOR_NAME>"
                + doctor + "</FSUB_DOCTOR_NAME><FSUB_DEPT_NAME>" + deptName(patient[5]) + "</FSUB_DEPT_NAME><FEXAM_DEPT>影像科"
                + "</FEXAM_DEPT><FEXAMDESC>" + exam[2] + "</FEXAMDESC><FEXAM_TIME>" + day + " 10:00:00</FEXAM_TIME>"
                + "<FIMAGE_DESC>" + exam[3] + "</FIMAGE_DESC><FEXAM_REPORT_DATE>" + day + "</FEXAM_REPORT_DATE><FEXAM_REPORTOR>"
                + doctor + "</FEXAM_REPORTOR><FEXAM_REPORT_TIME>" + day + " 15:00:00</FEXAM_REPORT_TIME><FEXAM_PART>" + exam[1]
                + "</FEXAM_PART><FEXAM_MODALITY>" + exam[0] + "</FEXAM_MODALITY><FSTATUS>1</FSTATUS><NAME>" + patient[2]
                + "</NAME><IDNO>" + patient[8] + "</IDNO><PHONENO>" + patient[11] + "</PHONENO><GENDER>" + genderCode(patient)
                + "</GENDER><AGE>" + age(patient[4]) + "</AGE><PATIENT_UID>" + patient[0] + "</PATIENT_UID></response>";
    }

    /**
     * The operations of the department's patients (all departments for an empty code or "-1"),
     * under tag: "operation" for the schedule (which shows the sex as written), "anescarelist" for
     * the anesthesia list (which reads it coded).
     */
    private static String operations(String token, String deptCode, String tag, int[] errorCode) {
        if (accountBySignature(token) == null) {
            errorCode[0] = WRONG_ACCOUNT;
            return "";
        }
        StringBuilder xml = new StringBuilder("<root>");
        for (String[] operation : OPERATIONS) {
            String[] patient = patientByNo(operation[0]);
            if (deptCode == null || deptCode.isEmpty() || "-1".equals(deptCode) || deptCode.equals(patient[5])) {
                xml.append('<').append(tag).append('>').append(operationFields(operation, patient, "operation".equals(tag) ? patient[3] : genderCode(patient))).append("</").append(tag).append('>');
            }
        }
        errorCode[0] = OK;
        return xml.append("</root>").toString();
    }

    /** The fields of an operation; the times follow from its day and start time. */
    private static String operationFields(String[] operation, String[] patient, String gender) {
        String day = emrDay(patient, Integer.parseInt(operation[2]));
        String start = day + " " + operation[3];
        return "<OPERATIONID>" + patient[0] + "-OP1</OPERATIONID><OPERATIONDATE>" + day + "</OPERATIONDATE><OPERATIONTIME>"
                + start + "</OPERATIONTIME><OPERATIONSTARTTIME>" + start + "</OPERATIONSTARTTIME><OPERATIONNAME>" + operation[1]
                + "</OPERATIONNAME><OPERATIONROOMID>" + operation[4] + "</OPERATIONROOMID><OPERATIONTABLEID>" + operation[5]
                + "</OPERATIONTABLEID><OPERATIONSTATE>" + (LocalDate.parse(day).isBefore(LocalDate.now()) ? "已完成" : "已预约")
                + "</OPERATIONSTATE><PATIENTNO>" + patient[0] + "</PATIENTNO><PATIENTSNO>" + patient[1] + "</PATIENTSNO><PATIENTNAME>"
                + patient[2] + "</PATIENTNAME><PATIENTGENDER>" + gender + "</PATIENTGENDER><PATIENTAGE>" + age(patient[4]).replace("岁", "")
                + "</PATIENTAGE><PATIENTDEPTCODE>" + patient[5] + "</PATIENTDEPTCODE><PATIENTDEPTNAME>" + deptName(patient[5])
                + "</PATIENTDEPTNAME><PATIENTBEDNO>" + patient[6] + "</PATIENTBEDNO><SURGEONNAME>" + accountRow(patient[9])[2]
                + "</SURGEONNAME><ASSISTANT1>" + operation[6] + "</ASSISTANT1><ANESTHESIAMETHOD>" + operation[7]
                + "</ANESTHESIAMETHOD><ANESTHESIADOCTOR>" + operation[8] + "</ANESTHESIADOCTOR><INDATE>" + patient[7] + "</INDATE>";
    }

    /**
     * The patient of business no "orgCode,patient no[,...]" when the token may read it, else null. A data token
     * reads the patient it was made for, "orgCode,sno" (a shared record) or "orgCode,patient no".
     */
    private static String[] recordPatient(String token, String businessNo, int[] errCode) {
        String[] parts = businessNo.split(",");
        String[] patient = parts.length > 1 ? patientByNo(parts[1]) : null;
        String[] dataToken = dataTokens.get(token);
        String[] madeFor = dataToken == null ? new String[0] : dataToken[1].split(",");
        String[] tokenPatient = madeFor.length < 2 ? null
                : patientBySno(madeFor[1]) != null ? patientBySno(madeFor[1]) : patientByNo(madeFor[1]);
        boolean allowed = accountBySignature(token) != null || dataToken != null && parts[0].equals(madeFor[0])
                && patient != null && patient == tokenPatient && Long.parseLong(dataToken[2]) > System.currentTimeMillis();
        errCode[0] = !allowed ? WRONG_ACCOUNT : patient == null ? NO_RECORD : OK;
        return errCode[0] == OK ? patient : null;
    }

    private static String emrDay(String[] patient, int index) {
        return LocalDate.parse(patient[7]).plusDays(index).toString();
    }

    private static void appendPatient(StringBuilder xml, String tag, String[] patient, String account) {
        String key = account + "/" + patient[1];
        xml.append('<').append(tag).append("><NAME>").append(patient[2]).append("</NAME><GENDER>").append(genderCode(patient))
                .append("</GENDER><BIRTHDAY>").append(patient[4]).append("</BIRTHDAY><AGE>").append(age(patient[4]))
                .append("</AGE><PATIENTNO>").append(patient[0]).append("</PATIENTNO><PATIENTSNO>").append(patient[1])
                .append("</PATIENTSNO><DEPTNO>").append(patient[5]).append("</DEPTNO><DEPTNAME>")
                .append(deptName(patient[5])).append("</DEPTNAME><BEDNO>").append(patient[6])
                .append("</BEDNO><PATIENTSTARTTIME>").append(patient[7]).append("</PATIENTSTARTTIME><IDNO>")
                .append(patient[8]).append("</IDNO><TREATTYPE>2</TREATTYPE><PATIENTINSTATE>1</PATIENTINSTATE>")
                .append("<DOCTORCODE>").append(patient[9]).append("</DOCTORCODE><CONCERNED>")
                .append(concerned.contains(key) ? 1 : 0).append("</CONCERNED><MARKED>").append(marked.contains(key) ? 1 : 0)
                .append("</MARKED></").append(tag).append('>');
    }

    private static String records(List<String[]> patients, int[] errorCode) {
        StringBuilder xml = new StringBuilder("<root>");
        for (String[] patient : patients) {
            xml.append("<record><NAME>").append(patient[2]).append("</NAME><AGE>").append(age(patient[4]))
                    .append("</AGE><GENDER>").append(genderCode(patient)).append("</GENDER><BEDNO>").append(patient[6])
                    .append("</BEDNO><BUSINESSNO>").append(patient[1]).append("</BUSINESSNO><BUSINESSTYPE>")
                    .append("1".equals(patient[10]) ? 1 : 2).append("</BUSINESSTYPE><PATIENTNO>").append(patient[0])
                    .append("</PATIENTNO><DEPTCODE>").append(patient[5]).append("</DEPTCODE><DEPTNAME>").append(deptName(patient[5]))
                    .append("</DEPTNAME><BEGINTIME>").append(patient[7]).append("</BEGINTIME><DOCTORCODE>").append(patient[9])
                    .append("</DOCTORCODE></record>");
        }
        errorCode[0] = OK;
        return xml.append("</root>").toString();
    }

    private static String answer(String token, String listName, JsonArray list, int[] err) {
        if (accountBySignature(token) == null) {
            err[0] = WRONG_ACCOUNT;
            return "";
        }
        JsonObject answer = new JsonObject();
        answer.add(listName, list);
        err[0] = OK;
        return answer.toString();
    }

    private static JsonObject object(String... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    private static boolean matches(String value, String condition) {
        return condition == null || condition.isEmpty() || value.contains(condition);
    }

    private static String age(String birthday) {
        return (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4))) + "岁";
    }

    /** The sex as the hospital link codes it: 1 male, 2 female. */
    private static String genderCode(String[] patient) {
        return "男".equals(patient[3]) ? "1" : "2";
    }

    private static String deptName(String code) {
        for (String[] dept : DEPTS) {
            if (dept[0].equals(code)) {
                return dept[1];
            }
        }
        return "";
    }

    private static String[] accountRow(String account) {
        for (String[] row : ACCOUNTS) {
            if (row[0].equals(account)) {
                return row;
            }
        }
        return null;
    }

    private static String[] patientBySno(String sno) {
        for (String[] patient : PATIENTS) {
            if (patient[1].equals(sno)) {
                return patient;
            }
        }
        return null;
    }

    private static String[] patientByNo(String patientNo) {
        for (String[] patient : PATIENTS) {
            if (patient[0].equals(patientNo)) {
                return patient;
            }
        }
        return null;
    }

    /** The account whose signature md5(account;md5(password);) this is (hex in either case), or null. */
    private static String accountBySignature(String signature) {
        for (Map.Entry<String, String> entry : passwords.entrySet()) {
            if (signs(entry.getKey(), entry.getValue(), signature)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The app signs with upper-case MD5 hex (CommonUtil.md5), the seeded data tokens are lower case. */
    private static boolean signs(String account, String password, String sign) {
        String token = passwordMd5(password);
        return md5(account + ";" + token.toLowerCase() + ";").equalsIgnoreCase(sign)
                || md5(account + ";" + token.toUpperCase() + ";").equalsIgnoreCase(sign);
    }

    private static String passwordMd5(String password) {
        return password.startsWith("md5:") ? password.substring(4) : md5(password);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
