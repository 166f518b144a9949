package com.elviro.annetconsultation.http;

import com.android.volley.toolbox.m;

import java.util.Map;

class ParamsRequest extends m {
    int mode;
    Map params;

    @Override
    protected Map<String, String> m() {
        if (mode == 1)
            return params;
        return super.m();
    }
}
