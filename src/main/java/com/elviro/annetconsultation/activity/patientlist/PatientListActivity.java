/*
 * Drives the patient list screen and decides what to hand back when it closes. On create it
 * records the currently selected hospital from the DAO and any patient stored in prefs. It then
 * has the presenter build the views and load data, and subscribes to EventBus for VPN state. On
 * finish, if the selected hospital changed while the screen was open and prefs hold no patient, it
 * saves the recorded hospital again and posts the recorded patient as a result event. A
 * request-200 result is copied into a result for ChatActivity before the screen closes.
 */
package com.elviro.annetconsultation.activity.patientlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.ResultWrapper;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatientListActivity extends MVPBaseActivity<PatientListContract.PatientListView, PatientListPresenter> implements PatientListContract.PatientListView {

    /**
     * Hospital selected when the screen was created; finish compares it with the selection at that
     * point.
     */
    private NewHospitalBean hospital;
    /**
     * Patient read from prefs at creation, posted by finish when the hospital selection is put
     * back.
     */
    private PatientBean patient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patients);
        hospital = DaoManager.getInstance().getHospitalDao().getSelected();
        patient = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        // Paired with presenter.dismissAllPopups in onDestroy; keep the two in step.
        presenter.initViews();
        presenter.loadInitialData();
        registerBus();
    }

    @Override
    public void finish() {
        // A null here means no hospital was selected at creation, so finish skips the restore
        // step.
        if (hospital != null) {
            NewHospitalBean selectedHospital = DaoManager.getInstance().getHospitalDao().getSelected();
            // Restore runs only when the selection now differs from the one recorded and prefs
            // hold no patientBean at this moment.
            if (!hospital.equals(selectedHospital)
                    && JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class) == null) {
                DaoManager.getInstance().getHospitalDao().save(hospital);
                if (this.patient != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PATIENT", this.patient);
                    bundle.putBoolean("isAssociated", true);
                    // The bundle carries the recorded patient with isAssociated set to true, and
                    // is posted only when a patient was loaded at creation.
                    EventBus.getDefault().post(new ResultWrapper(bundle));
                }
            }
        }
        // super.finish runs on every path, whether or not the restore happened.
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the VPN manager first, whatever its request code.
        VpnLoginManager.getInstance().handleActivityResult(requestCode, resultCode);
        // A request-200 result with data has its selectPatient and hospital extras copied into a
        // ChatActivity intent and returned with code 200. The finish call then runs the restore
        // check above.
        if (data != null && requestCode == 200) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("selectPatient", data.getSerializableExtra("selectPatient"));
            intent.putExtra("hospital", data.getSerializableExtra("hospital"));
            setResult(200, intent);
            finish();
        }
    }

    // 注册EventBus
    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(StateWrapper vpnCallBack) {
        boolean connected;
        // A true value triggers presenter.onVpnConnected, and false is only logged. A value that
        // is not a Boolean is logged as a type error.
        Object object = vpnCallBack.getValue();
        if (object instanceof Boolean) {
            connected = (boolean) object;
            Logger.logInfo("VPN连接：" + (connected ? "成功！" : "失败！"));
            if (connected) {
                presenter.onVpnConnected();
            }
        } else {
            Logger.logInfo("VPN回调参数类型错误！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes registerBus from onCreate so the bus keeps no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        presenter.dismissAllPopups();
    }
}
