/*
 * Shows a fingerprint prompt dialog that can't be cancelled and reports the outcome to the
 * activity that started it. onCreate builds the dialog and a FingerprintAuthenticator wired to the
 * dialog's icon and status views, with this activity as its listener. onResume starts scanning and
 * onPause stops it. On success it sets RESULT_OK, finishes, and posts a task that finishes any
 * lock pattern screen still showing. An error or the cancel button finishes without a result.
 */
package com.server.auditor.ssh.client.pincode;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogActivity extends AppCompatActivity implements FingerprintAuthenticator.FingerprintListener {

    private FingerprintAuthenticator fingerprintHelper;
    private FingerprintManager fingerprintManager;
    private AlertDialog dialog;
    FingerprintAuthenticator.FingerprintAuthenticatorFactory fingerprintAuthBuilder;

    private void setUpDialog() {
        final LayoutInflater layoutInflater = getLayoutInflater();
        final View fingerprintDialogContainer = layoutInflater.inflate(R.layout.fingerprint_dialog_container, null, false);
        ImageView fingerprintIcon = (ImageView) fingerprintDialogContainer.findViewById(R.id.fingerprint_icon);
        TextView fingerprintStatus = (TextView) fingerprintDialogContainer.findViewById(R.id.fingerprint_status);

        dialog = new AlertDialog.Builder(FingerprintDialogActivity.this)
                .setView(fingerprintDialogContainer)
                .setNegativeButton(R.string.cancel, new com.server.auditor.ssh.client.pincode.FingerprintCancelListener(this))
                .setCancelable(false)
                .create();
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintAuthBuilder = new FingerprintAuthenticator.FingerprintAuthenticatorFactory(this.fingerprintManager);
        // The authenticator updates these two views itself and calls onAuthenticated or onError on
        // this activity through its posted runnables.
        fingerprintHelper = fingerprintAuthBuilder.create(this.getApplicationContext(), fingerprintIcon, fingerprintStatus, FingerprintDialogActivity.this);
    }

    @Override
    public void onError() {
        timber.log.Timber.d("onError", new Object[0]);
        finish();
    }

    @Override
    public void onAuthenticated() {
        timber.log.Timber.d("onAuthenticated", new Object[0]);
        // The dialog is dismissed before finishing so its window is not left attached to a
        // finished activity. The reset task then runs after this call returns, on this thread's
        // looper.
        dialog.dismiss();
        setResult(RESULT_OK);
        finish();
        new Handler().post(new com.server.auditor.ssh.client.pincode.LockPatternResetRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpDialog must run before onResume, because onResume calls startListening on the
        // helper it creates.
        this.setUpDialog();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintHelper.stopListening();
        // Hides the screen contents from screenshots and recents while paused; onResume clears the
        // flag after listening restarts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintHelper.startListening();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
