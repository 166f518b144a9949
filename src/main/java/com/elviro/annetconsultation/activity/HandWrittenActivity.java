/*
 * Captures a finger-drawn signature on a bitmap shown in an ImageView, then saves it as a PNG and
 * uploads it through AvatarManager.uploadImage. Touch-down starts a subpath and each move extends
 * it with a smoothed curve painted onto a canvas that wraps the bitmap; clearing swaps in a fresh
 * white bitmap. Submit reads the intent flag "isReMoteRound" to choose between the medical-record
 * upload and the consultation upload, and the two build different storage keys. On success the
 * Attachment comes back to the caller as a RESULT_OK extra and the screen finishes; on failure a
 * toast appears and the screen stays open.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HandWrittenActivity extends BaseActivity implements View.OnClickListener {

    private ImageView paintView;
    private Paint paint = new Paint();
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private Path path = new Path();
    /**
     * Last accepted touch point, used as the control point of the next curve segment.
     */
    float lastX;
    float lastY;
    private ImageView cancelButton;
    private ImageView clearButton;
    private Button submitButton;
    private boolean isRemoteRound;
    /**
     * Drives the submit button: it is set false after the first accepted move and true again when
     * the signature is cleared.
     */
    private boolean isSignatureEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_writen);
        initView();
    }

    private void initView() {
        cancelButton = (ImageView) findViewById(R.id.iv_signature_cancel);
        clearButton = (ImageView) findViewById(R.id.iv_signature_clear);
        submitButton = (Button) findViewById(R.id.btn_submit_signature);
        paintView = (ImageView) findViewById(R.id.iv_paint_view);
        paintView.setOnTouchListener(touchListener);
        UiHelper.setViewHeightByRatio(paintView, 16, 9);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The submit button starts disabled because nothing has been drawn yet.
        submitButton.setEnabled(!isSignatureEmpty);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Converts a 4dp stroke to pixels so the line width looks the same across screen
        // densities.
        paint.setStrokeWidth(DialogUtil.dpToPx(this, 4.0F));
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(event);
                    break;
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, which Android requires before it will deliver
            // the following ACTION_MOVE events to this listener; other actions such as ACTION_UP
            // are ignored, so the path keeps every stroke.
            return true;
        }

    };

    private void startStroke(MotionEvent event) {
        // The bitmap is created lazily on the first touch, when the view has been laid out, so it
        // takes the view's size and current look. It is copied as a mutable ARGB_8888 bitmap
        // because a Canvas can only draw into a mutable bitmap.
        if (signatureBitmap == null) {
            paintView.setDrawingCacheEnabled(true);
            signatureBitmap = paintView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
            paintView.setDrawingCacheEnabled(false);
            signatureCanvas = new Canvas(signatureBitmap);
        }
        try {
            float x = event.getX();
            float y = event.getY();
            lastX = x;
            lastY = y;
            // moveTo opens a new subpath, so a new stroke is not joined to the previous stroke by
            // a line.
            path.moveTo(lastX, lastY);
        } catch (Exception e) {
            Logger.logException(HandWrittenActivity.class, e);
        }
    }

    private void continueStroke(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float x1 = this.lastX;
        float y1 = this.lastY;
        // Moves of less than 3 px on both axes are skipped without updating lastX and lastY, so
        // small moves add up until one axis reaches the threshold.
        float dx = Math.abs(x - x1);
        float dy = Math.abs(y - y1);

        // Smooth the stroke with a quadratic curve ending at the midpoint
        if (dx >= 3 || dy >= 3) {
            // The curve uses the previous point as its control point and ends at the midpoint. For
            // example, from (10,10) to (20,16) it curves toward (10,10) and ends at (15,13), and
            // the next segment starts from there, which keeps the joins smooth.
            float cX = (x + x1) / 2;
            float cY = (y + y1) / 2;
            path.quadTo(x1, y1, cX, cY);
            // Redraws the whole accumulated path, including earlier strokes, over the same bitmap
            // each time.
            signatureCanvas.drawPath(path, paint);
            lastX = x;
            lastY = y;
            isSignatureEmpty = false;
            submitButton.setEnabled(true);
        }
        // Reassigning the bitmap makes the ImageView show what was drawn into it.
        paintView.setImageBitmap(signatureBitmap);
    }

    protected void clearSignature() {
        // Does nothing before the first touch, because no bitmap exists yet.
        if (signatureBitmap != null) {
            path.reset();
            // A new bitmap sized to the view's current width and height, filled white, replaces
            // the one copied from the drawing cache.
            signatureBitmap = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
            signatureCanvas.drawColor(Color.WHITE);
            paintView.setImageBitmap(signatureBitmap);
            isSignatureEmpty = true;
            submitButton.setEnabled(false);
        }
    }

    private void uploadMedicalRecordSignature() {
        String savePath = StorageDirs.getMedicalRecordUploadDir().toString() + "/";
        String filePath = savePath + SystemClock.currentThreadTimeMillis() + "--" + "signaturePic.png";

        AvatarManager.saveBitmap(signatureBitmap, filePath);

        new AttachmentManager();
        File img = new File(filePath);
        String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String millisStr = "" + System.currentTimeMillis();
        // Drops the first five digits of the millisecond time, so a 13-digit value leaves "_" plus
        // its last eight digits as the name stem.
        String millMinute = "_" + millisStr.substring(5, millisStr.length());
        // The key is the folder, today's yyyyMMdd, the stem and whatever extension FileUtils
        // derives from the saved file's name.
        String keyName = "medicalRecordAttachment" + "/" + nowDate + "/" + millMinute + FileUtils.getFileExtension(img.getName());
        final Attachment attachment = new Attachment("2", keyName, millMinute, "", "");
        attachment.setFlag("1");
        attachment.setAttachmentOwner(SessionCache.getUserId());
        attachment.setAttachmentAttribute("2");
        attachment.setAttachmentOwner(SessionCache.getUserId());
        attachment.setAttachmentAttribute("3");
        DialogUtil.showProgress(this, CommonUtil.getStringRes(R.string.handwritten_upload));
        // The upload runs asynchronously and only the completion callback acts; progress reports
        // are ignored.
        AvatarManager.uploadImage(keyName, filePath, new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                DialogUtil.dismissProgress();
                attachment.setUpdateSuccess(true);
                attachment.setUpdateFinish(true);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("attachment", attachment);
                intent.putExtras(bundle);
                // The caller gets the attachment, with both update flags set, under the
                // "attachment" key.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException serviceException, ServiceException ClientException) {
                // On failure the screen stays open with the drawing intact, so the user can press
                // submit again.
                DialogUtil.dismissProgress();
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.signature_upload_fail));

            }
        });

    }

    private void uploadConsultationSignature() {
        // The consultation id from the intent is stored on the attachment and also starts the
        // object name.
        String consultationId = getIntent().getStringExtra("consultationId");
        String savePath = StorageDirs.getMedicalRecordUploadDir().toString() + "/";
        String filePath = savePath + SystemClock.currentThreadTimeMillis() + "--" + "signaturePic.png";

        AvatarManager.saveBitmap(signatureBitmap, filePath);

        new AttachmentManager();
        File img = new File(filePath);
        String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // In this pattern "SS" prints milliseconds with at least two digits, so 14:03:07.123 gives
        // "140307123" and 14:03:07.005 gives "14030705".
        String millSecond = new SimpleDateFormat("HHmmssSS").format(new Date());
        String logicName = consultationId + "_" + millSecond;
        String keyName = "consultationAttachment" + "/" + nowDate + "/" + logicName + FileUtils.getFileExtension(img.getName());
        final Attachment attachment = new Attachment("2", keyName, filePath, "", "");
        attachment.setConsultationId(consultationId);
        attachment.setFlag("1");
        attachment.setAttachmentOwner(SessionCache.getUserId());
        attachment.setAttachmentAttribute("3");
        DialogUtil.showProgress(this, CommonUtil.getStringRes(R.string.handwritten_upload));
        AvatarManager.uploadImage(keyName, filePath, new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                DialogUtil.dismissProgress();
                attachment.setUpdateSuccess(true);
                attachment.setUpdateFinish(true);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("attachment", attachment);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException serviceException, ServiceException ClientException) {
                DialogUtil.dismissProgress();
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.signature_upload_fail));

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_signature_cancel:
                finish();
                break;
            case R.id.iv_signature_clear:
                clearSignature();
                break;
            case R.id.btn_submit_signature:
                // The flag is read at submit time, and when it is absent the default false selects
                // the consultation upload.
                isRemoteRound = getIntent().getBooleanExtra("isReMoteRound", false);
                // The bitmap is null only before the first touch, while the submit button is still
                // disabled, so this toast is a fallback.
                if (signatureBitmap == null) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.please_signature));
                } else {
                    if (isRemoteRound) {
                        uploadMedicalRecordSignature();

                    } else {
                        uploadConsultationSignature();
                    }

                }
                break;

        }

    }

}
