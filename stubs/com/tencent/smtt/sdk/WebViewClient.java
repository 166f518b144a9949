// Stand-in for the Tencent X5 WebViewClient (com.tencent.smtt.sdk), which is not served: the
// platform's client, which keeps navigation inside the view.
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {
}
