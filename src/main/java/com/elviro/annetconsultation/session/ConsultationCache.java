/*
 * Holds the current consultation's patient, organization, token and CDS version in static fields.
 * loadConsultation fills them in one step and reset blanks them. Getters return the stored values
 * without loading anything. reset does not touch token, so the last token survives until the next
 * loadConsultation.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.util.StorageDirs;

/**
 * Temporary consultation info
 */
public class ConsultationCache {

    private static String orgCode = "";

    private static String patientSno = "";
    private static String patientName = "";
    private static String patientHospital = "";
    private static String patientGender = "";
    private static String patientAge = "";
    private static String patientSnoAlt = "";
    private static String bedNo = "";

    private static String token = "";

    /**
     * Defaults to 1.0. getCdsVersion raises any stored value below 1.0 to 1.0, so a consultation
     * giving 0.0 reads back as 1.0.
     */
    private static double cdsVersion = 1.0;

    public static void reset() {
        patientSno = "";

        orgCode = "";

        patientName = "";
        patientHospital = "";
        patientGender = "";
        patientAge = "";
        patientSnoAlt = "";
        bedNo = "";
        cdsVersion = 1.0;
    }

    public static String getPatientSno() {
        return patientSno;
    }

    public static String getOrgCode() {
        return orgCode;
    }

    public static String getPatientNo() {
        return patientSnoAlt;
    }

    /**
     * 影像缓存根目录，其下按 机构/患者/检查/序列 分层
     */
    public static String getCacheRoot() {
        // This is the same directory that ClinicalRecordCache.clear deletes.
        return StorageDirs.patientHomePath;
    }

    public static String getPatientName() {
        return patientName;
    }

    public static String getPatientGender() {
        return patientGender;
    }

    public static String getPatientAge() {
        return patientAge;
    }

    public static String getPatientHospital() {
        return patientHospital;
    }

    public static String getBedNo() {
        return bedNo;
    }

    public static String getToken() {
        return token;
    }

    public static double getCdsVersion() {
        if (cdsVersion < 1.0) {
            cdsVersion = 1.0;
        }
        return cdsVersion;
    }

    public static void loadConsultation(Consultation consultation) {
        // A null consultation changes nothing, and the previous patient's values stay in place.
        // Bean values are stored as given, so a null from a bean getter replaces the empty default
        // with null.
        if (null != consultation) {
            patientSno = consultation.getPatientSno();
            orgCode = consultation.getOrgCode();
            patientName = consultation.getPatientName();
            patientHospital = consultation.getPatientHospital();
            patientGender = consultation.getPatientGender();
            patientAge = consultation.getPatientAge();
            // patientSnoAlt holds the patient number that getPatientNo returns.
            patientSnoAlt = consultation.getPatientNo();
            bedNo = consultation.getPatientBedNo();
            token = consultation.getToken();
            cdsVersion = consultation.getCdsVersion();
        }
    }
}
