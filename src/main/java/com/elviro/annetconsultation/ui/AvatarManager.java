/*
 * Wraps one lazily created OSS client for uploads and downloads in a fixed bucket. uploadAvatar
 * uploads a file and, on success, posts the user's exposed fields as JSON to the server and then
 * refreshes the IM self info. downloadAvatar reads an object into memory, saves it under the
 * certification directory and passes the local path to the listener set by setCallback.
 */
package com.elviro.annetconsultation.ui;

import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 头像、证件照片和附件在对象存储上的上传下载。
 */
public class AvatarManager {

    /**
     * Receives the local file path after downloadAvatar has saved an object.
     */
    public interface AvatarUrlListener {
        void onAvatarUrl(String imagePath);
    }

    private static final String ENDPOINT = "http://oss-files.example";
    private static final String BUCKET = "annet-files";

    /**
     * Created on the first call to client() and reused; the synchronized getter keeps two threads
     * from creating separate clients.
     */
    private static OSS oss;
    /**
     * One shared listener: setCallback replaces the previous one, so only the last one set hears
     * about downloads, and null silences them.
     */
    private static AvatarUrlListener callback;

    private static synchronized OSS client() {
        if (oss == null) {
            oss = new OSSClient(CCPApplication.getInstance(), ENDPOINT,
                    new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));
        }
        return oss;
    }

    public static void setCallback(AvatarUrlListener listener) {
        callback = listener;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        FileUtils.saveBitmap(bitmap, path);
    }

    /**
     * Starts an asynchronous put of the local file to bucket and key; the outcome arrives only
     * through completedCallback.
     */
    public static void uploadObject(String bucket, String key, String localPath,
                                    OSSProgressCallback<PutObjectRequest> progressCallback,
                                    OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        PutObjectRequest request = new PutObjectRequest(bucket, key, localPath);
        request.setProgressCallback(progressCallback);
        client().asyncPutObject(request, completedCallback);
    }

    /**
     * Same as uploadObject with the bucket fixed to BUCKET.
     */
    public static void uploadImage(String key, String localPath,
                                   OSSProgressCallback<PutObjectRequest> progressCallback,
                                   OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        uploadObject(BUCKET, key, localPath, progressCallback, completedCallback);
    }

    /**
     * remotePath is the object key; uploadAvatar passes no progress callback.
     */
    public static void uploadAvatar(String remotePath, String localPath, UserBaseInfoBean userInfo) {
        uploadImage(remotePath, localPath, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger.logInfo("上传成功：" + remotePath + "（" + userInfo.getUserId() + "）");
                // the server keeps the user's base info (with the new head icon key) once the file is there
                String info = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo);
                // A successful response refreshes the IM profile; errors are only logged.
                VolleyClient.getInstance().postObject("http://203.0.113.10:9876/v1/users/modifyUserInfo",
                        response -> TencentImHelper.updateSelfInfo(),
                        error -> Logger.handleVolleyError(AvatarManager.class, error), info);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // On failure the server is not told and only a log line is written.
                Logger.logInfo("上传失败：" + remotePath);
            }
        });
    }

    /**
     * 下载到证件照片目录，完成后把本地路径交给 setCallback 设置的监听
     */
    public static void downloadAvatar(String url) {
        client().asyncGetObject(new GetObjectRequest(BUCKET, url), new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The stream is closed even if saving fails; any exception is logged and the
                // listener is not called.
                try (InputStream in = result.getObjectContent()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4 KB chunks until -1, holding the whole object in memory before
                    // writing it.
                    for (int len; (len = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, len);
                    }
                    // The listener receives exactly this directory plus
                    // FileUtils.getFileName(url).
                    String dir = StorageDirs.getCertificationDir().toString() + "/";
                    String fileName = FileUtils.getFileName(url);
                    FileUtils.saveFile(dir, fileName, out.toByteArray());
                    // callback is read when the download finishes, so a listener set after the
                    // request started still receives it.
                    if (callback != null) {
                        callback.onAvatarUrl(dir + fileName);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The listener is not told about failures.
                Logger.logInfo("下载失败：" + url);
            }
        });
    }

    /**
     * 开始下载；本地已有该文件时随即取消，监听收到的是取消结果
     */
    public static void cancelDownloadIfExists(String url, String path, String fileName,
                                              OSSCompletedCallback<GetObjectRequest, GetObjectResult> listener) {
        OSSAsyncTask<GetObjectResult> task = client().asyncGetObject(new GetObjectRequest(BUCKET, url), listener);
        // path and fileName are used only for this check and are not derived from url.
        if (new File(path, fileName).exists()) {
            task.cancel();
        }
    }
}
