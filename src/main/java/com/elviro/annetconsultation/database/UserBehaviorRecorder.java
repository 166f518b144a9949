/*
 * Records user actions into a concurrent in-memory queue and stores them through LitePal on one
 * background writer thread, started when the class loads. recordOperation and enqueueRecord add a
 * BehaviorRecord and wake the writer with setIdle(false); the writer waits on its lock while the
 * queue is empty. After each save the writer may export: buildUploadFile writes the session user's
 * stored behaviors with app and device details as JSON to a file, those rows are deleted, and
 * uploadTempFiles sends each file in the temp directory to object storage, deleting a file once
 * its upload succeeds.
 */
package com.elviro.annetconsultation.database;

import android.os.Build;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ServiceException;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.TargetPointBean;
import com.elviro.annetconsultation.bean.UserBehavior;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.DeviceIdUtils;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.litepal.crud.DataSupport;

/**
 * 用户行为跟踪
 */
public class UserBehaviorRecorder {
    private static final String TAG = UserBehaviorRecorder.class.getSimpleName();
    /**
     * When false, enqueueRecord drops every record before it reaches the queue.
     */
    private static boolean mEnabled = true;

    /**
     * Caller threads only offer and the writer thread only polls; the concurrent queue needs no
     * extra lock for that.
     */
    private static Queue<BehaviorRecord> mBehaviors = new ConcurrentLinkedQueue<>();
    private static BehaviorWriterThread mBehaviorWriterThread = new BehaviorWriterThread();

    static {
        mBehaviorWriterThread.start();
    }

    /**
     * 上传本地临时文件
     */
    static void triggerUpload() {
        uploadTempFiles();
    }


    /**
     * 将当前用户的行为记录写入文件
     */
    private static File buildUploadFile() {
        long start = System.currentTimeMillis();
        String userId = SessionCache.getUserId();
        // Loads every stored behavior of the session user, not only recent ones, so the file
        // carries the full backlog.
        List<UserBehavior> behaviorRecords = DataSupport
                .where("userId = ?", userId)
                .find(UserBehavior.class);
        TargetPointBean targetPointBean = new TargetPointBean();
        targetPointBean.setAppVersionName(CommonUtil.getVersionName(CCPApplication.getInstance()));
        targetPointBean.setAppVersionCode(CommonUtil.getVersionCode(CCPApplication.getInstance()));
        targetPointBean.setDeviceId(DeviceIdUtils.getHashedDeviceId(CCPApplication.getInstance()));
        targetPointBean.setUserId(SessionCache.getUserId());
        targetPointBean.setSystemType("Android");
        targetPointBean.setSystemVersion(Build.MODEL + "-" + Build.VERSION.RELEASE);
        targetPointBean.setOperationList(behaviorRecords);
        String jsonResult = JsonBeanParser.toJson(targetPointBean);
        return FileUtils.writeToFile(jsonResult);
    }

