/*
 * Runs the real-name certification screen: the user enters an ID card number and picks two
 * certificate images, which are cropped, saved locally, uploaded and recorded. initData loads the
 * stored certification and either finds each image under the certification directory or asks
 * AvatarManager to download it. initView then shows the local files, while downloads arrive later
 * through onAvatarUrl and the handler. A pick passes through onActivityResult twice: request 100
 * returns the chosen image, cropImage starts request 200, and saveCertificationImage writes that
 * result. Each change is both sent to the web service by submitCertification and saved in the
 * local certification DAO.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.UserBalanceBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBalanceDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.database.UserCertificationDao;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 实名认证页面
 */
public class CertificationNameActivity extends BaseActivity implements View.OnClickListener, AvatarManager.AvatarUrlListener {

    private UserCertificationDao certificationService;
    private UserBaseInfoDao userBaseService;
    private UserBalanceDao userInfoService;

    private UserBaseInfoBean userBaseInfo;
    private UserCertificationBean certification;
    private UserBalanceBean balance;

    private ImageView idCardImageView;
    private ImageView licenseImageView;
    private Button submitButton;

    private View promptLayout;
    private EditText idCardNoInput;

    private String idCardImagePath;
    private String licenseImagePath;

    /**
     * Set once in initData from SessionCache; the other methods read the session user id again
     * instead of using this field.
     */
    private String userId;

    // 当前证件上传的序列
    private int imageIndex = 0;

