/*
 * Offers two ways to reach mobile network APN settings. One button opens the system APN settings
 * screen. The other looks up a matching APN row in the telephony carriers provider and opens the
 * editor for that row. When no row matches, a toast tells the user to tap the APN entry again to
 * edit it.
 */
package com.elviro.annetconsultation.activity.apn;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

/**
 * APN设置
 *
 */
public class ApnActivity extends MVPBaseActivity<ApnView, Object> implements View.OnClickListener, ApnView {
    private Button settingsButton;
    private Button editButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apn_setting);
        initViews();
    }

    protected void initViews() {
        settingsButton = findViewById(R.id.btn_apn_settings);
        editButton = findViewById(R.id.btn_apn_edit);
        settingsButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_apn_edit:
                editApn();
                break;
            case R.id.btn_apn_settings:
                openApnSettings();
                break;
            default:
                break;
        }
    }

    private void openApnSettings() {
        // The string is the value of the platform's Settings.ACTION_APN_SETTINGS action.
        Intent intent = new Intent("android.settings.APN_SETTINGS");
        startActivity(intent);
    }

    private void editApn() {
        Uri APN_CONTENT_URI = Uri.parse("content://telephony/carriers");
        ContentResolver cResolver = getContentResolver();
        // Selects rows whose apn column matches the LIKE pattern; only the first result is used,
        // and a null cursor goes to the toast branch.
        Cursor cursor = cResolver.query(APN_CONTENT_URI, new String[]{"_id", "name", "apn"}, "apn like '%hnydz.ha%'", null, null);
        if (cursor != null && cursor.moveToNext()) {
            short id = cursor.getShort(cursor.getColumnIndex("_id"));
            String apn = cursor.getString(cursor.getColumnIndex("name"));
            String port = cursor.getString(cursor.getColumnIndex("apn"));
            Log.v("APN", id + apn + port);

            // The edit Intent targets the single carrier row by appending its _id to the carriers
            // URI.
            Uri uriLog = Uri.parse("content://telephony/carriers/" + id);
            Intent it = new Intent(Intent.ACTION_EDIT, uriLog);
            startActivity(it);
        } else {
            ToastUtil.showToast("再次点击APN内容即可编辑！");
        }
        // The cursor is closed on both branches, after the editor is launched or the toast is
        // shown.
        if (cursor != null) {
            cursor.close();
        }
    }
}
