/*
 * Walks the app from its launcher activity through each screen it starts, and gives other tests
 * the looper-driven waits they share. start() sets up FyLogo with a launcher intent. It then waits
 * for each screen to start another activity and sets that one up from the captured intent. show()
 * drains the main looper, prints the visible texts and saves a PNG of each laid-out screen.
 * waitForNext() and waitFor() alternate main-looper idling with short sleeps so that other threads
 * can progress between checks.
 */
package com.elnoren.fanya.aphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.FyLogo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Starts the app as Android does (the manifest's Application, then the launcher FyLogo), lets the
 * main looper and background work run until each screen hands over to the next, and prints and
 * pictures every screen reached (target/screens/). Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = show(Robolectric.buildActivity(FyLogo.class, launch).setup());
        // The first screen gets 20 seconds to hand over and every later one gets 3. The walk stops
        // on a timeout, or on an intent with no component, since no class can be built from that.
        Intent next = waitForNext(screen, 20000);
        while (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = show(Robolectric.buildActivity(cls, next).setup());
            next = waitForNext(screen, 3000);
        }
    }

    /** Runs the looper and background work until the screen starts another one, or time runs out. */
    public static Intent waitForNext(Activity a, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling runs only main-looper work; the sleep below is what leaves time to other
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper and background work until the condition gives true or non-null. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = condition.call();
            // Null and Boolean.FALSE both mean not yet. Any other value, including a non-Boolean
            // object, ends the wait and is returned.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        // Ten seconds without success fails the calling test.
        throw new AssertionError("timed out");
    }

    private static Activity show(ActivityController<? extends Activity> c) throws Exception {
        Activity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + a.getClass().getName() + " " + texts);
        // A screen with no size has nothing to draw, so it is printed but not pictured. The file
        // is named by the activity's simple name, so a screen reached twice overwrites its
        // picture.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (OutputStream o = new FileOutputStream(new File(dir, a.getClass().getSimpleName() + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
        return a;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view's whole subtree is skipped, even children that are themselves visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
