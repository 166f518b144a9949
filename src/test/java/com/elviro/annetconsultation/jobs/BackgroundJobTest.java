/*
 * Checks work that runs away from the screens after login: behaviour records are written, uploaded
 * and removed, and IMIntentService refills the allow list. The screenshot check is fed by a
 * content provider registered under the media store authority, whose single row the test sets
 * before each change notice. A second test registers HomeKeyWatcher and NetworkMonitor listeners,
 * sends the system broadcasts each one listens for, and compares the order of what was heard.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.UserBehavior;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.tencent.IMIntentService;
import com.elviro.annetconsultation.util.HomeKeyWatcher;
import com.elviro.annetconsultationszxyyl.R;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {
    /** The device's media store: one picture, named as the test says, added just now. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The field is static so the test can set the path before each notice, while Robolectric
         * creates the provider instance.
         */
        static String latestPicture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor uses the caller's projection, so the three values fill the asked columns
            // in order; a projection of another length makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Divides by 1000 because the media store's date columns count seconds.
            cursor.addRow(new Object[]{"picture.png", latestPicture, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void loginRecordIsUploadedImDataLoadedAndScreenshotWarned() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // the login is recorded as operation 1: the user's records are written to a file, uploaded, and the file dropped
        File records = new File(Environment.getExternalStorageDirectory(), "AnnetConsultation/tem");
        // Passes only once the temp directory exists, is empty and the user's local records are
        // gone.
        assertTrue(TestApp.waitFor(() -> records.isDirectory() && records.list().length == 0
                && DataSupport.where("userId = ?", "10001").count(UserBehavior.class) == 0, 10));
        // every later tap is written too (the writer wakes for each record): Mine's settings button is operation 58
        ProfileJobTest.mineTab(main);
        View settings = main.findViewById(R.id.my_info_setting);
        // Thirty taps check that the count rises by exactly one each time, so no tap's record is
        // lost or doubled.
        for (int tap = 1; tap <= 30; tap++) {
            TestApp.tap(settings);
            // The loop variable is copied to a local that the lambda may capture.
            long taps = tap;
            assertTrue(TestApp.waitFor(() -> DataSupport.where("userId = ? and operationId = ?", "10001", "58").count(UserBehavior.class) == taps, 5));
        }

        // an IM refresh runs IMIntentService, which loads the user's hospitals into the allow list again
        AllowList.remove("H001");
        Intent refresh = new Intent(RuntimeEnvironment.getApplication(), IMIntentService.class);
        // startCommand runs onStartCommand, which for an IntentService queues the intent for its
        // worker thread.
        Robolectric.buildService(IMIntentService.class, refresh).create().startCommand(0, 1);
        assertTrue(TestApp.waitFor(() -> AllowList.isAllowed("H001"), 10));

        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Creating the provider under this authority makes the app's content resolver send media
        // store queries to it.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(media);
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The latest dialog from before the notice is kept so that a new one can be told apart by
        // identity.
        Dialog before = ShadowDialog.getLatestDialog();
        MediaStoreStandIn.latestPicture = "/sdcard/DCIM/camera/IMG_0007.jpg";
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(image, null);
        // Spends the full wait with a condition that is never true; a camera photo must bring up
        // no dialog.
        TestApp.waitFor(() -> false, 1);
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // A path under Screenshots is what must bring up the warning dialog.
        MediaStoreStandIn.latestPicture = "/sdcard/Pictures/Screenshots/Screenshot_0008.png";
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(image, null);
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 5));
    }

    @Test
    public void homeKeyAndNetworkChangesReachTheirListeners() throws Exception {
        List<String> heard = new ArrayList<>();
        HomeKeyWatcher watcher = new HomeKeyWatcher(RuntimeEnvironment.getApplication());
        watcher.setListener(new HomeKeyWatcher.OnHomePressListener() {
            @Override
            public void onHomeKey() {
                heard.add("home");
            }

            @Override
            public void onRecentApps() {
                heard.add("recent");
            }
        });
        watcher.register();
        // Of the three reasons, "globalactions" must be ignored, since the final list holds only
        // home and recent.
        for (String reason : new String[]{"homekey", "globalactions", "recentapps"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        // each test has a new Application: drop the receiver an earlier test's VPN login registered with its own
        java.lang.reflect.Field receiver = NetworkMonitor.class.getDeclaredField("mNetworkMonitorReceiver");
        receiver.setAccessible(true);
        receiver.set(NetworkMonitor.getInstance(), null);
        NetworkMonitor.getInstance().startMonitor(RuntimeEnvironment.getApplication());
        NetworkMonitor.getInstance().registerNetworkMonitor((info, connected) -> heard.add("network " + connected));
        // A connectivity broadcast that the monitor reports with connected expected to be true.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the queued broadcasts to their receivers.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        watcher.unregister();
        // The whole list is compared as text, so both the order and the count of the events
        // matter.
        assertEquals("[home, recent, network true]", heard.toString());
    }
}
