package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.cameramode.CameraModeActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecordJobTest {
    @Test
    public void photographedTaggedPhotoJoinsThePatientsImages() throws Exception {
        NewHospitalBean hospital = DoctorOrderJobTest.focus("ZY1001", "S1001", "王建国", "2");
        // the record screen's "camera mode" card
        Activity album = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), CameraModeActivity.class)
                .putExtra("patientBean", hospital.getFocusPatient()));
        assertEquals(View.VISIBLE, album.findViewById(R.id.ll_add_image).getVisibility());

        album.findViewById(R.id.btn_add_image).performClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_open_camera).performClick();
        Activity camera = TestApp.open(TestApp.nextStarted(album));
        // the device shows the preview surface: the camera opens and previews
        SurfaceView surface = camera.findViewById(R.id.camera_surface_view);
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
        Intent shot = DoctorOrderJobTest.startedBy(camera, R.id.iv_camera_capture);
        assertTrue(new File(shot.getStringExtra("picturePath")).isFile());

        // Robolectric's camera takes empty pictures: the photo to upload is picked from the gallery instead
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wound.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        album.findViewById(R.id.btn_add_image).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_open_lib).performClick();
        Intent gallery = Shadows.shadowOf(album).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity preview = TestApp.open(TestApp.nextStarted(album));
        Activity tags = DoctorOrderJobTest.click(preview, R.id.tv_preview_use);

        ViewGroup systemTags = tags.findViewById(R.id.include_system_label).findViewById(R.id.tag_flow_layout);
        assertTrue(TestApp.waitFor(() -> systemTags.getChildCount() == 2, 10));
        systemTags.getChildAt(1).performClick();                                 // 术后
        tags.findViewById(R.id.tv_right_ok).performClick();
        assertTrue(TestApp.waitFor(tags::isFinishing, 10));
        assertTrue(BackendStub.objectKeys("oss-files.example").stream().anyMatch(key -> key.contains("photoAttachment/")));

        Activity reloaded = TestApp.open(TestApp.nextStarted(tags));
        GridView grid = reloaded.findViewById(R.id.gv_record_image);
        // the photo, then the grid's "add" and "edit" cells
        assertTrue(TestApp.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 3, 10));
        PhotoModeAttachment photo = (PhotoModeAttachment) grid.getAdapter().getItem(0);
        assertTrue(photo.getAttachmentUrl().endsWith("/wound.png"));
        assertEquals("术后", photo.getPhotoLabels().get(0).getName());
    }
}
