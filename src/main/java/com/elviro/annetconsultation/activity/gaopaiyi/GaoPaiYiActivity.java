/*
 * Shows a web page whose address arrives as the "gaoPaiYiUrl" intent extra. start() packs the
 * string into the intent, and onCreate reads it back into url. initViews then places a
 * GaoPaiYiFragment built from that url into the layout's container and wires a back icon that
 * closes the screen.
 */
package com.elviro.annetconsultation.activity.gaopaiyi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.elviro.annetconsultation.fragment.gaopaiyi.GaoPaiYiFragment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class GaoPaiYiActivity extends MVPBaseActivity<GaoPaiYiView, Object> implements GaoPaiYiView {
    /**
     * 页面链接
     */
    private String url;

    /**
     * Callers should launch the screen through here, because the extra key written here must match
     * the one onCreate reads.
     */
    public static void start(Context context, String str) {
        Intent intent = new Intent(context, GaoPaiYiActivity.class);
        intent.putExtra("gaoPaiYiUrl", str);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gao_pai_yi);

        final Intent intent = getIntent();

        if (intent != null) {
            url = intent.getStringExtra("gaoPaiYiUrl");
        }

        // Runs after url is read, because the fragment is created from it; a missing extra leaves
        // url null when it reaches the fragment.
        initViews();

    }

    protected void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finish());

        //加载页面
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_gao_pai_yi, GaoPaiYiFragment.newInstance(url));
        fragmentTransaction.commit();
    }
}
