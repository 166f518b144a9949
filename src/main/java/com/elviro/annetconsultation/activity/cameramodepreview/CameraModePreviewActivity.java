/*
 * Previews an image in one of two modes chosen by intent extras. An uploaded `photoMode`
 * attachment is loaded from its URL and offered for relabelling; otherwise a local `picturePath`
 * is decoded and turned into a new attachment. Both modes continue through `openTags` to
 * `AddImageTagActivity`. With neither extra, the preview stays empty and the use button does
 * nothing.
 */
package com.elviro.annetconsultation.activity.cameramodepreview;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.addimagetag.AddImageTagActivity;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照/选图后的预览：新图片确认后进入打标签上传；已上传的图片可修改标签
 */
public class CameraModePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_mode_preview);
        ImageView imageView = (ImageView) findViewById(R.id.iv_camera_preview);
        TextView useView = (TextView) findViewById(R.id.tv_preview_use);
        findViewById(R.id.tv_preview_cancel).setOnClickListener(v -> finish());

        PhotoModeAttachment photo = (PhotoModeAttachment) getIntent().getSerializableExtra("photoMode");
        String picturePath = getIntent().getStringExtra("picturePath");
        // An existing attachment takes precedence when both extras are present.
        if (photo != null) {
            UiHelper.loadImage(photo.getAttachmentUrl(), imageView);
            useView.setText(R.string.change_image_tag);
            useView.setOnClickListener(v -> openTags(photo, true));
        } else if (picturePath != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            useView.setOnClickListener(v -> {
                PhotoModeAttachment attachment = new PhotoModeAttachment();
                // The local path is kept for the upload. The object key joins a folder named after
                // today's date in `yyyyMMdd` form with the file name, so `camera_123.jpg` becomes
                // `photoAttachment/<today>/camera_123.jpg`.
                attachment.setLocalPath(picturePath);
                // object key of the upload, as the PACS screen names its photos
                attachment.setAttachmentUrl("photoAttachment/" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                        + "/" + new File(picturePath).getName());
                openTags(attachment, false);
            });
        }
    }

    /**
     * `CHANGE_TAG_MODE` is true only for an existing attachment. Finishing here means Back from
     * the tagging screen does not return to this preview.
     */
    private void openTags(PhotoModeAttachment attachment, boolean changeTag) {
        Intent intent = new Intent(this, AddImageTagActivity.class);
        intent.putExtra("PhotoModeAttachment", attachment);
        intent.putExtra("CHANGE_TAG_MODE", changeTag);
        startActivity(intent);
        finish();
    }
}
