/*
 * Drives the academic case list screen after a login. firstRow waits for the list adapter to fill,
 * moves the list to its top and drains the main looper so that the first row view exists. One test
 * reads that row's name and gender icon. The other taps like and comment on the first case and
 * waits for the bean held by the adapter to change. It then opens the screen again and reads the
 * reloaded first bean, to show that both changes were kept by the server.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AcademicListJobTest {
    /**
     * Each call looks up the list again and returns the current child view, so callers fetch the
     * row anew after any change rather than reuse an old view.
     */
    private static View firstRow(AcademicListActivity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.lv_academic);
        // Fails the test if the adapter is still empty when the wait ends; without data,
        // getChildAt below would return null.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0, 10));
        list.setSelection(0);
        // Idling the main looper lets the layout queued by setSelection run, so child 0 is the
        // first item's row.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    /** The server's case is listed with its patient's name and sex (the male icon). */
    @Test
    public void listShowsTheServersCases() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        View row = firstRow(TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class)));
        TextView name = row.findViewById(R.id.tv_record_name);
        TestApp.seen(name, true);
        assertEquals("王建国", name.getText().toString());
        ImageView sex = row.findViewById(R.id.iv_record_gender);
        TestApp.seen(sex, true);
        // The drawable's source resource id is compared rather than its pixels, so this checks
        // which icon was chosen.
        assertEquals(R.drawable.annet_list_male, Shadows.shadowOf(sex.getDrawable()).getCreatedFromResId());
    }

    /** Applauding and commenting on a case reach the server: the list opened again shows them. */
    @Test
    public void likeAndCommentAreKept() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        AcademicListActivity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class));
        View row = firstRow(screen);
        // Keeping the adapter's own bean lets the waits below watch the object the screen changes
        // in place.
        AcademicBean academic = (AcademicBean) ((ListView) screen.findViewById(R.id.lv_academic)).getAdapter().getItem(0);
        TestApp.tap(row.findViewById(R.id.ll_academic_likes));
        // The like count is held as a string, so one tap is checked as "1".
        assertTrue(TestApp.waitFor(() -> "1".equals(academic.getLikes()), 10));
        // The row is looked up again because the list may have been redrawn after the like.
        TestApp.tap(firstRow(screen).findViewById(R.id.ll_academic_comment));
        TestApp.type(screen.findViewById(R.id.et_academic_comment), "支持尽早再灌注");
        TestApp.tap(screen.findViewById(R.id.tv_send_academic_comment));
        assertTrue(TestApp.waitFor(() -> academic.getAcademicComments().size() == 1, 10));
        TextView comment = firstRow(screen).findViewById(R.id.tv_academic_comment_content);
        TestApp.seen(comment, true);
        // A second screen instance loads its data anew, so the beans read from it show what was
        // stored, not the first screen's objects.
        AcademicListActivity again = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class));
        firstRow(again);
        AcademicBean reloaded = (AcademicBean) ((ListView) again.findViewById(R.id.lv_academic)).getAdapter().getItem(0);
        assertEquals("1", reloaded.getIsLike());
        assertEquals("支持尽早再灌注", reloaded.getAcademicComments().get(0).getContent());
    }
}
