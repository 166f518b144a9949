/*
 * Robolectric test that starts the stub servers through TestApp.start, builds WelcomeActivity and
 * follows at most five activity launches. It then writes the last activity's class name and the
 * texts of its visible TextViews to target/screen.txt, and draws its decor view into
 * target/screen.png. It makes no assertions, so it fails only if a step throws.
 */
package com.elviro.annetconsultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/** The start: launches the LAUNCHER activity through the real Application, follows the screens it opens, writes target/screen.txt and target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestApp.start();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Five hops bound a chain of screens that keeps launching. The loop stops early once no
        // intent with a target class is left.
        for (int i = 0; i < 5; i++) {
            // Idling first lets delayed posts, such as a timed hop to the next screen, run, so
            // their launch is queued before nextStarted looks for it.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = TestApp.nextStarted(activity);
            if (next == null) break;
            activity = TestApp.open(next);
        }
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.println(activity.getClass().getName());
            texts(root, out);
        }
        // Math.max(1, ...) keeps createBitmap from rejecting a zero size when the decor view was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Depth first in child order, so texts come out in view-tree order. A view that is not VISIBLE
     * hides its whole subtree.
     */
    private static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
