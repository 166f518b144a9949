/*
 * Shows a web page, usually a video, in a WebView whose address and title come from the launching
 * Intent's "URL" and "Title" extras. The nested Chrome client moves the page's fullscreen video
 * view into videoContainer, hides the WebView and asks for landscape. Hiding the video reverses
 * each of these steps and asks for portrait. onConfigurationChanged then sets the window's
 * fullscreen flags to match the orientation. The lifecycle callbacks pause, resume and destroy the
 * WebView along with the activity, and Back moves through the WebView's history before it leaves.
 */
package com.elviro.annetconsultation.activity.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener
{
    /**
     * Parent that holds the page's fullscreen video view while that view is shown in place of
     * webView.
     */
    private FrameLayout videoContainer;
    private WebView webView;
    /**
     * Kept as a field so that its custom-view state lasts as long as the activity.
     */
    private PlayerChromeClient chromeClient;
    private ImageView leftButton;
    private TextView titleView;
    private ImageView rightButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window feature request above must run before this call, because features cannot be
        // requested once the content is set.
        setContentView(R.layout.activity_video_play);

        // initViews must run before loadVideoUrl, because loadVideoUrl uses webView and titleView.
        initViews();

        loadVideoUrl();

    }

    /**
     * Reads the extras again on each call, so the right button reloads the same address. An empty
     * or missing URL only logs and leaves both the page and the title unchanged, because the title
     * is set only together with a load.
     */
    private void loadVideoUrl()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            String webUrl = intent.getStringExtra("URL");
            String title = intent.getStringExtra("Title");
            if (CommonUtil.isEmpty(webUrl))
            {
                Logger.logInfo("StringUtil.StringisEmpty(webUrl)");
            } else
            {
                webView.loadUrl(webUrl);

                UiHelper.setTextViewValue(titleView, title);
            }
        }
    }

    private void initViews()
    {
        videoContainer = (FrameLayout) findViewById(R.id.mFrameLayout);
        webView = (WebView) findViewById(R.id.mWebView);

        configureWebView();

        leftButton = (ImageView) findViewById(R.id.iv_top_bar_left);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        rightButton = (ImageView) findViewById(R.id.iv_top_bar_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Enables JavaScript, DOM storage and pinch zoom without the on-screen zoom buttons, and turns
     * off the HTTP cache. It then installs the two nested clients, which handle fullscreen video
     * and link navigation.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView()
    {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不使用缓存:
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        chromeClient = new PlayerChromeClient();
        PlayerWebViewClient webViewClient = new PlayerWebViewClient();

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * The left top-bar button closes the activity, the right one reloads the URL from the Intent,
     * and any other id is ignored.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_top_bar_left:
                finish();
                break;
            case R.id.iv_top_bar_right:
                loadVideoUrl();
                break;
            default:
                break;
        }
    }

    /**
     * Landscape adds FLAG_FULLSCREEN and removes FLAG_FORCE_NOT_FULLSCREEN, and portrait does the
     * opposite, so at most one of the two flags stays set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                // 退出全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                // 进入全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        webView.onPause();

    }


    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onBackPressed()
    {

        // Back goes to the previous page in the WebView's history first, and leaves the activity
        // only when there is no earlier page.
        if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        // The WebView is destroyed before the superclass teardown, so nothing may use it after
        // this line.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Tracks at most one fullscreen view: customView is non-null exactly while that view is
     * attached to videoContainer.
     */
    private class PlayerChromeClient extends WebChromeClient
    {
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            super.onShowCustomView(view, callback);

            // A second request while a view is already shown is refused at once by telling the
            // page that its new view was hidden.
            if (customView != null)
            {
                callback.onCustomViewHidden();
            } else
            {
                customView = view;
                videoContainer.addView(customView);
                customViewCallback = callback;
                // The WebView is hidden so the fullscreen view fills the container. When the
                // landscape request reaches onConfigurationChanged, the window also goes
                // fullscreen.
                webView.setVisibility(View.GONE);
                // 横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }


        @Override
        public void onHideCustomView()
        {

            // The WebView becomes visible even when no custom view is recorded. The rest runs only
            // if one is, so a repeated call does nothing more.
            webView.setVisibility(View.VISIBLE);

            if (customView != null)
            {

                // Hide the custom view.
                customView.setVisibility(View.GONE);


                // Remove the custom view from its container.
                videoContainer.removeView(customView);
                // The page is told its view is gone and the field is cleared, so a later
                // onShowCustomView is accepted.
                customViewCallback.onCustomViewHidden();
                customView = null;

                // 竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }
        }


    }

    private class PlayerWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every navigation loads in this same WebView. Returning true tells the WebView that
            // the host has handled the URL, so the WebView does not load it a second time.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

        }
    }
}