    // 设置图像裁剪输出路径
    private Uri cropOutputUri = null;
    private int cropState = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the base info on every resume and shows the saved images only when a session
        // user exists and its head icon URL is non-empty. Registering this activity as the
        // AvatarManager callback makes later downloads arrive in onAvatarUrl.
        String myUserId = SessionCache.getUserId();
        if (!CommonUtil.isEmpty(myUserId)) {
            this.userBaseInfo = this.userBaseService.queryUserBaseInfo(myUserId);
            if (!CommonUtil.isEmpty(this.userBaseInfo.getHeadIconUrl())) {
                showSavedCertificationImages();
            }
        }
        AvatarManager.setCallback(this);
    }

    @Override
	protected void onPause() {
		super.onPause();
        // Repeats the onResume steps, so the images and the callback are refreshed again as the
        // screen leaves the foreground.
        String myUserId = SessionCache.getUserId();
        if (!CommonUtil.isEmpty(myUserId)) {
            this.userBaseInfo = this.userBaseService.queryUserBaseInfo(myUserId);
            if (!CommonUtil.isEmpty(this.userBaseInfo.getHeadIconUrl())) {
                showSavedCertificationImages();
            }
        }

        AvatarManager.setCallback(this);
	}

    /**
     * Decodes the two stored certification images from the certification directory into the image
     * views and hides the prompt when either file exists. Nothing is shown unless both URLs are
     * set.
     */
    private void showSavedCertificationImages(){

        String userId = SessionCache.getUserId();
        this.certification = this.certificationService.queryUserCertification(userId);

        String idCardUrl = this.certification.getIdCardUrl();
        String licenseUrl = this.certification.getLicenseUrl();

        if (!CommonUtil.isEmpty(idCardUrl) && !CommonUtil.isEmpty(licenseUrl)) {

            // The local name is everything after the user id and the slash that follows it. For
            // user id u7 and URL certification/u7/a.png, indexOf gives 14, the cut starts at 14 +
            // 2 + 1 = 17 and yields a.png. If the id is absent, indexOf is -1 and the cut starts
            // at the id's length.
            String idFileName = idCardUrl.substring(idCardUrl.indexOf(userId) + userId.length() + 1,
                    idCardUrl.length());

            int index = licenseUrl.indexOf(userId);
            String licenseFileName = licenseUrl.substring(index + userId.length() + 1, licenseUrl.length());

            String filePath = StorageDirs.getCertificationDir().toString();
            String idCardPath = filePath + "/" + idFileName;
            String licensePath = filePath + "/" + licenseFileName;

            // These paths always hold the directory and a slash, so the emptiness checks pass; the
            // exists check decides whether each image is shown.
            if (!CommonUtil.isEmpty(idCardPath)) {
                File file = new File(idCardPath);
                if (file.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(idCardPath.toString());
                    this.idCardImageView.setImageBitmap(bm);
                    this.promptLayout.setVisibility(View.GONE);   
                } 	
            } 

            if (!CommonUtil.isEmpty(licensePath)) {	
                File file = new File(licensePath);
                if (file.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(licensePath.toString());
                    this.licenseImageView.setImageBitmap(bm);
                    this.promptLayout.setVisibility(View.GONE);
                } 
            }
        } 	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_name);
        initData();
        initView();
    }

    /**
     * Must run before initView: it fills the DAO fields from the CacheDaoManager singleton and
     * sets idCardImagePath and licenseImagePath, which initView reads. The beans start as new
     * empty objects and are replaced by stored ones only when a session user id exists.
     */
    private void initData() {
        CacheDaoManager manager = CacheDaoManager.getInstance();

        this.userInfoService = manager.getUserBalanceDao();
        this.userBaseService = manager.getServiceDao();
        this.certificationService = manager.getSettingsDao();
        this.userId = SessionCache.getUserId();
        this.userBaseInfo = new UserBaseInfoBean();
        this.certification = new UserCertificationBean();
        this.balance = new UserBalanceBean();

        if (!CommonUtil.isEmpty(this.userId)) {
            this.userBaseInfo = this.userBaseService.queryUserBaseInfo(this.userId);
            this.certification = this.certificationService.queryUserCertification(this.userId);
        }

        String userId = SessionCache.getUserId();

        String idCardUrl = this.certification.getIdCardUrl();
        String licenseUrl = this.certification.getLicenseUrl();

        if (!CommonUtil.isEmpty(idCardUrl) && !CommonUtil.isEmpty(licenseUrl)) {

            // The file name is cut from each URL the same way as in showSavedCertificationImages.
            int index = idCardUrl.indexOf(userId);
            String idFileName = idCardUrl.substring(index + userId.length() + 1,
                    idCardUrl.length());

            index = licenseUrl.indexOf(userId);
            String licenseFileName = licenseUrl.substring(index + userId.length() + 1,
                    licenseUrl.length());

            String filePath = StorageDirs.getCertificationDir().toString();
            String idCardPath = filePath + "/" + idFileName;
            String licensePath = filePath + "/" + licenseFileName;

            if (!CommonUtil.isEmpty(idCardPath)) {
                // 查看图片本地是否存在
                File file = new File(idCardPath);
                // A file already on disk is only remembered here. A missing one is downloaded, and
                // its path comes back later through onAvatarUrl rather than into idCardImagePath.
                if (file.exists()) {
                    this.idCardImagePath = idCardPath;
                } else {
                    // 下载证件图片
                    AvatarManager.downloadAvatar(idCardUrl);
                }
            }

            if (!CommonUtil.isEmpty(licensePath)) {
                // 查看图片本地是否存在
                File file = new File(licensePath);
                if (file.exists()) {
                    this.licenseImagePath = licensePath;
                } else {
                    // 下载证件图片
                    AvatarManager.downloadAvatar(licenseUrl);
                }
            }
        } 
    }

    /**
     * Binds the header and the views, then shows the two local images only when initData found
     * both paths. Otherwise the views keep their layout content until a download or a pick fills
     * them.
     */
    private void initView() {
        initViews();

        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.name_authentication));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        this.idCardImageView = (ImageView) findViewById(R.id.iv_certification_image1);
        this.licenseImageView = (ImageView) findViewById(R.id.iv_certification_image2);
        this.submitButton = (Button) findViewById(R.id.btn_certification_submit);
        this.promptLayout = findViewById(R.id.ll_certification_prompt);

        this.idCardImageView.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.licenseImageView.setOnClickListener(this);

        if (!CommonUtil.isEmpty(this.idCardImagePath)
                && !CommonUtil.isEmpty(this.licenseImagePath)) {
            Bitmap bm = BitmapFactory.decodeFile(this.idCardImagePath.toString());
            this.idCardImageView.setImageBitmap(bm);

            bm = BitmapFactory.decodeFile(this.licenseImagePath.toString());
            this.licenseImageView.setVisibility(View.VISIBLE);
            this.promptLayout.setVisibility(View.GONE);
            this.licenseImageView.setImageBitmap(bm);
        }

        this.idCardNoInput = (EditText) findViewById(R.id.et_account_idcard);

        // Pre-fills the ID number from the stored certification so a resubmission keeps it.
        String idCardNo = this.certification.getIdCardNo();
        if (!CommonUtil.isEmpty(idCardNo)) {
            this.idCardNoInput.setText(idCardNo);
        }
    }

    @Override
    public void onClick(View view) {

        Intent imageIntent = null;

        switch (view.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            // Only the first image view starts the gallery picker; a click on the second view
            // reaches default and does nothing. Request code 100 is matched in onActivityResult.
            case R.id.iv_certification_image1:
                imageIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(imageIntent, 100);

                break;
            case R.id.btn_certification_submit:

                // Submission needs a non-empty ID number. The state is set to "0" before the
                // record goes to the web service and then into the local DAO, so the stored copy
                // matches what was sent.
                String idCardNo = this.idCardNoInput.getText().toString();
                if (!CommonUtil.isEmpty(idCardNo)) {

                    this.certification.setIdCardNo(idCardNo);
                    this.certification.setState("0");

                    // 提交身份认证信息
                    submitCertification(this.certification);
                    this.certificationService.saveUserCertification(this.certification);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logInfo(CertificationNameActivity.class, "onActivityResult"
                + "requestCode" + requestCode + "\n resultCode=" + resultCode);

        Bitmap bm = null;

        // A resultCode of -1 is Activity.RESULT_OK, so cancelled picks or crops change nothing.
        if (100 == requestCode) {
            if (-1 == resultCode) {
                Uri urion = data.getData();
                // The picked image goes to the cropper at 160 pixels square, which answers with
                // request 200.
                cropImage(urion, 160);
            }
        } else if (200 == requestCode) {

            if (-1 == resultCode) {

                if (data != null) {

                    try {
                        // The cropped image is read from cropOutputUri, set in cropImage, not from
                        // the returned intent. A missing file only prints a stack trace and leaves
                        // bm null.
                        if (cropOutputUri != null) {
                            bm = BitmapFactory.decodeStream(getContentResolver()
                                    .openInputStream(cropOutputUri));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (bm != null) {

                        // While the license view is GONE, the bitmap is shown there and saved as
                        // type "2", which saveCertificationImage records as the id card URL. Once
                        // that view is visible, each later crop replaces the id card view and is
                        // saved as type "1", recorded as the license URL.
                        if (View.GONE == this.licenseImageView.getVisibility()) {
                            this.licenseImageView.setVisibility(View.VISIBLE);
                            this.licenseImageView.setImageBitmap(bm);

                            saveCertificationImage(bm, "2");
                            this.promptLayout.setVisibility(View.GONE);
                        } else {
                            saveCertificationImage(bm, "1");
                            this.idCardImageView.setImageBitmap(bm);
                        }
                    }
                }
            }
        }
    }

    /**
     * 图像裁剪
     *
     * @param uri -选择照片URI
     */
    private void cropImage(Uri uri, int resolution)
    {
        // Asks a crop activity for a square crop (aspect 1:1) of resolution by resolution pixels,
        // written as JPEG to temp.jpg in the certification directory; each crop overwrites that
        // one file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", resolution);
        intent.putExtra("outputY", resolution);

        // Kept in a field because onActivityResult reads the cropped image back from this URI.
        cropOutputUri = Uri.parse("file:///" + StorageDirs.getCertificationDir() + "/temp.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, 200);
    }

    /**
     * Writes the bitmap under a timestamp name, uploads it under the remote key, stores the key on
     * the certification, then submits and saves the whole record, so each image triggers a full
     * resubmission.
     */
    private void saveCertificationImage(Bitmap bm, String type) {

        String filePath = StorageDirs.getCertificationDir().toString() + "/";
        // The pattern gives 14 digits, so the name is those digits plus .png and is distinct only
        // to the second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = dateFormat.format(new Date()) + ".png";

        // Remote key "certification/<userId>/<name>.png". showSavedCertificationImages and initData
        // get the local file name back from it by cutting after userId.
        String savePath = "certification/" + SessionCache.getUserId() + "/" + fileName;
        String localPath = filePath + fileName;

        // 保存证件图片
        AvatarManager.saveBitmap(bm, localPath);
        // The upload is given the local path, so saveBitmap must write the file first.
        AvatarManager.uploadAvatar(savePath, localPath, this.userBaseInfo);

        // 保存证件照片地址
        if ("2".equals(type)) {
            this.certification.setIdCardUrl(savePath);
        } else if ("1".equals(type)) {
            this.certification.setLicenseUrl(savePath);
        }

        submitCertification(this.certification);
        this.certificationService.saveUserCertification(this.certification);
    }

    // 提交身份认证信息
    private void submitCertification(UserCertificationBean certification) {

        // Sends the five fields to web service method 10105 as two parallel arrays, where the name
        // at each index pairs with the value at the same index. The loading dialog shown here is
        // dismissed only in handleResult.
        String userId = certification.getUserId();
        String idCardNo = certification.getIdCardNo();
        String idCardUrl = certification.getIdCardUrl();
        String licenseUrl = certification.getLicenseUrl();
        String remark = certification.getRemark();

        String[] propName = {"userId", "idCardNo", "idCardUrl", "licenseUrl", "remark"};
        String[] propValue = {userId, idCardNo, idCardUrl, licenseUrl, remark};
        DialogUtil.showLoadingDialog(this, CommonUtil.getStringRes(R.string.on_laoding_certification_info));
        // 提交保存用户身份认证信息
        new WebServiceTask() {

            @Override
            protected void onPostExecute(Object result) {
                // The task result is cast to String and only the outcome is logged; callers save
                // the local record whatever the reply.
                handleResult((String) result);
            }

            protected void handleResult(String result) {
                Logger.logInfo(result);

                DialogUtil.dismissLoadingDialog();

                if (JsonBeanParser.parseModifyResult(result)) {
                    Logger.logInfo(CertificationNameActivity.class, "修改用户基本信息成功！！！");
                } else {
                    Logger.logInfo(CertificationNameActivity.class, "修改用户基本信息失败！！！");
                }
            }
        }.executeProxy(10105, propName, propValue);
    }

    /**
     * Called by AvatarManager when a download finishes; the path is posted as message 1, so the
     * views are set in the handler.
     */
    @Override
    public void onAvatarUrl(String imagePath) {
        if (!CommonUtil.isEmpty(imagePath)) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = imagePath;
            handler.sendMessage(msg);
        }
    }

    /**
     * Built with no Looper argument, so it runs messages on the looper of the thread that
     * constructs the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {

                    String imagePath = (String) msg.obj;

                    if (!CommonUtil.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        if (file.exists()) {

                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath.toString());
                            // imageIndex alternates the target: the first decoded image goes to
                            // the id card view, the next to the license view, and then the index
                            // resets to 0. The order in which downloads arrive therefore decides
                            // which view gets which image.
                            if (bitmap != null && imageIndex == 0) {
                                imageIndex++;
                                idCardImageView = (ImageView) findViewById(R.id.iv_certification_image1);
                                idCardImageView.setImageBitmap(bitmap);
                            } else if (bitmap != null && imageIndex > 0) {
                                imageIndex = 0;
                                licenseImageView = (ImageView) findViewById(R.id.iv_certification_image2);
                                licenseImageView.setImageBitmap(bitmap);
                            }

                        } else {
                            Logger.logInfo(CertificationNameActivity.class, "本地图片不存在，加载出错！");
                        }
                    }

                }
                break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
 
}
