/*
 * Caches the selected hospital's focused patient in static fields, loaded lazily the first time a
 * getter reads an empty field. loadFocusPatient first copies identifiers from the selected
 * NewHospitalBean's focus patient. It then parses ClinicalRecordCache's BASEINFO text with XmlUtil
 * for the demographic fields, and that step overwrites the patientNo and deptNo from the first
 * step. clear blanks the fields but not the record files, so the next getter reloads from the DAO
 * and from whatever BASEINFO text ClinicalRecordCache still holds.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.HospitalDao;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.XmlUtil;

import java.io.File;

/**
 * Focus patient Cache
 */
public class FocusPatientCache {
    private static boolean loaded = false;

    private static String orgCode = "";
    private static String orgName = "";
    private static String focusPatientSno = "";
    private static String patientName = "";
    private static String gender = "";
    private static String age = "";
    private static String patientNo = "";
    private static String bedNo = "";
    private static String onHospitalDays = "";
    private static String deptNo = "";
    private static String deptName = "";

    public static void clear() {
        orgName = "";
        focusPatientSno = "";
        orgCode = "";
        patientName = "";
        gender = "";
        age = "";
        patientNo = "";
        bedNo = "";
        onHospitalDays = "";
        deptName = "";
        deptNo = "";
    }

    /**
     * Any empty field triggers a reload of all fields, not just the one requested. If the value
     * stays empty, for example with no selected hospital and no BASEINFO, every call reloads
     * again.
     */
    public static String getFocusPatientSno() {
        if (CommonUtil.isEmpty(focusPatientSno)) {
            loadFocusPatient();
        }

        return focusPatientSno;
    }


    public static String getOrgCode() {
        if (CommonUtil.isEmpty(orgCode)) {
            loadFocusPatient();
        }

        return orgCode;
    }

    public static String getPatientNo() {
        if (CommonUtil.isEmpty(patientNo)) {
            loadFocusPatient();
        }

        return patientNo;
    }

    /**
     * 机构编码/患者编号，影像缓存中该患者的目录
     */
    public static String getPatientKey() {
        // Calls two getters, and either may trigger a reload. With orgCode "A01" and sno "123" on
        // a system whose separator is '/', the key is "A01/123".
        return getOrgCode() + File.separator + getFocusPatientSno();
    }

    public static String getOrgName() {
        if (CommonUtil.isEmpty(orgName)) {
            loadFocusPatient();
        }

        return orgName;
    }

    public static String getPatientName() {
        if (CommonUtil.isEmpty(patientName)) {
            loadFocusPatient();
        }

        return patientName;
    }

    public static String getGender() {
        if (CommonUtil.isEmpty(gender)) {
            loadFocusPatient();
        }

        return gender;
    }

    public static String getAge() {
        if (CommonUtil.isEmpty(age)) {
            loadFocusPatient();
        }

        return age;
    }

    public static String getBedNo() {
        if (CommonUtil.isEmpty(bedNo)) {
            loadFocusPatient();
        }

        return bedNo;
    }

    public static String getDeptNo() {
        if (CommonUtil.isEmpty(deptNo)) {
            loadFocusPatient();
        }

        return deptNo;
    }

    /**
     * Setters write straight to the field. A later reload overwrites them only when some getter
     * finds its own field empty.
     */
    public static void setGender(String gender) {
        FocusPatientCache.gender = gender;
    }

    public static void setPatientName(String patientName) {
        FocusPatientCache.patientName = patientName;
    }

    public static void setBedNo(String bedNo) {
        FocusPatientCache.bedNo = bedNo;
    }

    public static void setAge(String age) {
        FocusPatientCache.age = age;
    }

    private static void loadFocusPatient() {
        HospitalDao hospitalDao = DaoManager.getInstance().getHospitalDao();
        // Locks the shared HospitalDao instance, so these loads are serialized with any other code
        // that locks the same object.
        synchronized (hospitalDao) {
            NewHospitalBean selectedHospital = hospitalDao.getSelected();
            if (selectedHospital != null) {
                // A selected hospital must carry a focus patient, since getFocusPatient is
                // dereferenced without a check.
                focusPatientSno = selectedHospital.getFocusPatient().getPatientSno();
                orgName = selectedHospital.getOrgName();
                orgCode = selectedHospital.getOrgCode();
                deptNo = selectedHospital.getFocusPatient().getDeptNo();
                patientNo = selectedHospital.getFocusPatient().getPatientNo();
            }


            // Runs even when no hospital is selected. It may read BASEINFO.txt from disk while the
            // DAO lock is held.
            String baseInfo = ClinicalRecordCache.getBaseInfo();

            if (!CommonUtil.isEmpty(baseInfo)) {
                PatientBean patientDetail = XmlUtil.parsePatientDetail(baseInfo);

                // If parsing returns null, every demographic field keeps its last value. Otherwise
                // patientNo and deptNo from the parsed detail replace the values just copied from
                // the hospital bean.
                if (null != patientDetail) {
                    patientName = patientDetail.getPatientName();
                    gender = patientDetail.getGender();
                    age = patientDetail.getAge();
                    patientNo = patientDetail.getPatientNo();
                    bedNo = patientDetail.getBedNo();
                    onHospitalDays = patientDetail.getOnHospitalDays();
                    deptName = patientDetail.getDeptName();
                    deptNo = patientDetail.getDeptNo();
                }
            }
        }
    }
}
