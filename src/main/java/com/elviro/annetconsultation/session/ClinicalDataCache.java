/*
 * Lazily caches patient record texts, each read from a KEY.txt file under
 * StorageDirs.patientDataPath. When a getter finds its field null or empty, it calls loadRecord,
 * which reads the file through readFile and stores the text in the field matching the key. An
 * empty result leaves the field empty, so a missing file is read again on every call. clear blanks
 * every field, deletes the data folder and resets the five flags, so the next getter call goes
 * back to disk.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.StorageDirs;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Clinical Data Cache
 */
public class ClinicalDataCache {

    private static String lisReport = "";
    private static String examineList = "";

    private static String emrContent = "";
    private static String emrList = "";
    private static String doctorAdvice = "";
    private static String patientInfo = "";
    private static String pacsReport = "";
    private static String baseInfo = "";

    /**
     * Five independent booleans: false until set, and returned to false by clear. No loading step
     * depends on them.
     */
    private static boolean flagI = false;
    private static boolean flagJ = false;
    private static boolean flagK = false;
    private static boolean flagL = false;
    private static boolean flagM = false;

    public static boolean isFlagL() {
        return flagL;
    }

    public static boolean isFlagM() {
        return flagM;
    }

    public static void setFlagM(boolean flagM) {
        ClinicalDataCache.flagM = flagM;
    }

    public static boolean isFlagJ() {
        return flagJ;
    }

    public static void setFlagJ(boolean flagJ) {
        ClinicalDataCache.flagJ = flagJ;
    }

    public static boolean isFlagI() {
        return flagI;
    }

    public static void setFlagI(boolean flagI) {
        ClinicalDataCache.flagI = flagI;
    }

    public static void setFlagK(boolean flagK) {
        ClinicalDataCache.flagK = flagK;
    }

    public static void setFlagL(boolean flagL) {
        ClinicalDataCache.flagL = flagL;
    }

    public static String getLisReport() {
        // Null and the empty string both count as not loaded, so an empty or missing file triggers
        // a new read on each call.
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

    public static String getEmrList() {
        if (emrList == null || "".equals(emrList)) {
            loadRecord("EMRLIST");
        }

        return emrList;
    }

    /**
     * Fields are blanked before the folder is deleted. A getter called afterwards finds its field
     * empty, finds no file, and gets the empty string.
     */
    public static void clear() {
        baseInfo = "";
        lisReport = "";
        emrContent = "";
        emrList = "";
        doctorAdvice = "";
        patientInfo = "";
        pacsReport = "";
        examineList = "";

        try {
            // A failed delete is printed and swallowed, and the flags below are still reset.
            FileUtils.deleteFolder(StorageDirs.patientDataPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        flagI = false;
        flagJ = false;
        flagK = false;
        flagL = false;
        flagM = false;
    }

    /**
     * A key matched by no branch still reads its file, but the content is discarded.
     */
    private static void loadRecord(String key) {
        String values = readFile(key);

        if (key.equals("LIS")) {
            lisReport = values;
        } else if (key.equals("EMR")) {
            emrContent = values;
        } else if (key.equals("DOCTORADVICE")) {
            doctorAdvice = values;
        } else if (key.equals("PATIENTINFO")) {
            patientInfo = values;
        } else if (key.equals("BASEINFO")) {
            baseInfo = values;
        } else if (key.equals("PACSREPORT")) {
            pacsReport = values;
        } else if (key.equals("EMRLIST")) {
            emrList = values;
        } else if (key.equals("EXAMINELIST")) {
            examineList = values;
        }
    }

    /**
     * The path is patientDataPath + key + ".txt" with no separator added, so patientDataPath must
     * already end in one; for example "/p/" and "LIS" give "/p/LIS.txt". Any exception, including
     * a missing file, leaves the result as the empty string.
     */
    public static String readFile(String fileName) {
        String fileContent = "";
        FileReader reader = null;
        StringBuffer sb = new StringBuffer();

        try {
            // FileReader decodes the file with the platform default charset.
            reader = new FileReader(new File(StorageDirs.patientDataPath + fileName + ".txt"));

            // Reads in chunks of 102,400 chars, and each pass appends only the len characters
            // actually filled.
            char[] temp = new char[1024 * 100];

            int len;
            while ((len = reader.read(temp)) != -1) {
                sb.append(new String(temp, 0, len));
            }
            fileContent = sb.toString();
        } catch (Exception ex) {
            // a missing or unreadable file yields empty content
        } finally {
            // reader stays null if opening failed, so close is attempted only on a file that was
            // opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }
}
