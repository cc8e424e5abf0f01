/*
 * Builds the app's launcher activity under Robolectric with a StubServer behind it, either from
 * main or as a single JUnit test. start points the bibicargo.host property at the server before
 * anything is built, lets the main looper settle, prints the visible texts of the view tree, draws
 * the window to a file when NATIVE holds, and stops the server.
 */
package com.bririlin.bibicargo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlin.bibicargo.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the stand-in server on this machine, then the manifest's
 * launcher activity under Robolectric. Prints the texts on the screen and writes
 * target/screenshot.png where native graphics load (x86-64).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Worked out once from os.arch; amd64 and x86_64 are the names Java reports for x86-64.
     */
    private static final boolean NATIVE = System.getProperty("os.arch").matches("amd64|x86_64");

    public static void main(String[] args) {
        // Set before runClasses so that the Robolectric runner created inside it reads this
        // graphics mode. The exit code is 0 only when every test passed.
        System.setProperty("robolectric.graphicsMode", NATIVE ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0);
        // Set before the activity is built, so the server's address is already there when the app
        // starts.
        System.setProperty("bibicargo.host", server.url());
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity; its class is loaded by name,
        // and asSubclass throws if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, and visible attaches its
        // window, so the decor view gets a size.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().visible().get();
        // Idling the main looper runs posted work before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        print(window);
        if (NATIVE) {
            // createBitmap rejects a zero width or height, so this relies on the window being laid
            // out; PNG ignores the quality value of 100.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } else {
            System.out.println("No screenshot: native graphics do not load on " + System.getProperty("os.arch"));
        }
        server.stop();
    }

    /**
     * Walks the tree depth first and skips any view that is not visible, together with its whole
     * subtree. A TextView, which includes buttons and edit fields, prints its text, or its hint in
     * brackets when the text is empty, or nothing when both are empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
