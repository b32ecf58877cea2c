package com.server.auditor.ssh.client.pincode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.CryptoHelper;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.utils.ThemeHelper;

/**
 * One screen for entering, setting, changing and confirming the PIN, and for launching the lock
 * pattern. Behaviour is chosen by the intent action.
 */
public class PinScreenActivity extends TransparentStatusBarActivity {

    private static final int[] buttonIds = new int[]{
                R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2, R.id.buttonNumPin3,
                R.id.buttonNumPin4, R.id.buttonNumPin5, R.id.buttonNumPin6, R.id.buttonNumPin7,
                R.id.buttonNumPin8, R.id.buttonNumPin9
        };

    /**
     * Four dots, so a PIN has four digits; updateDots covers indexes 0 to 3.
     */
    static final int[] dotIds = new int[]{
                R.id.imageDot1, R.id.imageDot2, R.id.imageDot3, R.id.imageDot4
        };

    private TextView statusText;
    /**
     * Digits typed so far, kept as plain text until they are hashed.
     */
    StringBuilder input ;
    private String savedCode;

    private AppPreferences preferences;
    private SecureStorage secureStorage;

    String action;
    boolean awaitingConfirm;
    boolean codeChanged;

    /**
     * Two-step entry: the first pass keeps the hash in memory, the second must match before it is
     * stored.
     */
    final void verifyOrSaveCode() {
        String saltedInput = CryptoHelper.hash(input.toString());
        if (TextUtils.isEmpty(savedCode)) {
            statusText.setText(R.string.repeat_code);
            savedCode = saltedInput;
            input.delete(0, input.length());
            updateDots(0, true);
        } else {
            if (savedCode.equals(saltedInput)) {
                // Stores the hash, never the raw digits.
                secureStorage.put(
                        "pin_screen_intent_code",
                        saltedInput.getBytes(f.k.c_2.a)
                );
                finish();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_incorrect_code, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
                toast.show();
                input.delete(0, input.length());
                updateDots(0, true);
            }
        }
    }

    /**
     * Clears the dots after 200 ms so the last entered digit stays visible briefly.
     */
    private void clearInputDelayed() {
        // Animate dots to empty after short delay
        new Handler().postDelayed(new com.server.auditor.ssh.client.pincode.HideIconsTask(PinScreenActivity.this), 200);
    }

    /**
     * Unlocks only when the hash of the input equals the stored hash. savedCode must not be null
     * here.
     */
    final void handleUnlockAttempt() {
        String typedPin = CryptoHelper.hash(input.toString());
        if (savedCode.equals(typedPin)) {
            preferences.edit().putBoolean("app_locked", false).apply();
            finish();
        } else {
            statusText.setText(R.string.try_again);
            input.delete(0, input.length());
            // Input was just emptied, so this hides every dot immediately without the delay.
            updateDots(input.length(), false);

        }
    }

    private void bindKeypad() {
        com.server.auditor.ssh.client.pincode.PinPadClickListener numPinClickListener = new com.server.auditor.ssh.client.pincode.PinPadClickListener(this);
        for (int id : buttonIds) {
            Button numPadButton = findViewById(id);
            numPadButton.setOnClickListener(numPinClickListener);
        }
        ImageButton keypadBackspace = findViewById(R.id.buttonBackSpace);
        keypadBackspace.setOnClickListener(numPinClickListener);
    }

    /**
     * All three must hold: the feature is not disabled, fingerprints are enrolled with permission
     * and hardware, and the user turned the option on. Always false below API 23.
     */
    private boolean isFingerprintAvailable() {
        boolean fingerprintAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isFingerprintSupportAvailable = !AppSettings.getInstance().isFingerprintDisabled();
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            boolean isUserHasFingerprints = false;
            if (fingerprintManager != null) {
                boolean isUseFingerPermissionGranted = androidx.core.content.a_2.a(this,
                        Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;

                boolean isHardwareDetected = isUseFingerPermissionGranted
                        && fingerprintManager.isHardwareDetected();

                if (isHardwareDetected) {
                    isUserHasFingerprints = isHardwareDetected && fingerprintManager.hasEnrolledFingerprints();
                }
            }

            final boolean useTouchId = preferences.getBoolean("use_touch_id", false);
            fingerprintAvailable = isFingerprintSupportAvailable && isUserHasFingerprints && useTouchId;
        }

        return fingerprintAvailable;
    }

    /**
     * Change flow. The first entry is kept, then a matching second entry resets savedCode to empty
     * and starts setting a new code.
     */
    final void handleSetNewCode() {
        String saltedInput = CryptoHelper.hash(input.toString());
        if (TextUtils.isEmpty(savedCode)) {
            statusText.setText(R.string.repeat_code);
            savedCode = saltedInput;
            updateDots(0, true);
            input.delete(0, input.length());
            awaitingConfirm = true;
        } else {
            if (savedCode.equals(saltedInput)) {
                statusText.setText(R.string.set_new_code);

                input.delete(0, input.length());
                // Emptying savedCode makes the next entry count as the first pass of the new code.
                savedCode = "";
                updateDots(0, true);
                codeChanged = true;
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_incorrect_code, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
                toast.show();
                input.delete(0, input.length());
                updateDots(0, true);
            }
        }
    }

