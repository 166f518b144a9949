package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.UdiskPacsActivity;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.jni.ShadowDcmtkJni;
import com.elviro.annetconsultation.view.DicomView;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UdiskJobTest {
    /** Mounts a U disk at drive holding exam ZY1001-E1's report and the hospital's export of its series, and opens its screen. */
    @SafeVarargs
    private static UdiskPacsActivity mount(File drive, java.util.function.UnaryOperator<String>... images) throws Exception {
        TestApp.start();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        File data = new File(drive, "系统文件/DoctorSpecial");
        data.mkdirs();
        StringBuilder study = new StringBuilder();
        String[] fields = {"FEXAMID", "ZY1001-E1", "FEXAM_MODALITY", "CT", "FEXAM_PART", "胸部", "FSUB_DEPT_NAME", "内科",
                "FEXAM_TIME", "2026-12-01", "FIMAGE_DESC", "双肺纹理清晰", "FEXAMDESC", "未见异常"};
        for (int i = 0; i < fields.length; i += 2) {
            study.append('<').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(fields[i]).append(">\n");
        }
        Files.write(new File(data, "annet.ahr").toPath(), ("<root>\n<record>\n<name>王建国</name>\n<age>70</age>\n"
                + "<item name=\"study\">\n" + study + "</item>\n<item name=\"attachment\">\n<subitem>\n<subitemid>1</subitemid>\n"
                + "<parentitemname>CT</parentitemname>\n<relativepath>\\CT\\1</relativepath>\n</subitem>\n</item>\n</record>\n</root>")
                .getBytes(StandardCharsets.UTF_8));
        ShadowDcmtkJni.exportSeries("ZY1001-E1", new File(data, "CT/1")); // the hospital's export of the exam's series
        for (int i = 0; i < images.length; i++) {
            File image = new File(data, "CT/1/" + (i + 1) + ".dcm");   // its image i + 1, as images[i] makes it of its bytes
            Files.write(image.toPath(), images[i].apply(new String(Files.readAllBytes(image.toPath()), StandardCharsets.ISO_8859_1))
                    .getBytes(StandardCharsets.ISO_8859_1));
        }

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                Uri.parse("file://" + drive.getPath())));
        TestApp.waitFor(() -> false, 1);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UdiskPacsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(data.getPath(), opened.getStringExtra("UDISKPATH"));

        return TestApp.open(opened);
    }

    @Test
    public void insertedUdiskOpensItsExams() throws Exception {
        File drive = Files.createTempDirectory("udisk").toFile();
        // its first image as a U disk may hold it: no window centre/width (the elements before the pixel data)
        UdiskPacsActivity pacs = mount(drive, image -> image.substring(0, image.indexOf("(\0P\u0010DS")) + image.substring(image.indexOf("\u00e0\u007f\u0010\0OW")));
        TextView examId = pacs.findViewById(R.id.tv_pacs_report_id);
        assertTrue(TestApp.waitFor(() -> examId.getText().toString().contains("E1"), 10));
        TestApp.seen(examId, true);                                            // the report shows on the window
        assertEquals("患者姓名：王建国", ((TextView) pacs.findViewById(R.id.tv_pacs_report_patient_name)).getText().toString());
        // its series, tapped after the disclaimer, shows its first image
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        TestApp.tapRow(pacs.findViewById(R.id.hl_pacs_bottom), 1);
        DicomView viewer = pacs.findViewById(R.id.dicomview_pacs);
        assertTrue(TestApp.waitFor(() -> viewer.image != null, 15));
        assertTrue(viewer.image.getPixel(viewer.image.getWidth() / 2, viewer.image.getHeight() / 2) != Color.BLACK);
        TestApp.seen(pacs.findViewById(R.id.btn_dicomview_next), true);         // 下一张 steps its three images
        assertTrue("播放 shown", !pacs.findViewById(R.id.btn_dicomview_play).isShown()); // a U-disk series never plays
        // the report's thumbnail, then the series' again, opens the series anew
        TestApp.tapRow(pacs.findViewById(R.id.hl_pacs_bottom), 0);
        TestApp.tapRow(pacs.findViewById(R.id.hl_pacs_bottom), 1);
        DicomView reopened = pacs.findViewById(R.id.dicomview_pacs);
        assertTrue(reopened != viewer && TestApp.waitFor(() -> reopened.image != null, 15));

        // pulling the U disk out closes its screen
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_REMOVED",
                Uri.parse("file://" + drive.getPath())));
        assertTrue(TestApp.waitFor(pacs::isFinishing, 5));
    }

    @Test
    public void ctFileShowsItsHounsfieldUnitsThroughItsWindow() throws Exception {
        // a CT file as a scanner writes it: unsigned values, Rescale Intercept -1024, its disc raw 1064 = 40 HU at window 40/400
        UdiskPacsActivity pacs = mount(Files.createTempDirectory("udisk").toFile(), image -> {
            int pixels = image.indexOf("\u00e0\u007f\u0010\0OW");
            return image.substring(0, pixels).replace("(\0\u0003\u0001US\u0002\0\u0001\0", "(\0\u0003\u0001US\u0002\0\0\0") + "(\0R\u0010DS\u0006\0-1024 "
                    + image.substring(pixels, pixels + 12) + image.substring(pixels + 12).replace("\u0014\0", "(\u0004").replace("\u0018\u00fc", "\u0018\0");
        });
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        TestApp.tapRow(pacs.findViewById(R.id.hl_pacs_bottom), 1);
        DicomView viewer = pacs.findViewById(R.id.dicomview_pacs);
        assertTrue(TestApp.waitFor(() -> viewer.image != null, 15));
        assertEquals(127, Color.red(viewer.image.getPixel(viewer.image.getWidth() / 2, viewer.image.getHeight() / 2))); // mid-grey
    }

    @Test
    public void scannerFilesShowAtTheirOwnSizeAndGrey() throws Exception {
        // image 1 explicit VR with an icon image (8 x 8, white) in a sequence of undefined length before its Pixel Data;
        // image 2 in Implicit VR Little Endian (file meta explicit), 48 rows x 32 columns all of 140 at window 40/400
        String icon = "\u0088\0\0\u0002SQ\0\0\u00ff\u00ff\u00ff\u00ff" + "\u00fe\u00ff\0\u00e0\u00ff\u00ff\u00ff\u00ff"
                + "(\0\u0010\0US\u0002\0\b\0(\0\u0011\0US\u0002\0\b\0(\0\0\u0001US\u0002\0\b\0" + "\u00e0\u007f\u0010\0OB\0\0@\0\0\0"
                + "\u00ff".repeat(64) + "\u00fe\u00ff\r\u00e0\0\0\0\0" + "\u00fe\u00ff\u00dd\u00e0\0\0\0\0";
        String syntax = "\u0002\0\u0010\0UI\u0012\0" + "1.2.840.10008.1.2\0";
        String implicit = new String(new char[128]) + "DICM\u0002\0\0\0UL\u0004\0\u001a\0\0\0" + syntax
                + "(\0\u0010\0\u0002\0\0\0" + "0\0" + "(\0\u0011\0\u0002\0\0\0" + " \0" + "(\0\0\u0001\u0002\0\0\0\u0010\0"
                + "(\0\u0003\u0001\u0002\0\0\0\0\0" + "(\0P\u0010\u0002\0\0\0" + "40" + "(\0Q\u0010\u0004\0\0\0" + "400 "
                + "\u00e0\u007f\u0010\0\0\f\0\0" + "\u008c\0".repeat(48 * 32);
        UdiskPacsActivity pacs = mount(Files.createTempDirectory("udisk").toFile(),
                image -> image.replace("\u00e0\u007f\u0010\0OW", icon + "\u00e0\u007f\u0010\0OW"), image -> implicit);
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        TestApp.tapRow(pacs.findViewById(R.id.hl_pacs_bottom), 1);
        DicomView viewer = pacs.findViewById(R.id.dicomview_pacs);
        TextView size = pacs.findViewById(R.id.tv_dicomview_rows_columns);
        assertTrue(TestApp.waitFor(() -> viewer.image != null && "RES:64 x 64".contentEquals(size.getText()), 15));
        TestApp.seen(size, true);                                               // the file's own size, not its icon's
        assertEquals(viewer.image.getWidth(), viewer.image.getHeight());
        assertEquals(114, Color.red(viewer.image.getPixel(viewer.image.getWidth() / 2, viewer.image.getHeight() / 2))); // its disc, 20 HU
        TestApp.tap(pacs.findViewById(R.id.btn_dicomview_next));                // 下一张: the implicit VR file
        assertTrue(TestApp.waitFor(() -> "RES:48 x 32".contentEquals(size.getText()), 15));
        assertTrue(TestApp.waitFor(() -> Color.red(viewer.image.getPixel(viewer.image.getWidth() / 2, viewer.image.getHeight() / 2)) == 191, 5));
    }
}
