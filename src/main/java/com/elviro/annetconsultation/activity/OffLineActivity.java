/*
 * Ends the current session from this screen. Either button first wipes the stored password, the
 * login flag, cached user, hospital and patient data, and logs out of IM and VPN. After that, the
 * exit button calls the application's listenVpnStatus, while the relogin button finishes every
 * stacked activity and opens the login screen. Every key-up event is consumed.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

public class OffLineActivity extends BaseActivity implements View.OnClickListener {

    private Button exitButton;
    private Button reloginButton;
    PreferenceHelper preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_line);
        exitButton = (Button) findViewById(R.id.exit_bt);
        reloginButton = (Button) findViewById(R.id.relogin_bt);

        exitButton.setOnClickListener(this);
        reloginButton.setOnClickListener(this);


        // The helper is a shared instance pointed at the user_info store here. onClick writes
        // through it, so this setup must come before any click.
        preferences = PreferenceHelper.getInstance();
        preferences.init(this, "user_info");

    }

    @Override
    public void onClick(View v) {
        // These clearing steps run for every click, before the button id is checked.
        preferences.put("password", "");
        preferences.put("login_state", false);
        CacheDaoManager.getInstance().getServiceDao().clearUserBaseInfo();
        DaoManager.getInstance().getHospitalDao().clear();

        clearCachedPatient();

        SessionCache.clearUser();
        // Both logouts and the button action share one try block, so an exception from either
        // logout skips the button action and is only logged.
        try {
            IMSessionManager imManager = IMSessionManager.getInstance();
            if(null!=imManager){
                imManager.logout();
            }
            VpnLoginManager.getInstance().logout();
            switch (v.getId()){
                case R.id.exit_bt:
                    CCPApplication.getInstance().listenVpnStatus();
                    break;
                case R.id.relogin_bt:
                    ActivityStack.getInstance().finishAll();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void clearCachedPatient() {
        SharedPreferences sp = CCPApplication.getInstance().getSharedPreferences("patientBean",MODE_PRIVATE);
        // commit writes synchronously, so the patient entry is removed before the session is
        // cleared.
        sp.edit().remove("patientBean").commit();
    }

    /**
     * 屏蔽物理按键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

}
