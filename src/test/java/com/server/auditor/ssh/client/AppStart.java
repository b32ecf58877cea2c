/*
 * main is a plain Java entry point. Outside Robolectric, it checks that the manifest names a
 * launcher activity and that the class loads. It then runs the nested Screen test through
 * JUnitCore and exits with the result. Screen finds the same activity again, prepares the host
 * with AppHost, drives the activity through setup, prints its view tree and tries to render a 1080
 * by 1920 screenshot. Both paths it uses are relative to the working directory.
 */
package com.server.auditor.ssh.client;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app inside Robolectric (the manifest's Application, then
 * its launcher activity) and prints what the screen shows, the view tree with its texts, and
 * writes target/start-screen.png. Exits non-zero when the launcher activity is not in the build.
 */
public class AppStart {

    /**
     * Resolved against the working directory, so the command must be run from a directory beside
     * src.
     */
    static final String MANIFEST = "../src/main/AndroidManifest.xml";

    public static void main(String[] args) throws Exception {
        String launcher = launcherActivity();
        // Both checks end the JVM with status 1 before Robolectric is started.
        if (launcher == null) {
            System.out.println("The manifest names no launcher activity yet: nothing to start.");
            System.exit(1);
        }
        try {
            Class.forName(launcher);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity " + launcher + " is not in the build yet "
                    + "(it is on app/left-out.txt): nothing to start.");
            System.exit(1);
        }
        // Runs only the nested Screen class and prints each failure's stack trace; the exit status
        // is 0 only if it passed.
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The activity whose intent filter has MAIN and LAUNCHER, or null. */
    static String launcherActivity() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get(MANIFEST)), StandardCharsets.UTF_8);
        // DOTALL lets the body span lines, and the lazy body stops at the first closing tag, so
        // each match is one activity: group 1 is its name, group 2 its body.
        Matcher activity = Pattern.compile("<activity\\b[^>]*android:name=\"([^\"]+)\"[^>]*>(.*?)</activity>",
                Pattern.DOTALL).matcher(manifest);
        while (activity.find()) {
            String body = activity.group(2);
            // A plain substring test: both names must appear somewhere in the body, and the first
            // activity in the file that has both wins.
            if (body.contains("android.intent.action.MAIN") && body.contains("android.intent.category.LAUNCHER")) {
                String name = activity.group(1);
                // A name starting with a dot is relative to the app package and gets it prefixed,
                // e.g. ".MainActivity"; other names are returned unchanged.
                return name.startsWith(".") ? "com.server.auditor.ssh.client" + name : name;
            }
        }
        return null;
    }

    /** Robolectric's run of the start. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        @SuppressWarnings("unchecked")
        public void start() throws Exception {
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launcherActivity());
            AppHost.prepare();
            // setup drives the activity through create, start and resume and makes it visible, so
            // the printed tree is the first screen.
            Activity activity = Robolectric.buildActivity(launcher).setup().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + launcher.getName() + "; the screen shows:");
            // Printed before the forced measure and layout, so it shows the activity as set up.
            print(root, "");
            // Rendering needs native graphics; a RuntimeException or LinkageError here only prints
            // a note, so the test still passes on the tree output.
            try {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The target directory must exist; a FileNotFoundException is not caught below and
                // fails the test.
                File file = new File("target/start-screen.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: " + file.getAbsolutePath());
            } catch (RuntimeException | LinkageError e) {
                System.out.println("No screenshot: " + e);
            }
        }

        private static void print(View view, String indent) {
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    // Prefers the resource entry name; an id with no entry prints as its number.
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Resources.NotFoundException e) {
                    line.append(" #").append(view.getId());
                }
            }
            if (view.getVisibility() != View.VISIBLE) {
                line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            // Children of gone views are skipped, but invisible groups are still walked; each
            // level indents two more spaces.
            if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
