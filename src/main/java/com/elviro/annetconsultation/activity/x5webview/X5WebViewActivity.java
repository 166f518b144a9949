/*
 * Shows a web page in an X5WebView with the caller's title in the title bar. start() puts the URL
 * and title into the intent under "URL" and "TITLE", and onCreate reads them back, wires the back
 * icon to finish, and loads the URL when it is not empty. The back key walks back through page
 * history before it leaves the activity, and onDestroy tears the web view down.
 */
package com.elviro.annetconsultation.activity.x5webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.X5WebView;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 用X5内核WebView打开网页，标题栏显示传入的标题
 */
public class X5WebViewActivity extends BaseActivity {

    private X5WebView webView;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);
        initViews();
        String url = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("TITLE");
        titleText.setText(CommonUtil.isEmpty(title) ? "" : title);
        backIcon.setOnClickListener(v -> finish());
        webView = (X5WebView) findViewById(R.id.x5_web_view);
        Logger.logInfo("X5WebView打开：" + url);
        // With no URL the page stays blank; the URL is logged first, so a missing value still
        // shows up in the log.
        if (!CommonUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity stays open while the page has
        // history to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The web view is hidden, then destroyed, before super.onDestroy() runs.
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
    }
}
