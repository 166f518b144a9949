/*
 * Fetches operation-scheduling departments and operation orders for a hospital, and updates a
 * patient's follow state, all through native DcmtkJni calls. Each method reads the data account
 * and token from a hospital bean, sends an MD5 of "account;token;" with a millisecond timestamp,
 * and passes a one-element int array that the native call fills with a status code. The department
 * and order methods hand the raw reply string to XmlUtil parsers and wrap the parsed list and the
 * code in a CDSRequestResult. The class is a singleton reached through getInstance.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CdsOperationManager {
    /**
     * Passed as the first argument of every native call in this class.
     */
    private static int cdsAppId = 24567;
    private static String authPrefix = "";
    private static String cachedToken = "";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    static CdsOperationManager instance = new CdsOperationManager();

    private CdsOperationManager() {
    }

    public static CdsOperationManager getInstance() {
        return instance;
    }

    /**
     * The department list starts empty, so a null hospital or an empty address still yields a
     * result with an empty list and a default code.
     */
    public CDSRequestResult getOperationDepartmentList(NewHospitalBean curHospital) {
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        List<PatientDepartmentBean> infos = new ArrayList<>();
        if (curHospital != null) {
            String cdsUrl;
            String dataAccount;
            String dataToken;
            // Only the hospital itself is null-checked; its organization config, focus info and
            // user data account must all be non-null, or these lines throw.
            NewHospitalBean.OrganizationConfigBean organizationBean = curHospital.getOrganizationConfig();
            NewHospitalBean.HospitalFocusInfoBean focusBean = curHospital.getFocusInfo();
            NewHospitalBean.UserDataAccountBean userDataAccountBean = curHospital.getUserDataAccount();
            cdsUrl = organizationBean.getCdsAddress();
            String orgCode = curHospital.getOrgCode();
            double cdsVersion = organizationBean.getCdsVersion();
            dataAccount = userDataAccountBean.getDataAccount();
            dataToken = userDataAccountBean.getDataToken();
            String focusDepartmentCode = focusBean.getDepartmentCode();
            String timestamp = System.currentTimeMillis() + "";
            // The signature hashes the account and the token, each followed by ";". For example,
            // account "a" and token "t" give md5("a;t;").
            String mtoken = CommonUtil.md5(dataAccount + ";" + dataToken + ";");
            // The address only decides whether a call is made; it is not passed to the native
            // method.
            if (!CommonUtil.isEmpty(cdsUrl)) {
                String reslut = "";
                // Acts as an out-parameter: the native call writes its status code into slot 0.
                int result_code_arr[] = new int[1];
                DcmtkJni dcmtkJni = new DcmtkJni();
                long start = System.currentTimeMillis();
                // Versions of 2.0 and above use the variant that also takes the session user id,
                // and exactly 1.0 uses the older call. Any other version, such as 1.5, makes no
                // call, so the parser gets "" and the code stays 0.
                if (cdsVersion >= 2.0) {
                    String accountId = SessionCache.getUserId();
                    reslut = dcmtkJni.GetOperationSchedulingDeptA(cdsAppId, mtoken, timestamp, orgCode,
                            accountId, dataAccount, result_code_arr);
                } else if(cdsVersion == 1.0){
                    reslut = dcmtkJni.GetOperationSchedulingDept(cdsAppId, mtoken, timestamp, orgCode, dataAccount, result_code_arr);
                }
                long end = System.currentTimeMillis();
                cdsRequestResult.setCode(result_code_arr[0]);
                Logger.logInfo(CdsOperationManager.class, "getOperationDepartmentList time:" + (end - start));
                // The focus department code goes to the parser along with the reply.
                infos = XmlUtil.parseDepartments(reslut, focusDepartmentCode);
            } else {
                Logger.logInfo(CdsOperationManager.class, "getOperationDepartmentList ---- cdr地址为空");
            }
        } else {
            Logger.logInfo(CdsOperationManager.class, "getOperationDepartmentList ---- 医院信息不能为空");
        }
        cdsRequestResult.setDepartmentList(infos);
        return cdsRequestResult;
    }

    /**
     * Unlike the department lookup, there is no version branch: the same native call is always
     * made, and it carries the focus department code.
     */
    public CDSRequestResult getOperationOrderList(NewHospitalBean curHospital) {
        CDSRequestResult result = new CDSRequestResult();
        List<PatientOperationOrderBean> orders = new ArrayList<>();
        if (curHospital != null) {
            String cdsUrl = curHospital.getOrganizationConfig().getCdsAddress();
            String orgCode = curHospital.getOrgCode();
            String dataAccount = curHospital.getUserDataAccount().getDataAccount();
            String dataToken = curHospital.getUserDataAccount().getDataToken();
            String focusDepartmentCode = curHospital.getFocusInfo().getDepartmentCode();
            String timestamp = System.currentTimeMillis() + "";
            String mtoken = CommonUtil.md5(dataAccount + ";" + dataToken + ";");
            if (!CommonUtil.isEmpty(cdsUrl)) {
                int result_code_arr[] = new int[1];
                DcmtkJni dcmtkJni = new DcmtkJni();
                long start = System.currentTimeMillis();
                String reslut = dcmtkJni.GetOperationInfoList(cdsAppId, mtoken, timestamp, orgCode,
                        dataAccount, focusDepartmentCode, result_code_arr);
                long end = System.currentTimeMillis();
                result.setCode(result_code_arr[0]);
                Logger.logInfo(CdsOperationManager.class, "getDepartmentList time:" + (end - start));
                orders = XmlUtil.parseOperationOrders(reslut, focusDepartmentCode);
            } else {
                Logger.logInfo(CdsOperationManager.class, "cdr地址为空");
            }
        } else {
            Logger.logInfo(CdsOperationManager.class, "医院信息不能为空");
        }

        // Sorts orders in ascending natural order of getOperationTime. Every parsed order must
        // have a non-null operation time, or compareTo throws.
        Collections.sort(orders, new Comparator() {
            @Override
            public int compare(Object lho, Object rho) {
                return compareOperationTime((PatientOperationOrderBean) lho, (PatientOperationOrderBean) rho);
            }

            public int compareOperationTime(PatientOperationOrderBean lhs, PatientOperationOrderBean rhs) {
                return lhs.getOperationTime().compareTo(rhs.getOperationTime());
            }
        });
        result.setOperationOrderList(orders);
        return result;
    }

    //修改绑定患者关注
    public String updateBindedPatient(PatientBean patient) {
        String result = "";
        NewHospitalBean hospital = DaoManager.getInstance().getHospitalDao().getSelected();
        if (hospital != null) {
            // The patient number is sent with a trailing ";".
            String patientSno = patient.getPatientSno() + ";";
            String timeStamp = System.currentTimeMillis() + "";
            String orgCode = hospital.getOrgCode();
            String acscount = hospital.getUserDataAccount().getDataAccount();
            String token = hospital.getUserDataAccount().getDataToken();
            String mtoken = CommonUtil.md5(acscount + ";" + token + ";");
            DcmtkJni dcmtkJni = new DcmtkJni();
            boolean state = false;
            String concerned = patient.getConcerned();
            // Sends true only when concerned is exactly "0"; any other value, including null,
            // sends false.
            if ("0".equals(concerned)) {
                state = true;
            }
            // Concatenating with "" turns the native return value into a String, whatever its
            // type.
            result = dcmtkJni.UpdateBindedPatient(cdsAppId, mtoken, timeStamp, orgCode, acscount, patientSno, state) + "";
        }
        return result;
    }
}
