/*
 * Lazily caches a single PACS report text read from PACSREPORT.txt under
 * StorageDirs.ciPatientDataPath. getReport loads it through loadReport and readFile whenever the
 * cached text is null or empty. clear blanks the text and deletes the whole ciPatientDataPath
 * folder, so the next read finds no file and returns empty.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.StorageDirs;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * PACS report cache
 */
public class PacsReportCache {

    private static String report = "";
    private static String reportKey = "";

    public static String getReport() {
        if (report == null || "".equals(report)) {
            loadReport("PACSREPORT");
        }
        return report;
    }

    public static void clear() {
        reportKey = "";
        report = "";

        try {
            FileUtils.deleteFolder(StorageDirs.ciPatientDataPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void loadReport(String key) {
        report = readFile(key);
    }

    /**
     * Public, so callers can read any other KEY.txt file in the same folder. The path is
     * ciPatientDataPath + name + ".txt" with no separator added, and any exception silently yields
     * the empty string.
     */
    public static String readFile(String fileName) {
        String fileContent = "";
        FileReader reader = null;
        StringBuffer sb = new StringBuffer();

        try {
            reader = new FileReader(new File(StorageDirs.ciPatientDataPath + fileName + ".txt"));

            // Chunks of 102,400 chars; only the len characters filled by each read are appended.
            char[] temp = new char[1024 * 100];

            int len;
            while ((len = reader.read(temp)) != -1) {
                sb.append(new String(temp, 0, len));
            }
            fileContent = sb.toString();
        } catch (Exception ex) {
            // a missing or unreadable file yields empty content
        } finally {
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
