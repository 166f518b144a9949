/*
 * Builds every storage path of the app from one base, the app-specific external files directory,
 * and hands out directories that exist. All path constants are computed once when the class loads,
 * so CCPApplication must already have its instance by then. createDirs makes a fixed set of
 * folders in one pass. Each get...Dir method checks storage, creates its own folder on demand and
 * returns null with a toast when it cannot.
 */
package com.elviro.annetconsultation.util;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件目录
 */
public class StorageDirs {
    /**
     * The fields below are initialised in order, baseDir first. It is never recomputed, so a later
     * change in storage does not alter any path. Some paths end in "/" and some do not, so code
     * joining a file name onto them must check which form it has. The three patient paths are not
     * final, and whatever they hold at call time is used.
     */
    public static final String TAG = StorageDirs.class.getName();
    /**基本目录*/
    public static final String baseDir = getExternalStorageRoot(CCPApplication.getInstance());
    /**语音存放位置*/
    public static final String voicePath = baseDir + "/chat/voice";
    /**会诊附件上传路径*/
    public static final String consultationUploadUrl = baseDir + "/consultationAttachment/upload";
    /**病历附件上传路径*/
    public static final String medicalRecordUploadUrl = baseDir + "/medicalrecordAttachment/upload";
    /**图片存放位置*/
    public static final String imagePath = baseDir + "/chat/image/";
    /**视频存放位置*/
    public static final String videoPath = baseDir + "/chat/video/";
    /**下载接收到的消息中的图片的存放目录*/
    public static final String downloadImagePath = baseDir + "/download/image/";
    /**头像存放目录*/
    public static final String avatarPath = baseDir + "/chat/avatar";
    /**通知图片*/
    public static final String pushPath = baseDir + "/chat/push";
    /**日志*/
    public static final String logPath = baseDir + "/log";
    /**资料认证*/
    public static final String certificationPath = baseDir + "/certification";
    /**会诊附件下载目录*/
    public static final String consultationDownloadPath = baseDir + "/consultationAttachment/download/";
    /**病历下载目录*/
    public static final String recordDownloadPath = baseDir + "/recordAttachment/download/";
    /**apk存放目录*/
    public static final String apkPath = baseDir + "/apk";
    /**图片存储目录*/
    public static final String imageStorePath = baseDir + "/data/.image";
    /**临时图片目录*/
    public static final String imageTempPath = baseDir + "/data/.imagetemp";
    /**PDF文件*/
    public static final String pdfPath = baseDir + "/pdf";
    /**麻醉PDF路径*/
    public static final String anesthesiaPdfPath = baseDir + "/anesthesia_pdf";
    /**.PATIENTHOME*/
    public static String patientHomePath = baseDir + "/data/.PATIENTHOME/";
    /**.C_PATIENTDATA*/
    public static String patientDataPath = baseDir + "/data/.C_PATIENTDATA/";
    /**.CI_PATIENTDATA*/
    public static String ciPatientDataPath = baseDir + "/data/.CI_PATIENTDATA/";

    /**
     * 通过 context.getExternalFilesDir() 获取应用专属的外部文件目录，不可用时返回空串
     */
    private static String getExternalStorageRoot(CCPApplication context) {
        // Passing null asks for the root of the app's external files area rather than a typed
        // subfolder. A null result, which means storage is unavailable, becomes an empty string.
        File externalFilesDir = context.getExternalFilesDir(null);
        return (externalFilesDir != null ? externalFilesDir.toString() : "");
    }

    /**
     * 创建文件目录
     */
    public static void createDirs() {
        // Creates thirteen of the fixed directories, each only if absent. mkdirs results are not
        // checked here, so a failure surfaces only when a getter later tries the same folder.
        File voiceFile = new File(voicePath);
        if (!voiceFile.exists()) {
            voiceFile.mkdirs();
        }

        File downloadImageFile = new File(downloadImagePath);
        if (!downloadImageFile.exists()) {
            downloadImageFile.mkdirs();
        }

        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }

        File avatarFile = new File(avatarPath);
        if (!avatarFile.exists()) {
            avatarFile.mkdirs();
        }

        File pushFile = new File(pushPath);
        if (!pushFile.exists()) {
            pushFile.mkdirs();
        }

        File logFile = new File(logPath);
        if (!logFile.exists()) {
            logFile.mkdirs();
        }