    /**
     * 上传文件到云
     */
    private static void uploadTempFiles() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnnetConsultation/tem/";
        File tempPathDir = new File(path);
        // A missing directory is created and the method returns, since a new directory holds
        // nothing to upload.
        if (!tempPathDir.exists()) {
            tempPathDir.mkdirs();
            return;
        }
        File[] tempFiles = tempPathDir.listFiles();
        if (tempFiles == null) {
            return;
        }
        for (File tempFile : tempFiles) {
            final File finalTempFile = tempFile;
            final String fileName = tempFile.getName();
            // Each object key is the current day as yyyyMMdd, then the user id, then the file
            // name, e.g. a.json for user u1 goes under that day's folder in u1/a.json.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            AvatarManager.uploadObject("behave-record",
                    sdf.format(new Date()) + "/" + SessionCache.getUserId() + "/" + fileName,
                    tempFile.toString(),
                    (running, writeBytes, totalBytes) -> {
                    },
                    new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {
                        @Override
                        public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                        }

                        @Override
                        public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult result) {
                            //上传文件后，删除本地文件
                            finalTempFile.delete();
                        }
                    }
            );
        }
    }

    public static void recordOperation(int operationId) {
        recordOperation(operationId, "");
    }

    public static void recordOperation(int operationId, String operationDetails) {
        // The timestamp is taken on the caller's thread when the action happens, not when the
        // writer saves it.
        final long timestamp = System.currentTimeMillis();
        enqueueRecord(operationId, operationDetails, timestamp);
    }

    public static void enqueueRecord(int operationId, String operationDetails, long timestamp) {
        if (!mEnabled) {
            return;
        }
        String userId = SessionCache.getUserId();
        // Actions are dropped while no user id is in the session.
        if (!CommonUtil.isEmpty(userId)) {
            mBehaviors.offer(new BehaviorRecord(userId, operationId, operationDetails, timestamp));
            if (!mBehaviorWriterThread.isAlive()) {
                mBehaviorWriterThread.start();
            }
            // Clearing idle under the lock wakes the writer if it is waiting, so the new record is
            // saved promptly.
            mBehaviorWriterThread.setIdle(false);
        }
    }

    static class BehaviorRecord {
        String userId;
        int operationId;
        String content;
        long timestamp;
        public BehaviorRecord(String userId, int operationId, String content, long timestamp) {
            this.userId = userId;
            this.operationId = operationId;
            this.content = content;
            this.timestamp = timestamp;
        }
    }

    static class BehaviorWriterThread extends Thread {
        /**
         * Monitor shared by the writer loop and setIdle; wait and notifyAll are only called while
         * holding it.
         */
        private String lock = "";
        /**
         * Volatile so isIdle sees writes from either thread without taking the lock.
         */
        private volatile boolean idle = false;
        @Override
        public void run() {
            while (true) {
                synchronized (lock) {
                    // Checking the queue under the lock before waiting means a setIdle(false) that
                    // follows an offer cannot run between the check and the wait, since it needs
                    // the same lock.
                    if (mBehaviors.size() <= 0) {
                        idle = true;
                    }
                    if (idle) {
                        try {
                            lock.wait();
                            // After waking, the loop re-checks the queue; an interrupt instead
                            // falls through to the drain below.
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                BehaviorRecord record;
                // Drains without the lock, so records offered meanwhile are picked up in the same
                // pass.
                while ((record = mBehaviors.poll()) != null) {
                    UserBehavior userBehavior = new UserBehavior(record.userId, record.operationId, record.content, record.timestamp);
                    userBehavior.save();
                    // The session user is read per record, so counting and exporting follow the
                    // current user, not the record's own userId.
                    String userId = SessionCache.getUserId();
                    // Operation id 1 forces an immediate export of the session user's backlog.
                    if (1 == userBehavior.getOperationId()) {
                        uploadAndClearBehaviors(userId);
                    }
                    // The export also runs when the user reaches 1000 stored rows; the delete that
                    // follows resets the count, so the next export comes after another 1000 saves.
                    if (DataSupport.where("userId = ?", userId)
                            .count(UserBehavior.class) >= 1000) {
                        uploadAndClearBehaviors(userId);
                    }
                }
            }
        }

        private void uploadAndClearBehaviors(String userId) {
            File f = buildUploadFile();
            // Rows are deleted only once a file exists, so a failed export keeps them; the upload
            // then sends every waiting file, not just this one.
            if (f != null) {
                //清空表数据
                DataSupport.deleteAll(UserBehavior.class, "userId = ?", userId);
                triggerUpload();
            }
        }

        public void setIdle(boolean idle) {
            // The flag changes under the lock, then the writer is notified when leaving the idle state.
            synchronized (lock) {
                this.idle = idle;
                if (!idle) {
                    lock.notifyAll();
                }
            }
        }

        public boolean isIdle() {
            return this.idle;
        }
    }
}
