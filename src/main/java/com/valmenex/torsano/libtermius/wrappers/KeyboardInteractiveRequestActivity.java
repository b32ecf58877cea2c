/*
 * One screen shows, one at a time, whatever the controller's current request asks: a password,
 * keyboard-interactive answer, yes/no, passphrase, identity, connection type, host chain, logs,
 * failure or success. Each answer is sent as a result code and bundle to the request's receiver,
 * and most answers then switch the screen to a progress view. The activity attaches itself to the
 * controller in onCreate and detaches in onDestroy, so the controller can finish it. New intents
 * either bring a new request, or carry an NFC tag from foreground dispatch, which is read as a
 * YubiKey; codes read from the key are kept and offered to prompts. The cancel listeners decide
 * whether a cancel also declines the pending prompt.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.yubikey.NfcDisabledDialog;
import com.server.auditor.ssh.client.yubikey.NfcEnableDialog;
import com.server.auditor.ssh.client.yubikey.NfcNotAvailableDialog;
import com.server.auditor.ssh.client.yubikey.PasswordStore;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;
import com.server.auditor.ssh.client.yubikey.YubiKeyListener;
import com.server.auditor.ssh.client.yubikey.YubiKeyNeo;
import com.server.auditor.ssh.client.yubikey.device.YubiKeyDevice;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The screen on which a connection asks the user for credentials and answers, for the request
 * the session service's LibTorsanoInfoActivityController holds. The view manager draws each
 * request; the answers go back to the connection's SshOptions through its info receiver. While it
 * shows, tags held to the device come to it (NFC foreground dispatch): a YubiKey's codes are
 * offered for a verification-code prompt.
 */
public class KeyboardInteractiveRequestActivity extends AppCompatActivity implements YubiKeyListener {
    /**
     * True from onCreate until onDestroy; volatile, so readers on other threads see the latest
     * value.
     */
    public static volatile boolean sIsOpened;

    /**
     * The request code whose result decides, in onActivityResult, whether the real letters are
     * shown or stay hidden.
     */
    private static final int REQUEST_CODE_CONFIRM_PROTECTION = 100;

