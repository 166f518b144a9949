/*
 * Checks that the slide viewer draws the slide so that a known colour lands on the view's centre
 * pixel, and that a horizontal drag moves that colour off the centre. The pixel helper renders the
 * view into a fresh bitmap each time it is called, so every check reads what the view draws at
 * that moment. NATIVE graphics mode is needed for that drawing to produce real pixels.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.ndpi.NdpiActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NdpiJobTest {
    /** The viewer (opened by nothing in the code) shows the slide fitted in, its stain at the centre; a drag moves it away. */
    @Test
    public void slideIsShownAndDragged() throws Exception {
        NdpiActivity viewer = Robolectric.buildActivity(NdpiActivity.class).setup().get();
        View slide = viewer.findViewById(R.id.ndpiViewId);
        // The centre is found by integer halving: a 1080-pixel-wide view gives x = 540.
        int x = slide.getWidth() / 2;
        int y = slide.getHeight() / 2;
        // The same centre pixel is polled until it has the expected colour, so the loaded slide
        // must already be drawn there.
        assertTrue(TestApp.waitFor(() -> pixel(slide, x, y) == 0xFFC05090, 15));
        // The progress bar has to be GONE by the time the slide is drawn.
        assertEquals(View.GONE, viewer.findViewById(R.id.ndpis_pb).getVisibility());
        View screen = (View) slide.getParent();                                // the slide fills the screen: a finger on it
        TestApp.touch(screen, MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(150);
        // The finger moves right by a third of the width: from 540 to 900 on a 1080-pixel view.
        TestApp.touch(screen, MotionEvent.ACTION_MOVE, x + slide.getWidth() / 3f, y);
        TestApp.touch(screen, MotionEvent.ACTION_UP, x + slide.getWidth() / 3f, y);
        // White at the centre means the slide's coloured part was dragged away from it.
        assertTrue(TestApp.waitFor(() -> pixel(slide, x, y) == Color.WHITE, 15));
        // No toast may appear during loading or dragging.
        assertNull(ShadowToast.getLatestToast());
    }

    private static int pixel(View view, int x, int y) {
        // ARGB_8888 keeps the alpha channel, so getPixel can equal an opaque constant such as
        // 0xFFC05090. createBitmap throws on a zero width or height, so the view must already be
        // laid out.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }
}
