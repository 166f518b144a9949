// Stand-in for okhttputils (com.zhy.http.okhttp), which is not served: requests go through OkHttp,
// and the callback hears of the outcome on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    /** Runs the task on the main thread. */
    public static void runOnMain(Runnable task) {
        MAIN.post(task);
    }

    public static class Builder {
        private final boolean post;
        private final FormBody.Builder form = new FormBody.Builder();
        private String url;

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            form.add(key, value);
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder().url(url);
            // A GET drops any params added here, because the form is used only as a POST body. The
            // okhttputils GetBuilder appends them to the URL as a query string.
            return new RequestCall(post ? request.post(form.build()).build() : request.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(final Callback<T> callback) {
            CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    runOnMain(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code " + response.code());
                        }
                        final T result = callback.parseNetworkResponse(response);
                        runOnMain(() -> callback.onResponse(result));
                    } catch (final Exception e) {
                        runOnMain(() -> callback.onError(call, e));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
