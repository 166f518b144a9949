// Stand-in for okhttputils' Callback (com.zhy.http.okhttp.callback), which is not served:
// parseNetworkResponse runs on OkHttp's thread, the rest on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public void inProgress(float progress) {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