    /**
     * Stores the code only when the confirmation hash matches the kept one; a mismatch keeps the
     * kept code and clears the input.
     */
    final void handleCodeConfirm() {
        String saltedInput = CryptoHelper.hash(input.toString());
        if (savedCode.equals(saltedInput)) {
            secureStorage.put(
                    "pin_screen_intent_code",
                    saltedInput.getBytes(f.k.c_2.a)
            );
            finish();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_incorrect_code, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
            toast.show();
            input.delete(0, input.length());
            updateDots(0, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes must match the ones used in onCreate, 165 and 223.
        final int fingerprintRequestCode = 165;
        final int lockPatternRequestCode = 223;
        Intent intent;

        switch (requestCode) {
            case fingerprintRequestCode:
                // A fingerprint failure or cancel leaves the PIN screen open.
                if (resultCode == RESULT_OK) {
                    preferences.edit().putBoolean("app_locked", false).apply();
                    finish();
                }
                break;
            case lockPatternRequestCode:
                switch (resultCode) {
                    case RESULT_OK:
                        preferences.edit().putBoolean("app_locked", false).apply();
                        finish();
                        break;
                    // Cancelling the pattern sends the user to the home screen instead of
                    // returning to the locked app.
                    case RESULT_CANCELED:
                        finish();
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    // Result 2 is handled like a cancel, and an error toast is also shown.
                    case 2:
                        finish();
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Toast.makeText(this, R.string.lock_pattern_error_toast, Toast.LENGTH_LONG).show();
                        break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back during setup reports cancel, overriding the RESULT_OK set in onCreate.
        if (action != null && (action.equals("pin_screen_action_set_code") || action.equals("pin_screen_action_confirm"))) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this, AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        secureStorage = AppSettings.getInstance().getKeyStorage();
        // The default result is OK; only back during setup changes it.
        setResult(RESULT_OK);

        action = getIntent().getAction();

        preferences = AppSettings.getInstance().getPreferences();

        // A set action forces PIN mode even when the preference is off, and likewise for the
        // pattern.
        final boolean usePinCode = preferences.getBoolean("use_pin_code", false)
                || "pin_screen_action_set_code".equals(action);

        final boolean lockPattern = preferences.getBoolean("use_lock_pattern", false)
                || "pin_screen_action_set_lock_pattern".equals(action);

        boolean hasFinger = isFingerprintAvailable();

        // finish() does not stop onCreate, so the layout setup below still runs.
        if (!usePinCode && !lockPattern ) {
            preferences.edit().putBoolean("app_locked", false).apply();
            finish();
        } else if (preferences.getString("pin_code_time", "0").equals("21")){
            preferences.edit().putBoolean("app_locked", false).apply();
            finish();
        }

        if (usePinCode) {
            setContentView(R.layout.ssh_pin_code);

            savedCode = new String(secureStorage.get("pin_screen_intent_code", new byte[0]));
            // Migrates a stored code of length 4, taken to be raw digits, to its hash.
            savedCode = hashAndStoreLegacyCode(savedCode);
            statusText = findViewById(R.id.textInPinScreen);
            awaitingConfirm = false;
            codeChanged = false;
            if (action != null && (action.equals("pin_screen_action_set_code") || action.equals("pin_screen_action_change_code"))) {
                if (TextUtils.isEmpty(savedCode)) {
                    statusText.setText(R.string.set_new_code);
                }
            } else {
                // Fingerprint is offered only when entering, not while setting or changing the
                // code.
                if (hasFinger) {
                    Intent fingerprintIntent = new Intent(
                            PinScreenActivity.this,
                            FingerprintDialogActivity.class
                    );
                    startActivityForResult(fingerprintIntent, 165);
                }
            }
            input = new StringBuilder();
            updateDots(0, false);
            bindKeypad();

        } else if (lockPattern) {
            savedCode = new String(secureStorage.get("pin_screen_lock_code", new byte[0]));
            // An empty stored pattern finishes, but the pattern screen is still launched below.
            if (TextUtils.isEmpty(savedCode)) {
                finish();
            }

            Intent intent = new Intent(LockPatternActivity.c, null, this,
                    LockPatternActivity.class);
            intent.putExtra("theme_id", AppSettings.getInstance().getThemeId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 223);

            if (hasFinger) {
                Intent fingerprintIntent = new Intent(PinScreenActivity.this, FingerprintDialogActivity.class);
                // Started without a result, so fingerprint success does not reach onActivityResult
                // here.
                startActivity(fingerprintIntent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key pressed
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (action != null) {
                // Back from the entry screen goes home so the lock cannot be bypassed.
                if (action.equals("pin_screen_action_enter")) {
                    finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (action.equals("pin_screen_action_change_code")) {
                    finish();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Shows the first dotsFilled dots. With doDelay and zero dots, the clearing is handed to the
     * delayed task and the loop stops.
     */
    final void updateDots(int dotsFilled, boolean doDelay) {
        int i = 0;
        while (i < 4) {
            ImageView dot = (ImageView) findViewById(dotIds[i]);
            if (doDelay && (dotsFilled == 0)) {
                clearInputDelayed();
                break;
            } else if (i < dotsFilled) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.INVISIBLE);
            }
            i++;
        }
    }

    /**
     * A stored value of length 4 is hashed and written back; any other value is returned
     * unchanged.
     */
    private String hashAndStoreLegacyCode(String saltedCode){
        if (saltedCode.length() == 4) {
            saltedCode = CryptoHelper.hash(saltedCode);
            secureStorage.put(
                    "pin_screen_intent_code",
                    saltedCode.getBytes(f.k.c_2.a)
            );
        }

        return saltedCode;
    }
}
