package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.ndpi.NdpiActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NdpiJobTest {
    /** The slide server (native link) can't be reached here: the viewer asks it once laid out and stops loading. */
    @Test
    public void viewerAsksTheSlideServerOnceLaidOut() throws Exception {
        NdpiActivity viewer = Robolectric.buildActivity(NdpiActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> ShadowToast.getLatestToast() != null, 15));
        assertEquals("加载图像基本信息失败.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, viewer.findViewById(R.id.ndpis_pb).getVisibility());
    }
}
