/*
 * Lazily caches patient record texts, each read from a KEY.txt file under
 * StorageDirs.patientHomePath. When a getter finds its field empty, it loads through loadRecord
 * and readFile. baseInfo has its own getter, which FocusPatientCache relies on, and read failures
 * are passed to Logger. clear blanks all eight fields and deletes the whole patientHomePath
 * folder, the same root that ConsultationCache.getCacheRoot returns.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;

import java.io.File;
import java.io.FileReader;

/**
 * Clinical Records Cache
 */
public class ClinicalRecordCache {

    private static String lisReport = "";
    private static String examineList = "";

    private static String emrContent = "";
    private static String emrList = "";
    private static String doctorAdvice = "";
    private static String patientInfo = "";
    private static String pacsReport = "";
    private static String baseInfo = "";

    public static String getBaseInfo() {
        // CommonUtil.isEmpty decides the reload here, unlike the explicit null/empty tests in the
        // other getters.
        if (CommonUtil.isEmpty(baseInfo)) {
            loadRecord("BASEINFO");
        }
        return baseInfo;
    }

    public static String getLisReport() {
        if (lisReport == null || "".equals(lisReport)) {
            loadRecord("LIS");
        }

        return lisReport;
    }

    public static String getExamineList() {
        if (examineList == null || "".equals(examineList)) {
            loadRecord("EXAMINELIST");
        }

        return examineList;
    }

    public static String getEmrContent() {
        if (emrContent == null || "".equals(emrContent)) {
            loadRecord("EMR");
        }

        return emrContent;
    }

    public static String getEmrList() {
        if (emrList == null || "".equals(emrList)) {
            loadRecord("EMRLIST");
        }

        return emrList;
    }

    public static String getDoctorAdvice() {
        if (doctorAdvice == null || "".equals(doctorAdvice)) {
            loadRecord("DOCTORADVICE");
        }

        return doctorAdvice;
    }

    public static String getPatientInfo() {
        if (patientInfo == null || "".equals(patientInfo)) {
            loadRecord("PATIENTINFO");
        }

        return patientInfo;
    }

    public static String getPacsReport() {
        if (pacsReport == null || "".equals(pacsReport)) {
            loadRecord("PACSREPORT");
        }

        return pacsReport;
    }

    public static void clear() {
        baseInfo = "";
        lisReport = "";
        emrContent = "";
        doctorAdvice = "";
        patientInfo = "";
        pacsReport = "";
        emrList = "";
        examineList = "";

        try {
            // The whole patientHomePath folder is removed, not just the record files, so anything
            // else stored under that root goes too.
            FileUtils.deleteFolder(StorageDirs.patientHomePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadRecord(String key) {
        String values = readFile(key);

        // A switch on a String throws NullPointerException for a null key; every caller here
        // passes a literal. An unmatched key stores nothing.
        switch (key) {
            case "LIS":
                lisReport = values;
                break;
            case "EMR":
                emrContent = values;
                break;
            case "DOCTORADVICE":
                doctorAdvice = values;
                break;
            case "PATIENTINFO":
                patientInfo = values;
                break;
            case "BASEINFO":
                baseInfo = values;
                break;
            case "PACSREPORT":
                pacsReport = values;
                break;
            case "EMRLIST":
                emrList = values;
                break;
            case "EXAMINELIST":
                examineList = values;
                break;
        }
    }

    /**
     * The path is patientHomePath + key + ".txt" with no separator added. A missing file is logged
     * and yields the empty string, so it is logged again on each getter call until the file
     * exists.
     */
    private static String readFile(String fileName) {
        String fileContent = "";
        FileReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new FileReader(new File(StorageDirs.patientHomePath + fileName + ".txt"));

            // Chunks of 102,400 chars; only the len characters filled by each read are appended.
            char[] temp = new char[1024 * 100];
            int len;

            while ((len = reader.read(temp)) != -1) {
                sb.append(new String(temp, 0, len));
            }
            fileContent = sb.toString();
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return fileContent;
    }
}
