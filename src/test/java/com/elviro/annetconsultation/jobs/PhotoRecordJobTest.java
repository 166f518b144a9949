/*
 * Robolectric tests of the patient photo features. One test walks a photo through the whole flow:
 * the camera, then a gallery pick, then tagging, upload to the object store, and reloading in the
 * album grid. It then filters the album by tag and views the photo in the patient record's photo
 * tab. The other test checks the document camera tab of the same record. Both tests reach that
 * record through otherSection, which signs in, opens the first academic case and switches its
 * record to the other section. The UI runs asynchronously, so nearly every step polls with
 * TestApp.waitFor before asserting.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.academiclist.AcademicListActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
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
    /**
     * The camera step only proves that a capture yields a saved file. The photo that is uploaded
     * comes from the gallery branch, and the album, the filter and the record tab are all checked
     * against that uploaded photo.
     */
    @Test
    public void photographedTaggedPhotoJoinsThePatientsImages() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        // the home tab's "camera mode" card
        Activity album = TestApp.open(PatientRecordJobTest.openSection(main, "CAMERA_MODE"));
        // The add area must be visible before its button is used.
        assertEquals(View.VISIBLE, album.findViewById(R.id.ll_add_image).getVisibility());

        TestApp.tap(album.findViewById(R.id.btn_add_image));
        // The add button shows a popup window, and its content is taken from the application
        // shadow's latest popup.
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestApp.tap(popup.findViewById(R.id.tv_open_camera));
        Activity camera = TestApp.open(TestApp.nextStarted(album));
        // the device shows the preview surface: the camera opens and previews
        SurfaceView surface = camera.findViewById(R.id.camera_surface_view);
        // Robolectric creates no real surface, so each registered callback is called by hand with
        // a 640 by 480 surface.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
        // The intent started by the capture control must name an existing file under picturePath.
        Intent shot = DoctorOrderJobTest.startedBy(camera, R.id.iv_camera_capture);
        assertTrue(new File(shot.getStringExtra("picturePath")).isFile());

        // Robolectric's camera takes empty pictures: the photo to upload is picked from the gallery instead
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wound.png");
        // An 8 by 8 PNG is written to the cache, so the picked gallery file holds real image data.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestApp.tap(album.findViewById(R.id.btn_add_image));
        TestApp.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_open_lib));
        Intent gallery = Shadows.shadowOf(album).getNextStartedActivityForResult().intent;
        // The gallery request is answered the way a picker would answer it: RESULT_OK with the
        // file's Uri.
        Shadows.shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity preview = TestApp.open(TestApp.nextStarted(album));
        Activity tags = DoctorOrderJobTest.click(preview, R.id.tv_preview_use);

        ViewGroup systemTags = tags.findViewById(R.id.include_system_label).findViewById(R.id.tag_flow_layout);
        // Both system tags must be loaded before the second one is tapped.
        assertTrue(TestApp.waitFor(() -> systemTags.getChildCount() == 2, 10));
        TestApp.tap(systemTags.getChildAt(1));                                   // 术后
        // a new tag typed in the chosen row is saved as the user's own
        ViewGroup chosen = tags.findViewById(R.id.tag_image_flow_layout);
        // The last child of the chosen-tag row is the one holding the field for typing a new tag.
        EditText newTag = chosen.getChildAt(chosen.getChildCount() - 1).findViewById(R.id.edit_tag_label);
        TestApp.type(newTag, "换药");
        // The done action is what saves the typed tag, and one own tag then appears.
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ViewGroup customTags = tags.findViewById(R.id.include_custom_label).findViewById(R.id.tag_flow_layout);
        assertTrue(TestApp.waitFor(() -> customTags.getChildCount() == 1, 10));
        // one typed and left in the field is saved by 确定 first, which a second 确定 then sends
        TestApp.type(chosen.getChildAt(chosen.getChildCount() - 1).findViewById(R.id.edit_tag_label), "复查");
        TestApp.tap(tags.findViewById(R.id.tv_right_ok));
        assertTrue(TestApp.waitFor(() -> customTags.getChildCount() == 2, 10));
        // After the first 确定 the screen is still open; only the second 确定 sends the photo.
        assertFalse(tags.isFinishing());
        TestApp.tap(tags.findViewById(R.id.tv_right_ok));
        assertTrue(TestApp.waitFor(tags::isFinishing, 10));
        // The upload shows in the object store as a key containing photoAttachment/.
        assertTrue(BackendStub.objectKeys("oss-files.example").stream().anyMatch(key -> key.contains("photoAttachment/")));

        // Closing the tag screen starts the album again, which is opened here.
        Activity reloaded = TestApp.open(TestApp.nextStarted(tags));
        GridView grid = reloaded.findViewById(R.id.gv_record_image);
        // the photo, then the grid's "add" and "edit" cells
        assertTrue(TestApp.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 3, 10));
        PhotoModeAttachment photo = (PhotoModeAttachment) grid.getAdapter().getItem(0);
        // The stored URL keeps the picked file's name, and the first label is the system tag
        // tapped earlier.
        assertTrue(photo.getAttachmentUrl().endsWith("/wound.png"));
        assertEquals("术后", photo.getPhotoLabels().get(0).getName());

        // the filter shows the own tags again, and filtering by one keeps the photo
        TestApp.tap(reloaded.findViewById(R.id.iv_basehead_right));
        View filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup ownTags = filter.findViewById(R.id.include_custom_label).findViewById(R.id.tag_flow_layout);
        // Both own tags saved earlier are listed in the filter.
        assertTrue(TestApp.waitFor(() -> ownTags.getChildCount() == 2, 10));
        TestApp.tap(ownTags.getChildAt(0));
        TestApp.tap(filter.findViewById(R.id.tv_select_tag_ok));
        // Filtering leaves only the photo, without the add and edit cells, and it is the same item
        // as before.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(photo, grid.getAdapter().getItem(0));

        // the patient's record screen, on its 病情照片 tab, shows the photo from the object store; tapped, it opens large
        ConsultationMedicalMainActivity record = otherSection();
        TabLayout tabs = record.findViewById(R.id.tl_other_tab);
        assertEquals("病情照片", tabs.getTabAt(1).getText().toString());
        // The second tab view is tapped to show the 病情照片 page.
        TestApp.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        RecyclerView photos = record.findViewById(R.id.vp_other).findViewById(R.id.rv_show_photo);
        assertTrue(TestApp.waitFor(() -> photos.getAdapter().getItemCount() == 1, 10));
        ImageView cell = TestApp.row(photos, 0).findViewById(R.id.pv_image);
        assertTrue(TestApp.waitFor(() -> cell.getDrawable() instanceof BitmapDrawable, 10));   // not the placeholder (a shape)
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();                        // the photo, cropped to fill the cell
        assertEquals(cell.getWidth() + "x" + cell.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        TestApp.tap(TestApp.row(photos, 0));
        // Tapping the photo must start the large-image screen.
        assertEquals(ChatBigImgActivity.class.getName(), TestApp.nextStarted(record).getComponent().getClassName());
    }

    /** The record's "other" tab shows the document camera's images of the patient. */
    @Test
    public void documentCameraTabListsThePatientsImages() throws Exception {
        ConsultationMedicalMainActivity record = otherSection();
        // The first tab is the document camera tab.
        assertEquals("高拍仪", ((TabLayout) record.findViewById(R.id.tl_other_tab)).getTabAt(0).getText().toString());
        RecyclerView images = record.findViewById(R.id.vp_other).findViewById(R.id.recycler_view);
        // The document camera page lists two images, and the second image must receive a drawable.
        assertTrue(TestApp.waitFor(() -> images.getAdapter().getItemCount() == 2, 10));
        ImageView image = TestApp.row(images, 1).findViewById(R.id.pv_image);
        assertTrue(TestApp.waitFor(() -> image.getDrawable() != null, 10));
        TestApp.seen(image, true);                                             // the grid is on the window
    }

    /** The seeded academic case of 王建国 opened from its row, on its record's "other" section with its two tabs. */
    private static ConsultationMedicalMainActivity otherSection() throws Exception {
        assertTrue(TestApp.switchUser(TestApp.PHONE, TestApp.PASSWORD));       // signed in, the user's hospitals loaded
        Activity academics = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class));
        ListView cases = academics.findViewById(R.id.lv_academic);
        assertTrue(TestApp.waitFor(() -> cases.getAdapter().getCount() > 0, 10));
        // The list is scrolled to the top so that child 0 is the first case, and a short wait lets
        // the rows lay out.
        cases.setSelection(0);
        TestApp.waitFor(() -> cases.getChildCount() > 0, 5);
        TestApp.tap(cases.getChildAt(0).findViewById(R.id.ll_academic_record));
        // The one-element array lets the lambda keep the intent it polled; nextStarted takes the
        // intent off the queue, so it cannot be fetched a second time.
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(academics)) != null, 10));
        ConsultationMedicalMainActivity record = TestApp.open(next[0]);
        TestApp.tap(record.findViewById(R.id.ll_con_other));
        TabLayout[] tabs = new TabLayout[1];
        // The tab layout can be missing until the other section is inflated, so the lookup is
        // repeated until it exists with both tabs.
        assertTrue(TestApp.waitFor(() -> (tabs[0] = record.findViewById(R.id.tl_other_tab)) != null && tabs[0].getTabCount() == 2, 10));
        return record;
    }
}