        File certificationFile = new File(certificationPath);
        if (!certificationFile.exists()) {
            certificationFile.mkdirs();
        }

        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            apkFile.mkdirs();
        }

        File anesthesiaPdfFile = new File(anesthesiaPdfPath);
        if (!anesthesiaPdfFile.exists()) {
            anesthesiaPdfFile.mkdirs();
        }

        File pdfFile = new File(pdfPath);
        if (!pdfFile.exists()) {
            pdfFile.mkdirs();
        }

        File imageStoreFile = new File(imageStorePath);
        if (!imageStoreFile.exists()) {
            imageStoreFile.mkdirs();
        }

        File imageTempFile = new File(imageTempPath);
        if (!imageTempFile.exists()) {
            imageTempFile.mkdirs();
        }
    }


    /**
     * 获取语音文件目录
     */
    public static File getVoiceDir() {
        // Returns null after a toast when external storage is unavailable or the folder cannot be
        // created, so callers must handle null. The other getters follow the same pattern.
        File voice = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            voice = new File(voicePath);
            // exists is tested first so that an existing folder is accepted, since mkdirs returns
            // false for it.
            if (!voice.exists() && !voice.mkdirs()) {
                voice = null;
                ToastUtil.show("Path to file could not be created");
            }
        }
        return voice;
    }

    /**
     * 获取会诊附件上传目录
     */
    public static File getConsultationUploadDir() {
        File uploadFile = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // The date uses the device's default time zone, so uploads on different days go to
            // different folders.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String dateStr = simpleDateFormat.format(new Date());
            // The upload base has no trailing slash, so the date is appended directly and the
            // folder is named upload followed by the eight digits of yyyyMMdd.
            uploadFile = new File(consultationUploadUrl + dateStr + "/");
            if (!uploadFile.exists() && !uploadFile.mkdirs()) {
                uploadFile = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return uploadFile;
    }

    /**
     * 获取病历附件上传目录
     */
    public static File getMedicalRecordUploadDir() {
        File uploadFile = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String dateStr = simpleDateFormat.format(new Date());
            // Same daily-folder scheme as the consultation uploads, under the medical-record base.
            uploadFile = new File(medicalRecordUploadUrl + dateStr + "/");
            if (!uploadFile.exists() && !uploadFile.mkdirs()) {
                uploadFile = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return uploadFile;
    }

    /**
     * 获取头像文件目录
     */
    public static File getAvatarDir() {
        File avatar = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // avatarPath has no trailing slash, unlike imagePath, but File drops a trailing
            // separator, so both forms name the same directory.
            avatar = new File(avatarPath);
            if (!avatar.exists() && !avatar.mkdirs()) {
                avatar = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return avatar;
    }

    /**
     * 获取通知图标文件目录
     */
    public static File getPushDir() {
        File pushFile = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            // Shows a literal message here instead of the media_ejected string resource used by
            // the other getters.
            ToastUtil.show("储存卡已拔出，或不存在");
        } else {
            pushFile = new File(pushPath);
            if (!pushFile.exists() && !pushFile.mkdirs()) {
                pushFile = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return pushFile;
    }

    /**
     * 获取图片文件目录
     */
    public static File getImageDir() {
        File image = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // The trailing "/" of imagePath is dropped by File, so the returned directory matches
            // createDirs' folder.
            image = new File(imagePath);
            if (!image.exists() && !image.mkdirs()) {
                image = null;
                ToastUtil.show("Path to file could not be created");
            }
        }
        return image;
    }

    /**
     * 获取视频文件目录
     */
    public static File getVideoDir() {
        File video = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // Same as the image getter, for the video folder.
            video = new File(videoPath);
            if (!video.exists() && !video.mkdirs()) {
                video = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return video;
    }

    /**
     * 获取资料认证文件目录
     */
    public static File getCertificationDir() {
        File cer = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // The certification folder is also among those createDirs makes up front.
            cer = new File(certificationPath);
            if (!cer.exists() && !cer.mkdirs()) {
                cer = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return cer;
    }

    /**
     * 获取.PATIENTHOME文件目录
     */
    public static File getPatientHomeDir() {
        File patienthome = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // patientHomePath is read at call time, so this follows any reassignment of that
            // field.
            patienthome = new File(patientHomePath);
            if (!patienthome.exists() && !patienthome.mkdirs()) {
                patienthome = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return patienthome;
    }

    /**
     * 获取.C_PATIENTDATA文件目录
     */
    public static File getPatientDataDir() {
        File patientData = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // Reads patientDataPath at call time, like the patient-home getter.
            patientData = new File(patientDataPath);
            if (!patientData.exists() && !patientData.mkdirs()) {
                patientData = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return patientData;
    }

    /**
     * 获取.image文件目录
     * */
    public static File getImageStoreDir() {
        File imageStore = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // The leading dot in ".image" keeps the folder out of default listings on Unix-style
            // file systems.
            imageStore = new File(imageStorePath);
            if (!imageStore.exists() && !imageStore.mkdirs()) {
                imageStore = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return imageStore;
    }

    /**
     * 获取.imagetemp文件目录
     * */
    public static File getImageTempDir() {
        File imageTemp = null;
        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.media_ejected));
        } else {
            // Same on-demand scheme for the hidden ".imagetemp" folder.
            imageTemp = new File(imageTempPath);
            if (!imageTemp.exists() && !imageTemp.mkdirs()) {
                imageTemp = null;
                ToastUtil.show("Path to file could not be created");
            }
        }

        return imageTemp;
    }

}
