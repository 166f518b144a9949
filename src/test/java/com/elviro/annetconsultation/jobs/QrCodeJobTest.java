/*
 * Drives the scan screen by building a camera preview frame that holds a generated QR code. The
 * frame is pushed through the shadow camera's preview callback, as if the camera had produced it.
 * Each test then checks where the decoded text leads. A note code is handed back as a result.
 * Plain text opens the scan-result screen. A text with the authorize-key prefix opens the
 * authorisation form, whose submission lands as XML in an IM conversation. The decode helper reads
 * a code back out of an ImageView with ZXing. It checks the result screen and the pay-link
 * screens, which are built directly from an Intent.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.BigQRCodeActivity;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.PcAnnetAuthorizeActivity;
import com.elviro.annetconsultation.activity.QRcodeResultActivity;
import com.elviro.annetconsultation.activity.WechatQRCodeActivity;
import com.elviro.annetconsultation.util.QrCodeUtils;
import com.elviro.annetconsultationszxyyl.R;
import com.google.zxing.BinaryBitmap;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class QrCodeJobTest {

    /** The scan screen the Found tab's scan card opens: holds the generated code of the text up to the camera and lets it decode the frame. */
    private static CaptureActivity scan(String text) throws Exception {
        Activity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // Tool 0 on the Found tab is the scan card. It starts the capture screen for a result, so
        // that screen's Intent is read from getNextStartedActivityForResult.
        TestApp.tap(SmartNoteJobTest.tool(main, 0));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // visible() attaches the activity's window, so the preview SurfaceView gets laid out and
        // sized.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, opened).setup().visible();
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // The test waits until layout gives the preview a width before announcing its surface. The
        // result is ignored.
        TestApp.waitFor(() -> preview.getWidth() > 0, 5);
        // the system tells the screen its preview surface is there
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(preview.getHolder());
        // size.x is the frame width and size.y its height, in camera pixels. All offsets below are
        // counted in them.
        Point size = capture.getCameraManager().getCameraResolution();
        // held inside the scan frame with a margin (the 240dp frame of the 640dp-high window takes 240 of the 640 camera px)
        Bitmap code = QrCodeUtils.createQrCode(text, size.y / 3, size.y / 3);
        // The frame is a YUV 4:2:0 buffer: width × height luminance bytes, then half as many
        // chroma bytes, so 1.5 bytes per pixel. Only the luminance plane is drawn on: it is filled
        // white with 255, and the chroma bytes stay zero.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        java.util.Arrays.fill(frame, 0, size.x * size.y, (byte) 255);
        // These offsets center the code. For example, with a 480-wide frame and a 160-wide code,
        // left is (480 - 160) / 2 = 160.
        int left = (size.x - code.getWidth()) / 2, top = (size.y - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only pixels exactly equal to Color.BLACK are copied as 0. The row-major index is
                // (top + y) × width + left + x.
                if (code.getPixel(x, y) == Color.BLACK) frame[(top + y) * size.x + left + x] = 0;
            }
        }
        // The camera manager keeps its Camera in a private field, so reflection reads it to reach
        // the shadow that can invoke the preview callback.
        Field camera = capture.getCameraManager().getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        // invokePreviewCallback hands the frame to whichever callback the manager registered, as
        // if the camera had delivered it.
        Shadows.shadowOf((Camera) camera.get(capture.getCameraManager())).invokePreviewCallback(frame);
        // The test waits up to 10 for the scan to finish. The result is ignored, so each test
        // checks the outcome itself.
        TestApp.waitFor(capture::isFinishing, 10);
        return capture;
    }

    @Test
    public void scannedNoteCodeIsHandedBack() throws Exception {
        CaptureActivity capture = scan("annetNote:42");
        assertTrue(capture.isFinishing());
        // A note code finishes the scan with result code 1 and puts the scanned text in the
        // "result" extra.
        assertEquals(1, Shadows.shadowOf(capture).getResultCode());
        assertEquals("annetNote:42", Shadows.shadowOf(capture).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void unknownCodeOpensScanResult() throws Exception {
        Intent next = TestApp.nextStarted(scan("plain text 7"));
        assertEquals(QRcodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("plain text 7", next.getStringExtra("result"));
        // Only a positive width is checked, since its exact value depends on the generated
        // picture.
        assertTrue(next.getIntExtra("width", 0) > 0);
        QRcodeResultActivity result = TestApp.open(next);
        // the result shows the picture of the code that was scanned
        assertEquals("plain text 7", decode(result.findViewById(R.id.result_image)));
    }

    @Test
    public void scannedAuthorizeCodeOpensPcAuthorisation() throws Exception {
        // The text is the ANNETKEY prefix, then four characters (0030) read as EffectiveDays, then
        // the rest (pc-key-1) read as annetKey, as the two asserts below show.
        Intent next = TestApp.nextStarted(scan("ANNETKEY0030pc-key-1"));
        assertEquals(PcAnnetAuthorizeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0030", next.getStringExtra("EffectiveDays"));
        assertEquals("pc-key-1", next.getStringExtra("annetKey"));
        // the user fills in the request and sends it; the PC side (the push account) reads it as XML
        PcAnnetAuthorizeActivity form = TestApp.open(next);
        TestApp.type(form.findViewById(R.id.et_authorize_applicant_name), "王伟");
        TestApp.type(form.findViewById(R.id.et_authorize_applicant_phone), "13900000007");
        // The reason holds & and <, so the sent XML only parses, and ends with this text, if they
        // are escaped.
        TestApp.type(form.findViewById(R.id.et_authorize_reason), "门诊&病房<2>");
        TestApp.type(form.findViewById(R.id.et_authorize_applicant_hospital), "市第一人民医院");
        TestApp.tap(form.findViewById(R.id.btn_authorize));
        assertTrue(TestApp.waitFor(form::isFinishing, 5));
        // The list is filled from the callback. That callback may run later, so the list is polled
        // with waitFor rather than read straight away.
        List<TIMMessage> got = new ArrayList<>();   // what the IM store holds of the chat with the push account
        // getMessage(1, null, …) asks for the single latest message of the C2C conversation with
        // ANNETPUSH. onError adds nothing, so the wait below then fails.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "ANNETPUSH").getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> messages) {
                got.addAll(messages);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        assertTrue(TestApp.waitFor(() -> !got.isEmpty(), 5));
        // The first element of the message must be a custom element. Its data bytes are parsed as
        // an XML DOM document.
        byte[] xml = ((TIMCustomElem) got.get(0).getElement(0)).getData();
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        // Only the end of Reason is checked, since the element may carry more text before what the
        // user typed.
        assertTrue(doc.getElementsByTagName("Reason").item(0).getTextContent().endsWith("门诊&病房<2>"));
    }

    @Test
    public void wechatCodeShowsPayLinkAndOpensBigCode() throws Exception {
        // The pay screen is built directly from an Intent with a CodeUrl extra, rather than
        // reached through the app's screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatQRCodeActivity.class).putExtra("CodeUrl", "weixin://wxpay/bizpayurl?pr=abc");
        WechatQRCodeActivity wechat = Robolectric.buildActivity(WechatQRCodeActivity.class, intent).setup().get();
        ImageView image = wechat.findViewById(R.id.iv_wechatqr);
        assertEquals("weixin://wxpay/bizpayurl?pr=abc", decode(image));
        // The row with id ll_test must not be shown under the code.
        assertFalse("支付成功 shown under the code", wechat.findViewById(R.id.ll_test).isShown());
        TestApp.tap(image);
        BigQRCodeActivity big = TestApp.open(TestApp.nextStarted(wechat));
        assertEquals("weixin://wxpay/bizpayurl?pr=abc", decode(big.findViewById(R.id.iv_big_qrcode)));
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws. Its ARGB pixels go to ZXing
     * through an RGBLuminanceSource and a HybridBinarizer. decode throws if no code is found, so a
     * missing code fails the test.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
