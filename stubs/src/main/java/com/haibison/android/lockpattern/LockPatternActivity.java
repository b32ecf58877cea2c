package com.haibison.android.lockpattern;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for LockPatternActivity of haibison's android-lockpattern library (not served), with
 * the members the app uses: the create and compare actions, the pattern extra, and the pattern
 * screen now shown, which the app finishes as passed once a fingerprint is accepted. It draws no
 * pattern grid: started, it finishes cancelled.
 */
public class LockPatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";
    /** The pattern (char[]) a create action returns and a compare action compares with. */
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";

    private static LockPatternActivity shown;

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
        finish();
    }

    @Override
    protected void onDestroy() {
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }
}
