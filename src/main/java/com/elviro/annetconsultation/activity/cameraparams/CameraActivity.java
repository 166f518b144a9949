/*
 * Takes a photo for the case record. The capture button asks `CameraSurfaceView` for a picture and
 * hands the resulting bytes to `savePicture`. That method writes them to a timestamped JPEG in the
 * temporary image directory, then opens `CameraModePreviewActivity` with the file path and closes
 * the camera. If saving fails, it shows a toast and the camera stays open.
 */
package com.elviro.annetconsultation.activity.cameraparams;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.cameramodepreview.CameraModePreviewActivity;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CameraSurfaceView;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 病情拍照：相机预览与拍照，照片存入临时目录后进入预览
 */
public class CameraActivity extends BaseActivity {

    private CameraSurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surface_view);
        findViewById(R.id.iv_camera_close).setOnClickListener(v -> finish());
        findViewById(R.id.iv_camera_capture).setOnClickListener(v -> surfaceView.takePicture((data, camera) -> savePicture(data)));
    }

    /**
     * A failure to create the directory is thrown as an `IOException` so it shares the
     * write-failure path. try-with-resources closes the stream even if `write` fails.
     */
    private void savePicture(byte[] data) {
        File dir = new File(StorageDirs.imageTempPath);
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("无法创建目录：" + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (IOException e) {
            Logger.logException(e);
            ToastUtil.show("照片保存失败");
            return;
        }
        // Reached only after the bytes are fully written, so the preview always receives a saved
        // file.
        Intent intent = new Intent(this, CameraModePreviewActivity.class);
        intent.putExtra("picturePath", file.getAbsolutePath());
        startActivity(intent);
        finish();
    }
}
