/*
 * Downloads voice and video attachments of a consultation or medical record into per-owner
 * folders, uploads single attachments with progress, posts attachment lists to the server, and
 * offers static filters that split lists by type and attribute codes. startDownload must run
 * first: it stores the list, callback and ownerType and sets remainingCount. downloadListener's
 * success and failure handlers then lower remainingCount while raising successCount, failCount or
 * skipCount. Both handlers map an object key back to an Attachment through findByUrl and
 * markDownloaded, record its local path and report it through DownloadCallback. Type codes are
 * strings: "1" voice, "2" image, "3" video.
 */
package com.elviro.annetconsultation.ui;

import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.ServiceException;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.RemoteRoundAttachment;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.AudioUtils;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttachmentManager {
    /**
     * Chooses the download folder: 0 puts files under consultationDownloadPath plus the
     * consultation id, 1 under recordDownloadPath plus the record id; any other value makes
     * startDownload and both download handlers return early.
     */
    private int ownerType = 0;// 0-会诊附件 1-病历附件

    /**
     * Set by startDownload to the number of non-image attachments; each success, failure or skip
     * lowers it by one, and the summary line is logged when it reaches 0.
     */
    public int remainingCount = 0;//剩余未完成的下载数
    /**
     * successCount, failCount and skipCount are not reset by startDownload, so they keep adding up
     * across downloads run on the same instance.
     */
    public int successCount = 0;//成功下载的附件数
    public int failCount = 0;
    public int skipCount = 0;//跳过下载的文件数目
    private List<Attachment> attachments;
    private Attachment currentAttachment;

    /**
     * Receives each attachment that markDownloaded matches; it must be non-null by the time a
     * download finishes.
     */
    public DownloadCallback downloadCallback;

    /**
     * Example: types "1", "2", "3" give remainingCount 2, and only the first and third entries are
     * passed on for download, since image entries are skipped here.
     */
    public void startDownload(List<Attachment> attachments, int ownerType, DownloadCallback callback) {
        this.attachments = attachments;
        this.downloadCallback = callback;
        remainingCount = 0;
        for (Attachment att : this.attachments) {
            if (!"2".equals(att.getAttachmentType())) {
                remainingCount++;
            }
        }
        // currentAttachment ends up as the last entry visited, which findByUrl falls back on when
        // an object key matches no attachment URL.
        for (int i = 0; i < this.attachments.size(); i++) {
            currentAttachment = this.attachments.get(i);
            this.ownerType = ownerType;
            String url = currentAttachment.getAttachmentUrl();
            String type = currentAttachment.getAttachmentType();
            String fileName = FileUtils.getFileName(url);
            String path = "";
            // The folder is rebuilt for each attachment because each entry carries its own
            // consultation or record id.
            if (this.ownerType == 0) {
                path = StorageDirs.consultationDownloadPath + currentAttachment.getConsultationId() + "/";
            } else if (this.ownerType == 1) {//如果是病历附件：
                path = StorageDirs.recordDownloadPath + currentAttachment.getRecordId() + "/";
            } else {
                return;
            }

            //开始下载，图片不在这里下载
            if (!"2".equals(type)) {
                String tips = "";
                if ("1".equals(type)) {
                    tips = "语音";
                } else if ("2".equals(type)) {
                    continue;
                } else if ("3".equals(type)) {
                    tips = "视频";
                }
                Logger.logInfo("下载 " + tips + "附件：" + i);
                // The attachment URL, target folder and the file name derived from the URL go to
                // AvatarManager together with downloadListener as the completion callback; the
                // counters change only inside that listener.
                AvatarManager.cancelDownloadIfExists(url, path, fileName, downloadListener);
            }
        }
    }

    /**
     * One listener serves every request of a batch, so it identifies which attachment finished
     * from the request's object key, not from loop state.
     */
    public com.alibaba.sdk.android.oss.callback.OSSCompletedCallback downloadListener = new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.GetObjectRequest, GetObjectResult>() {

        @Override
        public void onSuccess(com.alibaba.sdk.android.oss.model.GetObjectRequest request, GetObjectResult result) {
            // The whole object is buffered in memory before anything is written, so a stream that
            // fails partway through never produces a file.
            InputStream responseStream = result.getObjectContent();
            if (responseStream != null) {
                //这里可以拿到字节来判断图片类型，也可以拿到inputStream来保存图片
                ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                try {
                    // Reads in 1024-byte chunks until read returns -1. On an IOException nothing
                    // is saved and the download counts as failed.
                    for (int len = -1; (len = responseStream.read(bytes)) != -1; ) {
                        bOutputStream.write(bytes, 0, len);
                        bOutputStream.flush();
                    }
                } catch (IOException ex) {
                    // A read error counts as a failure and ends handling here; the finally block
                    // still closes the stream.
                    ex.printStackTrace();
                    failCount++;
                    remainingCount--;
                    if (remainingCount == 0) {
                        Logger.logInfo("下载序列完成|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
                    }
                    return;
                } finally {
                    try {
                        responseStream.close();
                    } catch (IOException ignored) {
                    }
                }
                bytes = bOutputStream.toByteArray();
                // The object key is used as the attachment URL: findByUrl and markDownloaded
                // compare it with getAttachmentUrl, so keys must equal the URLs handed to
                // startDownload.
                String url = request.getObjectKey();
                String fileName = FileUtils.getFileName(url);

                String path = "";
                if (ownerType == 0) {
                    path = StorageDirs.consultationDownloadPath + findByUrl(url).getConsultationId() + "/";
                } else if (ownerType == 1) {//如果是病历附件：
                    path = StorageDirs.recordDownloadPath + findByUrl(url).getRecordId() + "/";
                } else {
                    return;
                }

                // The counters move only after saveFile returns; markDownloaded then stores path
                // plus fileName on the matching attachments.
                FileUtils.saveFile(path, fileName, bytes);
                remainingCount--;
                successCount++;
                markDownloaded(url, path + fileName);
                Logger.logInfo("下载进度|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
                if (remainingCount == 0) {
                    Logger.logInfo("下载序列完成|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
                }
            }
        }

        @Override
        public void onFailure(com.alibaba.sdk.android.oss.model.GetObjectRequest request, com.alibaba.sdk.android.oss.ClientException exception, ServiceException serviceError) {
            // exception can be null when only a service error arrives; error is then null and the
            // case falls to failCount.
            String error = exception == null ? null : exception.getMessage();
            Logger.logInfo("失败原因：" + error);
            // A cancelled request is counted as skipped rather than failed, and its attachment is
            // still marked downloaded with the local path where the file would be saved.
            if ("This task is cancelled!\n[ErrorMessage]: This task is cancelled!".equals(error)) {
                skipCount++;
                String fileName = FileUtils.getFileName(request.getObjectKey());
                String path = "";
                if (ownerType == 0) {
                    path = StorageDirs.consultationDownloadPath + findByUrl(request.getObjectKey()).getConsultationId() + "/";
                } else if (ownerType == 1) {//如果是病历附件：
                    path = StorageDirs.recordDownloadPath + findByUrl(request.getObjectKey()).getRecordId() + "/";
                } else {
                    return;
                }
                markDownloaded(request.getObjectKey(), path + fileName);
            } else {
                failCount++;
            }
            // Both the skip branch and the failure branch lower remainingCount; for example, a
            // batch of 2 downloads where one fails and one is cancelled logs the summary with
            // failure 1 and skip 1 when counters started at 0.
            remainingCount--;
            Logger.logInfo("下载进度|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
            if (remainingCount == 0) {
                Logger.logInfo("下载序列完成|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
            }
        }

        // Updates every attachment whose URL matches, so duplicate URLs in the list each get the
        // flag, the path and a callback.
        private void markDownloaded(String url, String path) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment att = attachments.get(i);
                if (url.equals(att.getAttachmentUrl())) {
                    att.setDownloadSuccess(true);//标记下载成功
                    att.setAttachmentLocal(path);//记录本地路径
                    // getTypeCode returns 0 for voice and also for any type other than "2" and
                    // "3", so the duration read runs for those too.
                    if (getTypeCode(att) == 0) {
                        att.setVoiceTime(AudioUtils.getDuration(path));//通过本地语音文件获取长度~
                    }
                    downloadCallback.onDownloaded(att);
                }
            }
        }
    };

    /**
     * Linear search by URL; when nothing matches it returns currentAttachment instead of null, so
     * the folder id then comes from that entry.
     */
    private Attachment findByUrl(String url) {
        for (Attachment att : attachments) {
            if (url.equals(att.getAttachmentUrl())) {
                return att;
            }
        }
        return currentAttachment;
    }

    public interface DownloadCallback {
        void onDownloaded(Attachment attachment);
    }

    /**
     * Only attribute, type and URL are copied; every other field keeps whatever a new Attachment()
     * holds.
     */
    public static ArrayList<Attachment> convertRemoteAttachments(List<RemoteRoundAttachment> remoteAttachments) {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        for (RemoteRoundAttachment remoteAttachment : remoteAttachments) {
            Attachment attachment = new Attachment();
            attachment.setAttachmentAttribute(remoteAttachment.getAttachmentAttribute());
            attachment.setAttachmentType(remoteAttachment.getAttachmentType());
            attachment.setAttachmentUrl(remoteAttachment.getAttachmentUrl());
            attachments.add(attachment);
        }

        return attachments;
    }

    /**
     * Passes the attachment URL and its local path to AvatarManager.uploadImage, together with a
     * progress callback and a completion callback that both report to listener.
     */
    public void uploadAttachment(Attachment attachment, UploadListener listener) {
        AvatarManager.uploadImage(attachment.getAttachmentUrl(), attachment.getAttachmentLocal(),
                (request, currentSize, totalSize) -> {
                    if ("1".equals(attachment.getAttachmentType())
                            || "2".equals(attachment.getAttachmentType())) {
                        // Percent is truncated, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25;
                        // progress is reported only for types "1" and "2".
                        listener.onProgress(attachment, (int) ((float) currentSize * 1.0f / totalSize * 100));
                    }
                },
                new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {

                    @Override
                    public void onSuccess(
                            PutObjectRequest request_of_str_upload,
                            com.alibaba.sdk.android.oss.model.PutObjectResult result) {
                        Logger.logInfo("上传成功" + result.toString());
                        attachment.setUpdateSuccess(true);
                        listener.onSuccess(attachment);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request_of_str_upload,
                                  com.alibaba.sdk.android.oss.ClientException exception, ServiceException err_info) {
                        Logger.logInfo("上传失败" + (exception != null ? exception.toString() : err_info));
                        // Failure sets updateFinish and leaves updateSuccess untouched.
                        attachment.setUpdateFinish(true);
                        listener.onFailure(attachment);
                    }
                });
    }

    /**
     * 按发言人来分
     */
    public ArrayList<Attachment> filterByOwner(String ownerId, ArrayList<Attachment> attachments) {//按发言人封装数据
        // Keeps entries from the given speaker whose attribute is not "1"; owner and attribute
        // must be non-null on every entry, since equals is called on them.
        ArrayList<Attachment> attachmentData = new ArrayList<Attachment>();
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getAttachmentOwner().equals(ownerId)
                    && !attachments.get(i).getAttachmentAttribute().equals("1")) {//如果是同一个人发言
                attachmentData.add(attachments.get(i));
            }
        }

        return attachmentData;
    }

    /**
     * Counts type "1" entries through splitByType, which always returns a list, so an empty input
     * gives 0.
     */
    public static int countVoice(ArrayList<Attachment> attachments) {
        ArrayList<Attachment> voiceAttachments = splitByType(attachments, 0);
        int count = 0;
        if (voiceAttachments != null) {
            count = voiceAttachments.size();
        }

        return count;
    }

    /**
     * Counts type "2" entries whose attribute is not "3"; those attribute "3" images are what
     * selectSpecialImages returns.
     */
    public static int countImages(ArrayList<Attachment> attachments) {
        ArrayList<Attachment> voiceAttachments = splitByType(attachments, 1);
        int count = 0;
        if (voiceAttachments == null) {
            return count;
        }
        count = voiceAttachments.size();

        return count;
    }

    /**
     * Like splitByType, but first keeps only entries whose attribute equals attributeType;
     * combineType 0 returns voice, any other value images. Example: attributeType "1" with entries
     * (type 1, attr 1), (type 2, attr 1), (type 2, attr 2) gives one voice and one image, and
     * attributeType "3" always yields no images.
     */
    public static ArrayList<Attachment> selectByTypeAndAttribute(ArrayList<Attachment> attachments, int combineType, String attributeType) {//将语音和图片拆开
        ArrayList<Attachment> voiceAttachment = new ArrayList<Attachment>();
        ArrayList<Attachment> imageAttachment = new ArrayList<Attachment>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attach = attachments.get(i);
            String attachmentType = attach.getAttachmentType();
            if (attributeType.equals(attach.getAttachmentAttribute())) {
                if ("1".equals(attachmentType)) {//语音
                    voiceAttachment.add(attach);
                } else if ("2".equals(attachmentType)) {//图片
                    if (!"3".equals(attach.getAttachmentAttribute()))
                        imageAttachment.add(attach);
                }
            }
        }

        if (combineType == 0) {
            return voiceAttachment;
        } else {
            return imageAttachment;
        }
    }

    /**
     * Type "3" entries land in neither list, so videos never appear in the result; combineType 0
     * means voice, anything else images.
     */
    public static ArrayList<Attachment> splitByType(ArrayList<Attachment> attachments, int combineType) {//将语音和图片拆开
        ArrayList<Attachment> voiceAttachment = new ArrayList<Attachment>();
        ArrayList<Attachment> imageAttachment = new ArrayList<Attachment>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attach = attachments.get(i);
            String attachmentType = attach.getAttachmentType();

            if ("1".equals(attachmentType)) {//语音
                voiceAttachment.add(attach);
            } else if ("2".equals(attachmentType)) {//图片
                if (!"3".equals(attach.getAttachmentAttribute()))
                    imageAttachment.add(attach);
            }
        }

        if (combineType == 0) {
            return voiceAttachment;
        } else {
            return imageAttachment;
        }
    }

    /**
     * Returns the images with attribute "3" that splitByType and selectByTypeAndAttribute leave
     * out.
     */
    public static ArrayList<Attachment> selectSpecialImages(ArrayList<Attachment> attachments, int combineType) {//筛选出属性为3的图片
        ArrayList<Attachment> speicalImage = new ArrayList<Attachment>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attach = attachments.get(i);
            String attachmentType = attach.getAttachmentType();

            if ("2".equals(attachmentType)) {//图片
                if ("3".equals(attach.getAttachmentAttribute())) {
                    speicalImage.add(attach);
                }
            }
        }

        return speicalImage;
    }

    /**
     * Returns null for an empty list.
     */
    public Attachment findFirstAttribute3(ArrayList<Attachment> lammAttachments) {//找出附件属性为3的第1个附件，没有则返回最后一个

        Attachment followRecordImg = null;
        for (int i = 0; i < lammAttachments.size(); i++) {
            followRecordImg = lammAttachments.get(i);
            if ("3".equals(followRecordImg.getAttachmentAttribute())) {
                break;
            }
        }

        return followRecordImg;
    }

    public Attachment findLastVideo(ArrayList<Attachment> attachments) {//找出最后一个视频附件

        Attachment video = null;
        for (int i = 0; i < attachments.size(); i++) {
            // Later matches overwrite earlier ones, so the last type "3" entry wins; null if there
            // is none.
            video = ("3".equals(attachments.get(i).getAttachmentType())) ? attachments.get(i) : video;
        }

        return video;
    }

    /**
     * attribute must be non-null; entries whose attribute is null simply do not match.
     */
    public static ArrayList<Attachment> filterByAttribute(ArrayList<Attachment> attachments, String attribute) {
        ArrayList<Attachment> filteredAttachments = new ArrayList<Attachment>();
        for (int i = 0; i < attachments.size(); i++) {
            if (attribute.equals(attachments.get(i).getAttachmentAttribute())
            ) {//如果属性符合
                filteredAttachments.add(attachments.get(i));
            }
        }

        return filteredAttachments;
    }

    /**
     * Maps type "1" to 0, "2" to 1 and "3" to 2; any other or null type also yields 0, the same
     * code as voice.
     */
    public static int getTypeCode(Attachment att) {
        int typeCode = 0;
        if ("1".equals(att.getAttachmentType())) {
        } else if ("2".equals(att.getAttachmentType())) {
            typeCode = 1;
        } else if ("3".equals(att.getAttachmentType())) {
            typeCode = 2;
        }
        return typeCode;
    }

    /**
     * 根据前缀生成带时间戳的录音路径（不含扩展名）
     */
    public String createRecordingPath(String bucket) {
        String path;

        // The pattern has no date part: at 14:05:09.123 the stamp is 140509123 and bucket rec
        // becomes rec_140509123, so the same name can recur on another day or within one
        // millisecond.
        String dateStr = new SimpleDateFormat("HHmmssSS").format(new Date());
        path = bucket + "_" + dateStr;

        //删除已存在的重名的录音文件
        File file = new File(path + ".mp3");
        // A leftover .mp3 at that path is deleted so the caller, which adds the extension itself,
        // starts without an existing file.
        if (file.exists())
            file.delete();

        return path;
    }

    public boolean containsLocal(ArrayList<Attachment> attachments, String attachmentLocal) {
        boolean contained = false;
        if (attachments.size() != 0) {
            for (int i = 0; i < attachments.size(); i++) {
                // Keeps scanning after a match; attachmentLocal must be non-null, while entries
                // with a null local path just do not match.
                if (attachmentLocal.equals((attachments.get(i).getAttachmentLocal()))) {
                    contained = true;
                }
            }
        }

        return contained;
    }

    public interface UploadListener {
        void onSuccess(Attachment attachment);

        void onProgress(Attachment attachment, int percent);

        void onFailure(Attachment attachment);
    }

    /**
     * 提交会诊附件
     */
    public void uploadAttachments(ArrayList<Attachment> attachments, final ResultCallback callback) {
        // A missing callback or an empty list returns silently, so no callback fires in those
        // cases.
        if (callback == null || attachments == null || attachments.size() == 0) {
            return;
        }

        // The whole list is sent in one postObject call; the reply goes to the first lambda, a
        // network error to the second.
        VolleyClient.getInstance()
                .postObject("http://203.0.113.10:9876/v1/consultation/addConsultationAttachments",
                        response -> {
                            Logger.logInfo(response.toString());
                            Type objectType = new TypeToken<ResponseMessage<Object>>() {
                            }.getType();
                            ResponseMessage msg = JsonBeanParser.parseResponseMessage(response, objectType);
                            // Only code "OK" together with message "success" counts as success and
                            // yields onResult(null); any other reply passes the server message to
                            // onMessage.
                            if (msg.getCode().equals("OK")
                                    && msg.getMessage().equals("success")) {
                                callback.onResult(null);
                            } else {
                                callback.onMessage(msg.getMessage());
                            }
                        }, error -> {
                            // Network errors also go to onMessage, so callers learn of every
                            // failure through that one method.
                            Logger.handleVolleyError(error);
                            callback.onMessage(error.getMessage());
                        }, attachments);
    }
}
