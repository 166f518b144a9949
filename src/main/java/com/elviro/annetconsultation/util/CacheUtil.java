/*
 * Saves and loads Java-serialized objects as "<name>.dat" files in the application's cache
 * directory, which it reaches through the application singleton. The write, read and delete
 * methods all build the path the same way, so one name always addresses one file. Failures are
 * logged and swallowed. A failed write gives the caller no signal, and a failed read returns null.
 */
package com.elviro.annetconsultation.util;

import com.elviro.annetconsultation.CCPApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtil {

    /**
     * 对象保存到缓存目录，标准对象存储文件
     *
     * @param obj   对象
     * @param fName 文件名称
     */
    public static void writeObjectToCache(Object obj, String fName) {
        // Opening a FileOutputStream truncates any earlier file with the same name, so the last
        // write wins.
        File cacheFile = new File(CCPApplication.getInstance().getCacheDir(), fName + ".dat");
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            oos.writeObject(obj);
            oos.close();
            // If obj is null, writeObject succeeds but getClass() here throws, so the catch logs
            // an exception instead of the success line.
            Logger.logInfo("" + obj.getClass().getSimpleName() + "序列化成功----" + fName);
        } catch (final Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * 从缓存目录读取对象
     *
     * @param fName 文件名称
     * @return 对象
     */
    public static Object readObjectFromCache(String fName) {
        File cacheFile = new File(CCPApplication.getInstance().getCacheDir(), fName + ".dat");
        Object obj = null;
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
                cacheFile))) {

            // A missing file, corrupt data or an unknown class all end in the catch, so callers
            // must null-check and cast the result.
            obj = ois.readObject();
            ois.close();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return obj;
    }

    /**
     * 删除缓存文件
     *
     * @param fName 文件名称
     */
    public static void deleteCacheFile(String fName) {
        File cacheFile = new File(CCPApplication.getInstance().getCacheDir(), fName + ".dat");
        // The outcome is only logged. Callers cannot tell a success from a failure.
        if (cacheFile.exists()) {
            if (cacheFile.delete()) {
                Logger.logInfo(fName + "----删除成功");
            } else {
                Logger.logInfo(fName + "----删除失败");
            }
        } else {
            Logger.logInfo(fName + "----文件不存在");
        }
    }
}
