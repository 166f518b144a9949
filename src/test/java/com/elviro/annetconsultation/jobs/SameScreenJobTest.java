package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrListFragment;
import com.elviro.annetconsultation.jni.ShadowDcmtkJni;
import com.elviro.annetconsultation.samescreen.SameScreenService;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SameScreenJobTest {
    @Test
    public void consultationScreenIsSharedWithTheRoom() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        Application app = RuntimeEnvironment.getApplication();
        // this device, as the server's same-screen registry knows it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent service = new Intent(app, SameScreenService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SameScreenService.class),
                Robolectric.buildService(SameScreenService.class, service).create().get().onBind(service));
        Consultation consultation = new Consultation();
        consultation.setConsultationId("C1001");
        consultation.setOrgCode("H001");
        consultation.setApplicant("10001");
        consultation.setPatientSno("S1001");
        ConsultationMedicalMainActivity screen = Robolectric.buildActivity(ConsultationMedicalMainActivity.class,
                new Intent(app, ConsultationMedicalMainActivity.class).putExtra("consultation", consultation)).setup().get();

        TestApp.tap(screen.findViewById(R.id.resume_av));
        TextView state = screen.findViewById(R.id.tv_emr_right);
        assertTrue(TestApp.waitFor(() -> "同屏：开".equals(state.getText().toString()), 10));
        // a page switched here is sent to the room
        TestApp.tap(screen.findViewById(R.id.ll_con_other));
        assertTrue(TestApp.waitFor(() -> ShadowDcmtkJni.REMOTE_TASKS.contains("C1001:2/0/0/S1001"), 5));
        // a page another member switched to is shown here
        ShadowDcmtkJni.deliverRemoteTask(2, 2002, 0, "S1001");
        assertTrue(TestApp.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof HoloMedicalEmrListFragment && !page.isHidden()), 5));
    }
}
