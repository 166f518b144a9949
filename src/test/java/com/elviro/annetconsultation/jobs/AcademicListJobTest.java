package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.academiclist.AcademicListActivity;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcademicListJobTest {
    @Test
    public void listShowsTheServersCases() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        AcademicListActivity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class));
        ListView list = screen.findViewById(R.id.lv_academic);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0, 10));
        assertEquals("王建国", ((AcademicBean) list.getAdapter().getItem(0)).getPatientName());
    }

    /** Applauding and commenting on a case reach the server: the list opened again shows them. */
    @Test
    public void likeAndCommentAreKept() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        AcademicListActivity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class));
        ListView list = screen.findViewById(R.id.lv_academic);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0, 10));
        AcademicBean academic = (AcademicBean) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ll_academic_likes).performClick();
        assertTrue(TestApp.waitFor(() -> "1".equals(academic.getLikes()), 10));
        row.findViewById(R.id.ll_academic_comment).performClick();
        ((EditText) screen.findViewById(R.id.et_academic_comment)).setText("支持尽早再灌注");
        screen.findViewById(R.id.tv_send_academic_comment).performClick();
        assertTrue(TestApp.waitFor(() -> academic.getAcademicComments().size() == 1, 10));
        AcademicListActivity again = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class));
        ListView list2 = again.findViewById(R.id.lv_academic);
        assertTrue(TestApp.waitFor(() -> list2.getAdapter().getCount() > 0, 10));
        AcademicBean reloaded = (AcademicBean) list2.getAdapter().getItem(0);
        assertEquals("1", reloaded.getIsLike());
        assertEquals("支持尽早再灌注", reloaded.getAcademicComments().get(0).getContent());
    }
}
