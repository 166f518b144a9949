// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp.callback), which is not served:
// hands on the response body as text.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response) throws IOException {
        return response.body().string();
    }
}