    private KeyboardInteractiveRequestViewManager mViewManager;
    private ConnectionDialogInfo mDialogInfo;
    /**
     * The codes from the last YubiKey read on this screen, kept so later prompts can be offered
     * them through tryGetCodesAgain.
     */
    private ArrayList<YubiKeyCode> mYubiKeyCodes;
    private PasswordStore mPasswordStore;
    /**
     * Set once an NFC dialog has been shown; it picks the dialog the next time and stops the "not
     * available" dialog from being shown again.
     */
    private boolean mNfcAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsOpened = true;
        // Attached so that the controller's close() can finish this screen.
        LibTorsanoInfoActivityController controller = controller();
        if (controller != null) {
            controller.attach(this);
        }
        mViewManager = new KeyboardInteractiveRequestViewManager(this, getLayoutInflater());
        // YubiKey passwords are kept in this app-private preferences file.
        mPasswordStore = new PasswordStore(getSharedPreferences("yubikey_passwords", MODE_PRIVATE));
        showRequest(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tag intent only reads the key; it does not replace the activity's intent or the
        // request on screen.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            readYubiKey(tag);
            return;
        }
        setIntent(intent);
        showRequest(intent);
    }

    /**
     * Asks for the tags held to the device while the screen shows. For a YubiKey prompt without
     * NFC, says so once; with NFC off, first asks to turn it on, later says that it is still off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if (nfc != null && nfc.isEnabled()) {
            // SINGLE_TOP makes tag intents arrive at this running screen through onNewIntent. From
            // API 31 the PendingIntent must be mutable so the system can add the tag extra, and
            // the null filters accept every tag.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfc.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0), null, null);
        } else if (mViewManager.isReadyForYubiKey() && !(nfc == null && mNfcAsked)
                && getSupportFragmentManager().findFragmentByTag("nfc") == null) {
            DialogFragment dialog = nfc == null ? new NfcNotAvailableDialog()
                    : mNfcAsked ? new NfcDisabledDialog() : new NfcEnableDialog();
            dialog.show(getSupportFragmentManager(), "nfc");
            mNfcAsked = true;
        }
    }

    @Override
    protected void onPause() {
        // Foreground dispatch has to be turned off before the activity leaves the foreground, so
        // it is done ahead of super.onPause().
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if (nfc != null && nfc.isEnabled()) {
            nfc.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONFIRM_PROTECTION) {
            if (resultCode == RESULT_OK) {
                mViewManager.showRealLetters();
            } else {
                mViewManager.stayPointsInsteadLetters();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The controller only clears its reference when it still points to this instance.
        LibTorsanoInfoActivityController controller = controller();
        if (controller != null) {
            controller.detach(this);
        }
        mViewManager.closeDialog();
        sIsOpened = false;
        super.onDestroy();
    }

    private static LibTorsanoInfoActivityController controller() {
        // Null when the session storage service is not there, and every caller handles that.
        SessionStorageService service = SessionManager.getInstance().mSessionStorageService;
        return service == null ? null : service.mInfoActivityController;
    }

    /**
     * Shows the controller's current request. Bringing the screen to the front keeps what it
     * already shows.
     */
    private void showRequest(Intent intent) {
        LibTorsanoInfoActivityController controller = controller();
        LibTorsanoInfoActivityController.InfoActivityRequest request =
                controller == null ? null : controller.getCurrentRequest();
        // With no request or no options there is nothing to show, so the screen closes.
        if (request == null || request.getOptions() == null) {
            finish();
            return;
        }
        // A bring-to-front intent keeps the request already shown; a first intent of that kind
        // still falls through and shows the current request.
        if ("action_simply_bring_to_front".equals(intent.getAction()) && mDialogInfo != null) {
            return;
        }
        // The receiver and session id used by every send() below come from this copy.
        mDialogInfo = ConnectionDialogInfo.from(request);
        mViewManager.setDialogInfo(mDialogInfo);

        switch (request.getAction()) {
            case "action_prompt_password":
                mViewManager.showPromptPassword(new AnswerListener<String>() {
                    @Override
                    public void onPositiveClick(String password) {
                        // Sends the password first and the accept second, in that order.
                        send(SshOptions.RESULT_CODE_SET_PASSWORD, SshOptions.EXTRA_PASSWORD, password);
                        send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
                        showProgress();
                    }
                });
                break;
            case "action_prompt_keyboard_interactive":
                mViewManager.showKeyboardInteractive(new AnswerListener<String>() {
                    @Override
                    public void onPositiveClick(String answer) {
                        // SshOptions reads the keyboard-interactive answer under the password key
                        send(SshOptions.RESULT_CODE_SET_KEYBOARD_INTERACTIVE, SshOptions.EXTRA_PASSWORD, answer);
                        send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
                        showProgress();
                    }
                });
                break;
            case "action_prompt_yes_no":
                // A yes answer carries no data, only the accept.
                mViewManager.showPromptYesNo(new AnswerListener<Void>() {
                    @Override
                    public void onPositiveClick(Void value) {
                        send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
                        showProgress();
                    }
                });
                break;
            case "action_prompt_passphrase":
                // CancelListener rather than AnswerListener, so cancelling a passphrase sends only
                // the close-cancelled code, with no decline. The answer is the passphrase alone,
                // without an accept.
                mViewManager.showPromptPassphrase(new CancelListener<String>() {
                    @Override
                    public void onPositiveClick(String passphrase) {
                        send(SshOptions.RESULT_CODE_SET_PASSPHRASE, SshOptions.EXTRA_PASSPHRASE, passphrase);
                        showProgress();
                    }
                });
                break;
            case "action_prompt_username":
                mViewManager.showPromptUsername(new CancelListener<Parcelable>() {
                    @Override
                    public void onPositiveClick(Parcelable identity) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(SshOptions.EXTRA_IDENTITY, identity);
                        send(SshOptions.RESULT_CODE_SET_USERNAME, bundle);
                        showProgress();
                    }
                });
                break;
            case "action_prompt_connection_type":
                mViewManager.showConnectionType(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The telnet row selects telnet and every other row selects ssh; the mosh
                        // row gives ssh with the mosh flag set.
                        bundle.putString(SshOptions.EXTRA_CONNECTION_TYPE, v.getId() == R.id.telnet_layout
                                ? ConnectionType.telnet.name() : ConnectionType.ssh.name());
                        bundle.putBoolean(SshOptions.EXTRA_SSH_USE_MOSH, v.getId() == R.id.mosh_layout);
                        send(SshOptions.RESULT_CODE_CONNECTION_TYPE_SELECTED, bundle);
                        mViewManager.dismissCancelListener();
                        showProgress();
                    }
                });
                break;
            case "action_prompt_host_chain":
                // The progress view is shown even when the request has no chaining host, in which
                // case nothing is connected.
                showProgress();
                if (request.getChainingHost() != null) {
                    SessionManager.getInstance().connectHostChainSession(
                            request.getChainingHost().getHostList(), request);
                }
                break;
            case "show_connection_logs":
                mViewManager.showConnectionLogs(new CancelListener<Void>());
                break;
            case "action_failed":
                // Close ends the request through the controller; retry sends the failed session's
                // id and shows progress again.
                mViewManager.hideKeyboard(true, mDialogInfo.isTerminalSession);
                mViewManager.showErrorLogs(new KeyboardInteractiveRequestActivity.ButtonClickListener<Void>() {
                    @Override
                    public void onPositiveClick(Void value) {
                        closeRequest();
                    }

                    @Override
                    public void onNegativeClick() {
                        Bundle bundle = new Bundle();
                        bundle.putInt(SshOptions.EXTRA_FAILED_SESSION_ID, mDialogInfo.sessionId);
                        send(SshOptions.RESULT_CODE_RETRY_CONNECTION, bundle);
                        showProgress();
                    }
                });
                break;
            case "action_success":
                mViewManager.hideKeyboard(true, mDialogInfo.isTerminalSession);
                mViewManager.showConnected();
                // Tells the receiver that the dialog can close, after the connected view is shown.
                send(SshOptions.RESULT_CODE_CLOSE_DIALOG, null);
                break;
            default:
                break;
        }
    }

    private void showProgress() {
        mViewManager.showProgress(new CancelListener<Void>());
    }

    /**
     * Closing through the controller also forgets the current request; the screen finishes by
     * itself only when there is no controller.
     */
    private void closeRequest() {
        LibTorsanoInfoActivityController controller = controller();
        if (controller != null) {
            controller.close();
        } else {
            finish();
        }
    }

    private void send(int resultCode, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        send(resultCode, bundle);
    }

    private void send(int resultCode, Bundle bundle) {
        // Needs mDialogInfo, which only showRequest sets.
        mDialogInfo.resultReceiver.send(resultCode, bundle);
    }

    /**
     * Called when a keyboard-interactive prompt is shown: the codes read from a YubiKey on this
     * screen are offered again for it.
     */
    void tryGetCodesAgain() {
        if (mYubiKeyCodes != null && !mYubiKeyCodes.isEmpty()) {
            mViewManager.showYubiKeysRecyclerView(mYubiKeyCodes);
        }
    }

    /** A tag held to the device: a YubiKey's OATH application gives its codes over ISO-DEP. */
    private void readYubiKey(Tag tag) {
        // A tag that does not speak ISO-DEP is ignored.
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return;
        }
        try {
            isoDep.connect();
            YubiKeyNeo neo = new YubiKeyNeo(mPasswordStore, isoDep);
            if (neo.isLocked()) {
                // a stored password that no longer opens the key is offered to be saved again
                onPasswordMissing(mPasswordStore, neo.getId(), !mPasswordStore.getPasswords(neo.getId()).isEmpty());
            } else {
                onYubiKeyNeo(neo);
            }
            // Reached after both the locked and the unlocked path; an IOException thrown before
            // this line goes to the catch below.
            neo.close();
        } catch (IOException e) {
            // the key was taken away before it answered; it is read when held again
        }
    }

    @Override
    public void onYubiKeyNeo(YubiKeyDevice device) throws IOException {
        if (device instanceof YubiKeyNeo) {
            onYubiKeyNeo((YubiKeyNeo) device);
        }
    }

    @Override
    public void onYubiKeyNeo(YubiKeyNeo device) throws IOException {
        // The codes are computed for the current time.
        onYubiKeyCodes(device.getCodes(System.currentTimeMillis()));
    }

    /** Asks for the key's password; the key is read when held again. */
    @Override
    public void onPasswordMissing(final PasswordStore store, final byte[] pathUid, boolean savePassword) {
        final EditText password = new EditText(this);
        password.setHint(R.string.prompt_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final CheckBox remember = new CheckBox(this);
        remember.setText(R.string.save_password);
        remember.setChecked(savePassword);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(password);
        layout.addView(remember);
        new AlertDialog.Builder(this)
                .setTitle(R.string.yubikey_password)
                .setMessage(R.string.yubikey_password_message)
                .setView(layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> store.savePassword(pathUid,
                        YubiKeyNeo.deriveKey(pathUid, password.getText().toString()), remember.isChecked()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Codes read from a YubiKey: kept for later prompts and offered for the one shown.
     */
    public void onYubiKeyCodes(ArrayList<YubiKeyCode> codes) {
        // Replaces any codes from an earlier read.
        mYubiKeyCodes = codes;
        mViewManager.showYubiKeysRecyclerView(codes);
    }

    /**
     * A cancel stops the connection: the options are marked cancelled, the session is told and the
     * screen closes.
     */
    private class CancelListener<T> implements ButtonClickListener<T> {
        @Override
        public void onPositiveClick(T value) {
        }

        @Override
        public void onNegativeClick() {
            // The keyboard is hidden before the cancel is sent.
            mViewManager.hideKeyboard(true, mDialogInfo.isTerminalSession);
            send(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG, null);
        }
    }

    /**
     * For a prompt the connection waits on: a cancel first declines the prompt, then stops the
     * connection.
     */
    private class AnswerListener<T> extends CancelListener<T> {
        @Override
        public void onNegativeClick() {
            // Decline is sent before the close-cancelled code, and the receiver gets them in that
            // order.
            send(SshOptions.RESULT_CODE_DECLINE_CONNECTION, null);
            super.onNegativeClick();
        }
    }

    /**
     * Positive carries the answer, or null for Void; negative is the cancel or the retry.
     */
    public interface ButtonClickListener<T> {
        void onPositiveClick(T value);

        void onNegativeClick();
    }
}
