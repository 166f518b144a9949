/*
 * Singleton that writes a response string as UTF-8 to a key-named .txt file in a directory chosen
 * by scene. An unknown scene is logged and nothing is written; write errors are logged, not
 * thrown.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 把接口返回的病历数据写成 <目录><key>.txt，供各缓存类读取：
 * 场景 0 当前患者（ClinicalRecordCache），1 会诊患者（ClinicalDataCache），3 云影像（PacsReportCache）。
 */
public class CacheStore {

    private static final CacheStore instance = new CacheStore();

    public static CacheStore getInstance() {
        return instance;
    }

    public void saveData(String key, String content, int scene) {
        String dir;
        if (scene == 0) {
            dir = StorageDirs.patientHomePath;
        } else if (scene == 1) {
            dir = StorageDirs.patientDataPath;
        } else if (scene == 3) {
            dir = StorageDirs.ciPatientDataPath;
        } else {
            Logger.logInfo("未知的缓存场景：" + scene);
            return;
        }
        // The result is ignored, so a failure shows up as an IOException from the stream below.
        new File(dir).mkdirs();
        // The name is joined directly, for example dir "/a/" and key "p1" give "/a/p1.txt"; an
        // existing file is overwritten.
        try (FileOutputStream out = new FileOutputStream(dir + key + ".txt")) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
