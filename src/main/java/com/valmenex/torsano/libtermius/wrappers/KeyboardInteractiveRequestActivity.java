package com.valmenex.torsano.libtermius.wrappers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;

import java.util.ArrayList;

/**
 * The screen on which a connection asks the user for credentials and answers, for the request
 * the session service's LibTorsanoInfoActivityController holds. The view manager draws each
 * request; the answers go back to the connection's SshOptions through its info receiver.
 */
public class KeyboardInteractiveRequestActivity extends AppCompatActivity {
    public static volatile boolean sIsOpened;

    private static final int REQUEST_CODE_CONFIRM_PROTECTION = 100;

    private KeyboardInteractiveRequestViewManager mViewManager;
    private ConnectionDialogInfo mDialogInfo;
    private ArrayList<YubiKeyCode> mYubiKeyCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsOpened = true;
        LibTorsanoInfoActivityController controller = controller();
        if (controller != null) {
            controller.attach(this);
        }
        mViewManager = new KeyboardInteractiveRequestViewManager(this, getLayoutInflater());
        showRequest(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showRequest(intent);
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
        LibTorsanoInfoActivityController controller = controller();
        if (controller != null) {
            controller.detach(this);
        }
        mViewManager.closeDialog();
        sIsOpened = false;
        super.onDestroy();
    }

    private static LibTorsanoInfoActivityController controller() {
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
        if (request == null || request.getOptions() == null) {
            finish();
            return;
        }
        if ("action_simply_bring_to_front".equals(intent.getAction()) && mDialogInfo != null) {
            return;
        }
        mDialogInfo = ConnectionDialogInfo.from(request);
        mViewManager.setDialogInfo(mDialogInfo);

        switch (request.getAction()) {
            case "action_prompt_password":
                mViewManager.showPromptPassword(new AnswerListener<String>() {
                    @Override
                    public void onPositiveClick(String password) {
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
                mViewManager.showPromptYesNo(new AnswerListener<Void>() {
                    @Override
                    public void onPositiveClick(Void value) {
                        send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
                        showProgress();
                    }
                });
                break;
            case "action_prompt_passphrase":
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
                send(SshOptions.RESULT_CODE_CLOSE_DIALOG, null);
                break;
            default:
                break;
        }
    }

    private void showProgress() {
        mViewManager.showProgress(new CancelListener<Void>());
    }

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

    /**
     * Codes read from a YubiKey: kept for later prompts and offered for the one shown.
     */
    public void onYubiKeyCodes(ArrayList<YubiKeyCode> codes) {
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
            send(SshOptions.RESULT_CODE_DECLINE_CONNECTION, null);
            super.onNegativeClick();
        }
    }

    public interface ButtonClickListener<T> {
        void onPositiveClick(T value);

        void onNegativeClick();
    }
}
