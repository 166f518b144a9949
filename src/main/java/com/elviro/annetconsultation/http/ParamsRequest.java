/*
 * A Volley string request whose form parameters are taken from the params field when mode is 1;
 * any other mode falls back to StringRequest's default. Both fields are set after construction.
 */
package com.elviro.annetconsultation.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class ParamsRequest extends StringRequest {
    int mode;
    Map params;

    ParamsRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (mode == 1)
            return params;
        return super.getParams();
    }
}
