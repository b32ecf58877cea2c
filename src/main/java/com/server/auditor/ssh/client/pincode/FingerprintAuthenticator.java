/*
 * Runs one fingerprint scan for a screen that owns an icon view and a status text view, and passes
 * the outcome on through posted runnables. startListening starts the scan only when the permission
 * is granted, the hardware is present and a fingerprint is enrolled. stopListening cancels it and
 * sets the cancelled flag, so the error the platform then delivers is not shown. Each failure,
 * help or error message switches the icon to the error image, shows the text in the warning colour
 * and schedules resetStatusRunnable two seconds later. On success, any pending reset is removed
 * and FingerprintSuccessRunnable is posted. Instances are built only through the nested factory,
 * which holds the FingerprintManager.
 */
package com.server.auditor.ssh.client.pincode;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    /**
     * Set to false when a scan starts and to true by stopListening; onAuthenticationError checks
     * it so that the error following our own cancel produces no message.
     */
    boolean cancelled;

    public interface FingerprintListener {
        void onAuthenticated();

        void onError();
    }

    final ImageView iconView;
    final TextView statusView;
    final FingerprintListener listener;
    private Context context;
    /**
     * A single shared instance, so removeCallbacks can drop the pending reset before it is
     * re-posted or when authentication succeeds.
     */
    Runnable resetStatusRunnable = new FingerprintHintResetRunnable(this);

    private FingerprintAuthenticator(Context context,
            FingerprintManager fingerprintManager,
            ImageView iconView,
            TextView statusView,
            FingerprintListener listener){
        this.context = context;
        this.fingerprintManager = fingerprintManager;
        this.iconView = iconView;
        this.statusView = statusView;
        this.listener = listener;
    }

    /**
     * If the permission is missing, there is no hardware or no fingerprint is enrolled, this does
     * nothing and the listener is not told.
     */
    public void startListening(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                // Start listening for authentication events
                cancellationSignal = new CancellationSignal();
                cancelled = false;
                // A new CancellationSignal is made for each scan, because stopListening consumes
                // and discards the previous one.
                fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
                iconView.setImageResource(R.drawable.ic_fp_40px);
            }
        }
    }

    /**
     * A second call does nothing, because the signal is cleared after the first cancel.
     */
    public void stopListening(){
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
            showMessage(errString);
            // Posted only for errors that did not come from stopListening; it runs 2000 ms after
            // the message is shown.
            iconView.postDelayed(new FingerprintErrorRunnable(this), 2000L);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // The finger was read but not matched, so the scan itself stays active and only the status
        // text changes.
        showMessage(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showMessage(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Without this, a reset posted by an earlier showMessage could overwrite the success text
        // within the next two seconds.
        statusView.removeCallbacks(resetStatusRunnable);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusView.setTextColor(
                statusView.getResources().getColor(R.color.accent, null));
        statusView.setText(statusView.getResources()
                .getString(R.string.fingerprint_success));
        iconView.postDelayed(new FingerprintSuccessRunnable(this), 1500L);
    }

    /**
     * Each call restarts the two-second reset. For example, messages at 0 s and 1.5 s lead to a
     * single reset at 3.5 s.
     */
    private void showMessage(CharSequence message) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(message);
        statusView.setTextColor(statusView.getResources().getColor(R.color.warning_color, null));
        statusView.removeCallbacks(resetStatusRunnable);
        statusView.postDelayed(resetStatusRunnable, 2000L);
    }

    /**
     * Keeps one FingerprintManager, so callers only provide the views and listener for each
     * screen.
     */
    public static class FingerprintAuthenticatorFactory{

        private final FingerprintManager fingerprintManager;

        public FingerprintAuthenticatorFactory(FingerprintManager fingerprintManager){
            this.fingerprintManager = fingerprintManager;
        }

        public FingerprintAuthenticator create(Context context, ImageView iconView, TextView statusView, FingerprintListener listener){
            return new FingerprintAuthenticator(context, fingerprintManager, iconView, statusView, listener);
        }
    }
}
