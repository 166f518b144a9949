// Stand-in for the Tencent X5 WebView (com.tencent.smtt.sdk), which is not served: like X5 when
// its core is missing, it shows pages in the platform's android.webkit.WebView, which it holds.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView view;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new android.webkit.WebView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return view;
    }

    public WebSettings getSettings() {
        return new WebSettings(view.getSettings());
    }

    public void setWebViewClient(WebViewClient client) {
        view.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public void destroy() {
        view.destroy();
    }
}
