/*
 * Shows a web page whose address, title and header visibility come from the launching intent,
 * after first checking for a network connection off the main thread. onCreate binds the views,
 * reads the extras and calls checkNetworkAndLoad. That method runs an AsyncTask that shows a
 * loading dialog. If the network is available it calls loadWebPage, which configures the WebView
 * and installs its clients; otherwise it swaps the WebView for a warning image. The loadFailed
 * flag is shared by the network check, the WebViewClient error callback and onClick, so a tap on
 * the page area retries only after a failure, while the refresh icon retries at any time.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultationszxyyl.R;

/**
 * Html页面浏览
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private RelativeLayout webContainer;
    private ImageView warningImage;
    /**
     * Set when the network check or a page load fails and cleared by reloadPage; onClick reads it
     * to decide whether a tap on the container retries.
     */
    private boolean loadFailed = false;
    /**
     * Overwritten in onCreate by the URL extra, which is null when the launching intent does not
     * carry one.
     */
    private String url = "";
    private String title = "";
    /**
     * Defaults to true, so the header shows unless the caller passes showTitle false.
     */
    private boolean showTitle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_web_view);
        initViews();
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        showTitle = getIntent().getBooleanExtra("showTitle", true);
        Logger.logInfo("跳转WebView " + title);
        // setupViews must run before checkNetworkAndLoad, because the async result writes to
        // webView and warningImage, which are looked up there.
        setupViews();
        checkNetworkAndLoad();
    }

    private void loadWebPage() {
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置可以支持缩放
        settings.setSupportZoom(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // 隐藏缩放控件
        settings.setDisplayZoomControls(false);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 设置页面加载模式,自适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置本地缓存
        settings.setDomStorageEnabled(true);
        // 是否支持多窗口
        settings.setSupportMultipleWindows(true);
        // 是否缓存
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebChromeClient(new JsAlertChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigated link inside this WebView; returning true tells the system
                // not to hand the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Marks the failure so a tap on the container retries, and hides the WebView
                // behind the warning image.
                loadFailed = true;
                webView.setVisibility(View.GONE);
                warningImage.setVisibility(View.VISIBLE);
            }
        });
        // While the WebView has history, both down and up events of the back key are consumed so
        // the activity does not finish, but only the down event navigates back; with no history
        // left it returns false and the activity handles back as usual.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    webView.goBack();
                }
                return true;
            }
            return false;
        });
        // Page scripts can call exit.clickOnExit() to close this activity.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void clickOnExit() {
                finish();
            }
        }, "exit");
    }

    private void setupViews() {
        headBar = findViewById(R.id.web_head);
        headBar.setBackgroundResource(R.color.common_base_head);
        // An empty title leaves the text unset, but the showTitle check that follows decides the
        // header's final visibility in every case.
        if (CommonUtil.isEmpty(title)) {
            headBar.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        }
        headBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        backIcon.setOnClickListener(this);
        rightIcon.setImageResource(R.drawable.annet_icon_refresh_grey);
        ColorMatrix colorMatrix = new ColorMatrix();
        // The saturation matrix is applied as a colour filter to the refresh icon.
        colorMatrix.setSaturation(-10);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        rightIcon.setColorFilter(filter);
        rightIcon.setOnClickListener(this);
        webView = findViewById(R.id.web);
        warningImage = findViewById(R.id.iv_annet_tool_warning);
        webContainer = findViewById(R.id.rl_webView);
        // Taps on the page area are routed to onClick, where they only reload after a failure.
        webContainer.setOnClickListener(this);
    }

    /**
     * Resets the failure state and views before re-running the network check; a successful check
     * calls loadWebPage again, which reloads the URL and re-applies the settings and clients.
     */
    private void reloadPage() {
        loadFailed = false;
        warningImage.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        checkNetworkAndLoad();
    }

    @SuppressLint("StaticFieldLeak")
    private void checkNetworkAndLoad() {
        new AsyncTask<Object, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                DialogUtil.showLoading(WebViewActivity.this);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Runs on a background thread; onPreExecute and onPostExecute run on the main
                // thread, so the dialog and views are only touched there.
                return NetworkUtils.isNetworkAvailable(WebViewActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                DialogUtil.dismissLoading();
                if (result) {
                    loadWebPage();
                } else {
                    loadFailed = true;
                    webView.setVisibility(View.GONE);
                    warningImage.setVisibility(View.VISIBLE);
                }
            }
        }.execute("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_basehead_right:
                reloadPage();
                break;
            case R.id.rl_webView:
                if (loadFailed) {
                    reloadPage();
                }
                break;
        }
    }

    /**
     * Confirms every JavaScript alert at once and returns true, so no dialog appears and the page
     * script continues.
     */
    final class JsAlertChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding onResume and onPause lets the WebView resume and pause its own processing
        // with the activity.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its container and clears its children before destroy, and only
        // then lets the superclass finish tearing down.
        webContainer.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }
}
