/*
 * Provides file and directory helpers for the image cache and for uploads: existence checks,
 * recursive deletion, writing bytes, bitmaps and text, and building cache paths. Helpers that
 * write create the parent directory first, so a missing folder does not stop the write. Write
 * errors are logged, not thrown, so a failed write either does nothing or returns null. Per-series
 * download progress lives in a small text record of three space-separated integers (total, loaded,
 * valid flag), shared by writeRecord, resetRecord and readRecord.
 */
package com.elviro.annetconsultation.ui;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件与目录操作。影像序列目录下的 Record.inf 以文本 "总张数 已下载张数 有效标志" 记录下载进度。
 */
public class FileUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * @return 带点的扩展名，如 ".jpg"；没有扩展名时返回 ""
     */
    public static String getFileExtension(String fileName) {
        // Only the last dot counts: "a.tar.gz" gives ".gz", and "name." gives ".".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    public static String getSuffix(String fileName) {
        return getFileExtension(fileName);
    }

    public static String getFileName(String url) {
        // With no slash, lastIndexOf returns -1, so the whole string is returned; a trailing slash
        // gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 删除文件；为目录时连同其内容一起删除
     */
    public static void deleteFile(String path) {
        deleteRecursive(new File(path));
    }

    public static void deleteFolder(String path) {
        deleteRecursive(new File(path));
    }

    /**
     * 清空目录内容，保留目录本身
     */
    public static void clearDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
    }

    private static void deleteRecursive(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because a directory can be deleted only when it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The exists check skips paths that were never there, so only real delete failures are
        // logged.
        if (file.exists() && !file.delete()) {
            Logger.logInfo("删除失败：" + file);
        }
    }

    public static void saveFile(String dir, String fileName, byte[] bytes) {
        // The result of mkdirs is ignored; if the directory cannot be made, the stream constructor
        // throws and the exception is logged.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        checkFilePath(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 100; try-with-resources closes the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * 将文本写入待上传目录下的新文件
     */
    public static File writeToFile(String content) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnnetConsultation/tem/");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logException(e);
            // Returns null on a write failure, so callers must null-check the result before using
            // the file.
            return null;
        }
        return file;
    }

    /**
     * 确保文件所在目录存在
     */
    public static void checkFilePath(String filePath) {
        // getParentFile is null for a bare file name with no directory part, and then nothing is
        // created.
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    // ---------------------- 影像缓存目录 ----------------------

    public static String getStudyDir(String root, String patientKey, String studyId) {
        // Pure string join; unlike getSerieDir, it creates nothing on disk.
        return root + File.separator + patientKey + File.separator + studyId;
    }

    public static String getSerieDir(String studyDir, String serieFile) {
        // Creates the series directory as a side effect before returning its path.
        File dir = new File(studyDir, serieFile);
        dir.mkdirs();
        return dir.getPath();
    }

    public static String buildPatientDir(String orgCode, String patientSno, String examId) {
        // patientHomePath is joined to orgCode with no separator, so it must end with one for the
        // org folder to sit inside it.
        return getStudyDir(StorageDirs.patientHomePath + orgCode, patientSno, examId);
    }

    public static String buildSeriesDir(String examDir, String serieFile) {
        return getSerieDir(examDir, serieFile);
    }

    /**
     * U盘影像的缩略图缓存路径
     */
    public static String getCacheFilePath(String dicomPath, String cacheName) {
        // Makes sure the temp image directory exists before handing out the path.
        checkFilePath(StorageDirs.imageTempPath + File.separator + cacheName);
        return StorageDirs.imageTempPath + File.separator + cacheName;
    }

    /**
     * @return {总张数, 已下载张数, 有效标志}；文件不存在或内容有误时返回 null
     */
    public static int[] readRecord(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            // Trim, then split on runs of whitespace: "12 5 1\n" gives {12, 5, 1}. An empty file
            // gives one empty token, which parseInt rejects, so null is returned. The array length
            // follows the token count, so callers should check it.
            String[] parts = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
            int[] record = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                record[i] = Integer.parseInt(parts[i]);
            }
            return record;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static void writeRecord(String path, int total, int loaded) {
        // The valid flag is always written as 1; total 40 and loaded 12 write "40 12 1".
        write(path, total + " " + loaded + " 1");
    }

    /**
     * 总张数记为 -1，使该序列不再被视为已下载完成
     */
    public static void resetRecord(String path, boolean valid) {
        // With valid=false this writes "-1 0 0".
        write(path, "-1 0 " + (valid ? 1 : 0));
    }

    private static void write(String path, String text) {
        checkFilePath(path);
        // FileOutputStream truncates, so each write replaces the whole record instead of
        // appending.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
