/*
 * Wraps one shared Volley RequestQueue to send JSON GET and POST requests, reporting results to
 * the caller's listeners. The constructor builds the queue once over a HurlStack with a TLS
 * context that uses the default trust managers; if that setup throws, the queue stays null. Every
 * public method first calls checkNetwork, and without a network it skips the request after
 * notifying the error listener. The POST variants differ only in how they build the body, and all
 * share the same timeout and retry policy.
 */
package com.elviro.annetconsultation.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley请求队列
 */
public class VolleyClient {
    /**
     * This is static, but it is assigned only in the private constructor of the single instance.
     */
    private static RequestQueue requestQueue;
    /**
     * The instance is created eagerly when the class loads, so CCPApplication.getInstance() must
     * already return the application by the time VolleyClient is first used.
     */
    private static VolleyClient instance = new VolleyClient();
    /**
     * With DefaultRetryPolicy each retry grows the timeout by the backoff multiplier. With
     * Volley's default multiplier of 1, the three attempts wait 5000, 10000 and 20000 ms. get does
     * not apply this policy and keeps Volley's defaults.
     */
    int timeoutMs = 5000;
    int maxRetries = 2;

    private VolleyClient() {
        try {
            // SSL Context with the system's default trust managers
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            // A null URL rewriter plus this factory means HTTPS connections made by the queue use
            // this TLS context.
            HurlStack stack = new HurlStack(null, sc.getSocketFactory());
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(CCPApplication.getInstance(), stack);
            requestQueue.start();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public static VolleyClient getInstance() {
        return instance;
    }

    public void get(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (checkNetwork(errorListener)) {
            return;
        }
        createSslSocketFactory();
        // A null JSON body means the GET sends no body. A response that is not a JSON object
        // reaches the error listener as a parse error.
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener,
                errorListener);
        requestQueue.add(jsonArrayRequest);
    }

    public void post(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (checkNetwork(errorListener)) {
            return;
        }
        // The body is the raw user id text from SessionCache, sent as UTF-8 by bodyRequest and not
        // wrapped in JSON.
        String requestBody = SessionCache.getUserId();
        JsonObjectRequest jsonObjRequest =
                bodyRequest(Request.Method.POST, url, requestBody, listener, errorListener);
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjRequest);
    }

    public void postMap(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                        Map<String, ?> map) {
        if (checkNetwork(errorListener)) {
            return;
        }
        SessionCache.getUserId();
        JsonObjectRequest jsonObjRequest =
                null;
        if (map != null) {
            GsonBuilder gb = new GsonBuilder();
            // With this option, map values that are objects keep only their fields annotated with
            // @Expose.
            gb.excludeFieldsWithoutExposeAnnotation();
            Gson g = gb.create();
            String requestBody = g.toJson(map);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(requestBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, listener,
                    errorListener);
        } else {
            jsonObjRequest =
                    new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, listener, errorListener);
        }
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjRequest);
    }

    public void postString(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                           String urlString) {
        if (checkNetwork(errorListener)) {
            return;
        }
        // The text is sent unchanged as the body, and a null urlString results in no body.
        JsonObjectRequest jsonObjRequest =
                null;
        if (urlString != null) {
            jsonObjRequest =
                    bodyRequest(Request.Method.POST, url, urlString, listener, errorListener);
        } else {
            jsonObjRequest =
                    bodyRequest(Request.Method.POST, url, urlString, listener, errorListener);
        }
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjRequest);
    }

    public void postObject(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                           Object object) {
        if (checkNetwork(errorListener)) {
            return;
        }
        JsonObjectRequest jsonObjRequest =
                null;
        if (object != null) {
            GsonBuilder gb = new GsonBuilder();
            gb.excludeFieldsWithoutExposeAnnotation();
            Gson g = gb.create();
            // Unlike postMap, the Gson text is sent directly rather than re-parsed into a
            // JSONObject, so the key order and layout stay as Gson produced them.
            String requestBody = g.toJson(object);
            jsonObjRequest = bodyRequest(Request.Method.POST, url, requestBody, listener,
                    errorListener);
        } else {
            // A null object sends the POST with no body.
            jsonObjRequest =
                    new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, listener, errorListener);
        }
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjRequest);
    }

    /** A JSON request that sends the given text as its body unchanged. */
    private static JsonObjectRequest bodyRequest(int method, String url, final String body,
                                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Passing null keeps JsonObjectRequest from building a body; getBody then supplies the
        // given text. The content type stays the JSON type that JsonRequest declares.
        return new JsonObjectRequest(method, url, null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                // A null body gives a null byte array, so HurlStack writes no request body.
                return body == null ? null : body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            }
        };
    }

    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            CertificateFactory certificateFactory = java.security.cert.CertificateFactory
                    .getInstance("X.509");
            InputStream caInput = new ByteArrayInputStream("".getBytes());
            Certificate ca = certificateFactory.generateCertificate(caInput);
            caInput.close();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            factory = ctx.getSocketFactory();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return factory;
    }

    /**
     * 检查网络，无网络只报错不请求网络
     */
    private boolean checkNetwork(Response.ErrorListener errorListener) {
        CCPApplication application = CCPApplication.getInstance();
        if (!NetworkUtils.isNetworkAvailable(application)) {
            String alert = application.getString(R.string.notify_no_network);
            ToastUtil.showToast(alert);
            // The listener is called synchronously on the caller's thread, so the caller's error
            // handling runs even though nothing is queued.
            VolleyError error = new VolleyError(alert);
            errorListener.onErrorResponse(error);
            // true tells each public method to return at once without adding a request to the
            // queue.
            return true;
        }
        return false;
    }

}
