/*
 * Sets up a WebView from the Tencent smtt SDK with JavaScript, DOM storage, geolocation and
 * wide-viewport overview loading enabled. It also disables zoom and installs a plain
 * WebViewClient.
 */
package com.elviro.annetconsultation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context,null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWebSettings();
        // getView returns the SDK's underlying view, and that view is the one made clickable.
        getView().setClickable(true);
    }

    private void initWebSettings() {
        WebSettings webSetting = getSettings();
        // Built-in zoom controls are set again further down to false, and the last call is the one
        // that takes effect.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCacheEnabled(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(false);
        webSetting.setSaveFormData(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // A plain WebViewClient makes links open inside this view instead of being handed to
        // another app.
        this.setWebViewClient(new WebViewClient());
    }
}
