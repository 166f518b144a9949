/*
 * Checks three screens that show outside content: a help row that loads a guide page into a
 * WebView, a news list whose single item opens a paper in the X5 web screen with its title, and a
 * video screen that opens paused. Screens that no control opens are built directly with
 * Robolectric. Loaded addresses are read from the WebView shadows, and the video's media and
 * surface are supplied by the test itself.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ITNewTimesActivity;
import com.elviro.annetconsultation.activity.SettingAccountActivity;
import com.elviro.annetconsultation.activity.VideoActivity;
import com.elviro.annetconsultation.activity.WebViewActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {
    @Test
    public void dicomGuideOpensInWebView() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        // no control opens the account settings screen (README)
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        TestApp.tap(settings.findViewById(R.id.rl_dicom_help));
        // Peeking rather than polling leaves the intent queued for nextStarted on the next line.
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null, 10));
        Intent next = TestApp.nextStarted(settings);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity page = TestApp.open(next);
        WebView web = page.findViewById(R.id.web);
        // The page may be loaded after the screen opens, so the test waits for any URL before
        // comparing it.
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 5));
        assertEquals("http://203.0.113.10:9876/guide/measure.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void itNewsItemOpensItsPaper() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        ITNewTimesActivity news = Robolectric.buildActivity(ITNewTimesActivity.class).setup().get();   // opened by nothing (README)
        ListView list = news.findViewById(R.id.lv_itnew_times);
        // The list fills asynchronously, and exactly one news item is expected.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1, 10));
        TestApp.tapRow(list, 0);
        Activity paper = TestApp.open(TestApp.nextStarted(news));
        assertTrue(paper instanceof X5WebViewActivity);
        assertEquals("远程会诊的质量控制", ((TextView) paper.findViewById(R.id.tv_basehead_title)).getText().toString());
        // The X5 view is a container: its first child is the WebView whose last loaded address is
        // compared, with no wait.
        ViewGroup x5 = paper.findViewById(R.id.x5_web_view);
        assertEquals("http://203.0.113.10:9876/papers/1.html",
                Shadows.shadowOf((WebView) x5.getChildAt(0)).getLastLoadedUrl());
    }

    /** The opinion video's opener (ConsultationOpinionAdapter) is used by no screen: opened directly. */
    @Test
    public void opinionVideoOpensPausedAndPlaysOnTap() throws Exception {
        String path = "/sdcard/AnnetConsultation/video/opinion.mp4";
        // ShadowMediaPlayer plays only data sources registered for it. This one lasts 5000 ms and
        // has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoActivity.class).putExtra("path", path)).setup().get();
        SurfaceView surface = video.findViewById(R.id.video);
        // Robolectric creates no real surface, so each registered callback's surfaceCreated is
        // called by hand, as though the video's surface had just appeared.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View play = video.findViewById(R.id.iv_paly_video);
        // The play control shows before any tap, so the video opens paused.
        assertEquals(View.VISIBLE, play.getVisibility());
        TestApp.tap(play);
        // Tapping play hides the control.
        assertEquals(View.GONE, play.getVisibility());
    }
}
