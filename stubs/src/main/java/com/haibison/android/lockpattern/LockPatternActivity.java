/*
 * Button taps collect dot digits in drawn, and Done turns them into the SHA-1 of their UTF-8 bytes
 * as lowercase hex chars, which is what gets compared, saved and returned.
 */
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.haibison.android.lockpattern.util.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in for LockPatternActivity of haibison's android-lockpattern library (not served), with
 * the members the app uses: the create and compare actions, the pattern extra, and the pattern
 * screen now shown, which the app finishes as passed once a fingerprint is accepted. Its grid is
 * nine buttons ("dot 1".."dot 9") tapped in order and a "Done" button that ends the drawing (at
 * least four dots). Create asks for the pattern twice and returns it (saved too when auto-save
 * is on); compare checks it against the pattern extra or the saved pattern and stays open on a
 * wrong one. Back finishes cancelled.
 */
public class LockPatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";
    /** The pattern (char[], its SHA-1 in hex) a create action returns and a compare action compares with. */
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";

    private static LockPatternActivity shown;

    private final StringBuilder drawn = new StringBuilder();
    private char[] firstDrawing;

    /** The pattern screen now shown, or null. */
    public static LockPatternActivity getInstance() {
        return shown;
    }

    /** Ends this screen as if the pattern had been drawn right. */
    public void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = this;
        setResult(RESULT_CANCELED);
        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(this);
            for (int col = 0; col < 3; col++) {
                final char dot = (char) ('1' + row * 3 + col);
                Button button = new Button(this);
                button.setContentDescription("dot " + dot);
                button.setOnClickListener(v -> {
                    if (drawn.indexOf(String.valueOf(dot)) < 0) {
                        drawn.append(dot);
                    }
                });
                line.addView(button);
            }
            grid.addView(line);
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> onPatternDrawn());
        grid.addView(done);
        setContentView(grid);
    }

    private void onPatternDrawn() {
        String dots = drawn.toString();
        drawn.setLength(0);
        if (dots.length() < 4) {
            return;
        }
        char[] pattern = sha1(dots);
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            if (firstDrawing == null) {
                firstDrawing = pattern;
            } else if (!Arrays.equals(firstDrawing, pattern)) {
                // A second drawing that differs drops the first as well, so creation starts over
                // from a first drawing.
                firstDrawing = null;
            } else {
                if (Settings.Security.isAutoSavePattern(this)) {
                    Settings.Security.setPattern(this, pattern);
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
                finish();
            }
        } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            // With no pattern extra the saved pattern is used; if none was saved either,
            // Arrays.equals against null is false, so the screen stays open until Back.
            if (Arrays.equals(pattern, expected != null ? expected : Settings.Security.getPattern(this))) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private static char[] sha1(String dots) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(dots.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().toCharArray();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }
}
