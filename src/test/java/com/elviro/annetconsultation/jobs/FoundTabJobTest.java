/*
 * Logs in as the seeded doctor, switches the main screen to tab 2, then taps cards in its tool and
 * service lists and checks which activity each tap starts. Each tap is read through the
 * Robolectric shadow of the main activity. The opened helper takes the started intent off the
 * queue, so each assertion sees only the intent from its own tap, and the checks must run one
 * after another. The last service card starts its screen later than a plain tap does, so that case
 * polls the queue before reading it.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AnesthesiaActivity;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.smartinput.SmartInputActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FoundTabJobTest {
    @Test
    public void toolAndServiceCardsOpenTheirScreens() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        ProfileJobTest.tab(main, 2);
        RecyclerView tools = main.findViewById(R.id.rv_tool);
        RecyclerView services = main.findViewById(R.id.rv_service);
        // The tool list must hold exactly four cards. Positions 0, 1 and 3 are tapped below, and
        // position 2 is not checked.
        assertEquals(4, tools.getAdapter().getItemCount());

        assertEquals(CaptureActivity.class.getName(), opened(main, tools, 0));
        assertEquals(SmartNoteTempActivity.class.getName(), opened(main, tools, 1));
        assertEquals(SmartInputActivity.class.getName(), opened(main, tools, 3));
        assertEquals(AnesthesiaActivity.class.getName(), opened(main, services, 1));
        // the dean's cockpit asks its server for the selected hospital's page and shows it
        TestApp.focusPatient();
        TestApp.tap(TestApp.row(services, 3));
        // The peek leaves the intent on the queue, so the poll has no side effect. The test fails
        // if nothing has started within 10 units of TestApp.waitFor.
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 10));
        Intent cockpit = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), cockpit.getComponent().getClassName());
        // 10001 is the user id that LoginJobTest expects in SessionCache after logging in with
        // TestApp.PHONE.
        assertTrue(cockpit.getStringExtra("URL").contains("userId=10001"));
    }

    /**
     * Taps the card at the given position and takes the next started intent off the queue. It
     * returns null when the tap started nothing, so the caller's assertEquals fails on a mismatch
     * rather than throwing a NullPointerException.
     */
    private static String opened(Activity main, RecyclerView cards, int position) {
        TestApp.tap(TestApp.row(cards, position));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
