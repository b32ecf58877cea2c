/*
 * Runs the connection-flow dialog: one non-cancelable AlertDialog whose view holds a ViewFlipper
 * with one child layout per step, such as progress, connection type, username, password,
 * passphrase, keyboard-interactive code, yes/no message, logs and the connected screen. The host
 * activity first calls setDialogInfo, then a public show method. That method flips to the step's
 * layout, fills the host line, shows the dialog, and wires the two buttons to a
 * ButtonClickListener that receives the entered value or a cancel. Shared state links the steps:
 * the connection info, the button fields assigned in showDialog, the last focused edit text used
 * to hide the keyboard, and the YubiKey flags set by the keyboard-interactive prompt. As a
 * lifecycle observer it adds a global layout listener on resume and removes it on pause.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.changepassword.PasswordLockUtils;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.ui.IdentityListAdapter;
import com.server.auditor.ssh.client.ui.KeyboardUtils;
import com.server.auditor.ssh.client.ui.HostFormLayout;
import com.server.auditor.ssh.client.ui.ConnectionCredentials;
import com.server.auditor.ssh.client.yubikey.YubiKeyCodesAdapter;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;
import com.server.auditor.ssh.client.yubikey.OnYubiKeyCodeClickListener;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import java.util.ArrayList;

/**
 * Registered in its constructor as an observer of the activity's lifecycle, so pause and resume
 * follow the activity without further calls.
 */
public class KeyboardInteractiveRequestViewManager implements LifecycleObserver {

    /**
     * Host activity; it supplies strings, the context for colors and keyboard helpers, and it is
     * finished when the dialog is cancelled or the connection info is missing.
     */
    private AppCompatActivity mAppCompatActivity;
    /**
     * Every step reuses this one dialog. It is built in initDialog and shown again by showDialog
     * whenever a step needs it.
     */
    private AlertDialog mDialog;
    /**
     * Steps switch by passing indexOfChild of a looked-up layout to setDisplayedChild. Several
     * checks compare getDisplayedChild with such an index to learn which step is on screen.
     */
    private ViewFlipper mRequestTypeViewFlipper;
    private TextView mStateTitle;
    private ProgressBar mConnectionProgressBar;
    private View mRootView;
    /**
     * Set by setDialogInfo and read by almost every show method, so it must be set before any of
     * them runs.
     */
    private ConnectionDialogInfo mConnectionDialogInfo;
    /**
     * Grows only through updateConnectionLogs, one newline-prefixed entry at a time, and is shown
     * in full by showConnectionLogs.
     */
    private String mConnectionLogs = "";
    /**
     * Accent button that showDialog adds to the dialog's button bar. It stays null until the first
     * showDialog, so prepareButtons and showConnected rely on an earlier show.
     */
    private Button mPositiveButton;
    /**
     * The dialog's own negative button. showDialog fetches it again after each show, and the
     * dialog's own positive button is hidden there.
     */
    private Button mNegativeButton;
    /**
     * Shown or hidden by the global layout listener that resume installs.
     */
    private View mInvisibleView;
    /**
     * Non-null only between resume and pause. resume tests for null so that at most one listener
     * is attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardStateListener = null;
    private RecyclerView mIdentityRecyclerView;
    private IdentityListAdapter mIdentityAdapter;
    /**
     * Set by initEditTextForPassword and initEditTextForUserName. hideKeyboard passes it to
     * KeyboardUtils.
     */
    private View mLastEditFocused;
    /**
     * Layout whose lock toggle started a PIN or pattern check. showRealLetters unmasks its field,
     * and stayPointsInsteadLetters forgets it.
     */
    private View mLayoutWithToggleLockButton;
    /**
     * Kept from showKeyboardInteractive so that applyCodeFromYubiKey can submit a picked code
     * through the same callback.
     */
    private KeyboardInteractiveRequestActivity.ButtonClickListener<String> mKeyboardInteractiveListener;
    /**
     * The same authPromptEditText as the password field, because the keyboard-interactive step
     * reuses password_layout.
     */
    private MaterialEditText mVerificationEditText;
    private LinearLayout mYubiKeyLayout;
    private RecyclerView mVerificationKeysFromYubiKey;
    /**
     * True once a keyboard-interactive message marks the prompt as one that can take a YubiKey
     * code. It is never reset to false in this class.
     */
    private boolean mIsReadyForYubiKey = false;
    /**
     * Distinguishes a message merely mentioning YubiKey (true) from the exact verification-code
     * prompt (false). showYubiKeysRecyclerView lists codes only when this is false.
     */
    private boolean mIsPAMAuth = false;


    /**
     * Inflates with a null parent because the view is handed to the dialog through setView in
     * initDialog.
     */
    public KeyboardInteractiveRequestViewManager(AppCompatActivity activity, LayoutInflater inflater) {
        mAppCompatActivity = activity;
        mRootView = inflater.inflate(R.layout.connection_flow_dialog, null);

        mAppCompatActivity.getLifecycle().addObserver(this);

        // initDialog passes mRootView to setView, so it has to run after the inflate above.
        initDialog();

        // The progress bar must be looked up before getAccentColorByCurrentTheme is called, since
        // that method takes its context from this bar.
        mConnectionProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
        int color = getAccentColorByCurrentTheme();
        // Lollipop and newer tint the bar through tint lists. Older versions apply a SRC_IN color
        // filter to both drawables instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mConnectionProgressBar.setProgressTintList(ColorStateList.valueOf(color));
            mConnectionProgressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        } else {
            mConnectionProgressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mConnectionProgressBar.getIndeterminateDrawable().setColorFilter(color,
                    PorterDuff.Mode.SRC_IN);
        }
        mRequestTypeViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.flipper);
        mStateTitle = (TextView) mRootView.findViewById(R.id.state);
        mInvisibleView = mRootView.findViewById(R.id.invisible_view);
    }

    /**
     * Stops the indeterminate animation. showProgress turns it back on for the next connecting
     * phase.
     */
    private void dismissProgress() {
        mConnectionProgressBar.setIndeterminate(false);
    }

    /**
     * Builds the "user at host" line from the chained host when one is set, otherwise from the
     * main connection and its SSH user.
     */
    private void fillHostName(TextView hostName) {
        String host;
        String username;
        if (mConnectionDialogInfo.chainingHost != null) {
            host = mConnectionDialogInfo.chainingHost.getHost();
            username = mConnectionDialogInfo.chainingHost.getUsername();
        } else {
            host = mConnectionDialogInfo.connection.getHost();
            username = mConnectionDialogInfo.connection.getSafeSshProperties().getUser();
        }
        // An empty or null user shows as the literal placeholder "[user]", so for host h the text
        // is host_format filled with "[user]" and h.
        String name = TextUtils.isEmpty(username) ? "[user]" : username;
        String text = String.format(mAppCompatActivity.getString(R.string.host_format), name, host);
        hostName.setText(text);
    }

    /**
     * Theme id 0 maps to R.color.accent, and any other id maps to R.color.alt_accent. The color is
     * resolved against the progress bar's context.
     */
    private int getAccentColorByCurrentTheme() {
        int accentColor = R.color.accent;
        if (AppSettings.getInstance().getThemeId() != 0) {
            accentColor = R.color.alt_accent;
        }
        return ContextCompat.getColor(mConnectionProgressBar.getContext(), accentColor);
    }

    /**
     * The builder's negative button has a null listener. prepareButtons later sets its own click
     * listener on the button view, replacing the dialog's handler, so a tap no longer dismisses
     * the dialog by itself.
     */
    private void initDialog() {
        mDialog = new AlertDialog.Builder(mAppCompatActivity)
                .setNegativeButton(R.string.no, null).create();
        mDialog.setView(mRootView);
        // The dialog starts out immune to back presses and outside taps. Only promptConnectionType
        // opens it up, and dismissCancelListener closes it again.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sets up the auth field of a password-style layout as a masked password input with no clear
     * button. It also makes that field the one hideKeyboard acts on.
     */
    private MaterialEditText initEditTextForPassword(View layout) {
        MaterialEditText passwordEditText = (MaterialEditText) layout
                .findViewById(R.id.authPromptEditText);
        passwordEditText.setOnEditorActionListener(mOnEditorActionListener);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Layouts are reused from prompt to prompt, so text typed for an earlier request is
        // cleared here.
        passwordEditText.setText("");
        passwordEditText.setShowClearButton(false);
        passwordEditText.setPrimaryColor(getAccentColorByCurrentTheme());
        mLastEditFocused = passwordEditText;
        return passwordEditText;
    }

    /**
     * Sets up the username layout's field. The watcher added below swaps between the
     * saved-identity list and the save checkbox as the user types.
     */
    private MaterialEditText initEditTextForUserName(View layout) {

        MaterialEditText usernameEditText = (MaterialEditText) layout
                .findViewById(R.id.authPromptEditText);
        usernameEditText.setOnEditorActionListener(mOnEditorActionListener);
        usernameEditText.setShowClearButton(true);
        usernameEditText.setPrimaryColor(getAccentColorByCurrentTheme());

        final LinearLayout checkboxLayout = (LinearLayout) layout
                .findViewById(R.id.checkbox_layout);

        // Only the no-suggestions flag is set, without an input class.
        usernameEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i2 is the number of characters just inserted. The swap to the checkbox happens
                // only when exactly one character arrives, as in normal typing, and not on a
                // multi-character paste.
                if (i2 == 1) {
                    mIdentityRecyclerView.setVisibility(View.GONE);
                    checkboxLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the field is cleared, the checkbox is hidden and the identity list comes
                // back.
                if (TextUtils.isEmpty(editable)) {
                    checkboxLayout.setVisibility(View.GONE);
                    mIdentityRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        mLastEditFocused = usernameEditText;
        return usernameEditText;
    }

    /**
     * Fills the identity list. A tap focuses the list, calls refreshSelection when something is
     * already selected, toggles the tapped row, then redraws every row.
     */
    private void initIdentityListView(View layout) {
        mIdentityRecyclerView = (RecyclerView) layout.findViewById(R.id.identity_list_view);
        mIdentityAdapter = new IdentityListAdapter(mAppCompatActivity,
                new IdentityListAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        mIdentityRecyclerView.requestFocus();
                        if (mIdentityAdapter.getSelectedItemCount() > 0) {
                            mIdentityAdapter.refreshSelection();
                        }
                        mIdentityAdapter.toggleSelection(position);
                        mIdentityAdapter.notifyDataSetChanged();

                    }
                });
        mIdentityRecyclerView.setAdapter(mIdentityAdapter);
        mIdentityRecyclerView.setLayoutManager(new LinearLayoutManager(mAppCompatActivity,
                LinearLayoutManager.VERTICAL, false));
    }

    /**
     * The layout's built-in visibility toggle is switched off because masking is handled by the
     * separate lock ToggleButton.
     */
    private TextInputLayout initTextInputLayoutForPassword(View layout) {
        TextInputLayout passwordInputLayout = (TextInputLayout) layout
                .findViewById(R.id.authPromptEditTextLayout);
        passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
        return passwordInputLayout;
    }

    /**
     * Same lookup as initToggleButtonForPassword; the result can be null, which is why
     * promptPassphrase checks it.
     */
    private ToggleButton initToggleButtonForPassphrase(View layout) {
        return (ToggleButton) layout.findViewById(R.id.pass_lock_button);
    }

    /**
     * Used both by promptPassword and by showRealLetters to find the lock toggle in whichever
     * layout is stored.
     */
    private ToggleButton initToggleButtonForPassword(View layout) {
        return (ToggleButton) layout.findViewById(R.id.pass_lock_button);
    }

    /**
     * The username step has no lock toggle, so the button is hidden. The returned value is not
     * used by promptUsername.
     */
    private ToggleButton initToggleButtonForUsername(View layout) {
        ToggleButton toggleButton = (ToggleButton) layout.findViewById(R.id.pass_lock_button);
        toggleButton.setVisibility(View.GONE);
        return toggleButton;
    }

    /**
     * Returns whether credentials should be stored, and tints the checkbox with the accent color
     * as a side effect. A hidden checkbox layout always gives false, even if the box is still
     * checked from an earlier prompt.
     */
    private boolean isNeedSave(View v) {
        boolean isNeedSave = false;
        LinearLayout checkboxLayout = (LinearLayout) v
                .findViewById(R.id.checkbox_layout);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) v
                .findViewById(R.id.checkbox);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(ColorStateList
                    .valueOf(getAccentColorByCurrentTheme()));
        } else {
            checkBox.setSupportButtonTintList(ColorStateList
                    .valueOf(getAccentColorByCurrentTheme()));
        }

        // Only a visible checkbox layout counts. For example, a username typed after picking
        // nothing keeps the layout visible, so the checkbox state is read.
        if (checkboxLayout.getVisibility() == View.VISIBLE) {
            isNeedSave = checkBox.isChecked();
        }
        return isNeedSave;
    }

    /**
     * A null title hides the button. Otherwise the button is shown and given the string resource
     * id as its text. Any type other than BUTTON_POSITIVE addresses the negative button.
     */
    private void prepareButton(int buttonType, Integer title) {
        if (title == null) {
            if (buttonType == DialogInterface.BUTTON_POSITIVE) {
                mPositiveButton.setVisibility(View.GONE);
            } else {
                mNegativeButton.setVisibility(View.GONE);
            }
        } else {
            if (buttonType == DialogInterface.BUTTON_POSITIVE) {
                mPositiveButton.setVisibility(View.VISIBLE);
                mPositiveButton.setText(title);
            } else {
                mNegativeButton.setVisibility(View.VISIBLE);
                mNegativeButton.setText(title);
            }
        }
    }

    /**
     * Needs mPositiveButton and mNegativeButton from showDialog, so every caller shows the dialog
     * first. Null listeners leave the buttons with no click action.
     */
    private void prepareButtons(Integer verifyTitle, Integer cancelTitle,
                                View.OnClickListener verifyListener,
                                View.OnClickListener cancelListener) {
        prepareButton(DialogInterface.BUTTON_POSITIVE, verifyTitle);
        prepareButton(DialogInterface.BUTTON_NEGATIVE, cancelTitle);
        mPositiveButton.setOnClickListener(verifyListener);
        mNegativeButton.setOnClickListener(cancelListener);
        // A retry title hides the negative button even after prepareButton made it visible, so the
        // error view shows only OK. The boxed title is compared by value with the resource id.
        if (cancelTitle != null && cancelTitle.equals(R.string.retry_dialog_button_text)) {
            mNegativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns password_layout into the keyboard-interactive form, sets the YubiKey flags from the
     * server message, and returns the layout for promptPassword to display. It also casts the
     * activity to KeyboardInteractiveRequestActivity to call tryGetCodesAgain, so the manager must
     * be built with that activity type.
     */
    private View preparePromptKeyboardInteractive(String message) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.keyboard_interactive_request));
        View layout = mRootView.findViewById(R.id.password_layout);
        HostFormLayout hostFormLayout = new HostFormLayout(layout);
        hostFormLayout.setHostnameVisible(true);
        hostFormLayout.setKeyboardInteractiveVisible(true);
        hostFormLayout.setEditLayoutVisible(true);

        View newLayout = hostFormLayout.getRoot();

        mVerificationEditText = (MaterialEditText) newLayout.findViewById(R.id
                .authPromptEditText);
        mVerificationKeysFromYubiKey = (RecyclerView) newLayout.findViewById(R.id
                .yubikey_codes_recycler_view);
        mYubiKeyLayout = (LinearLayout)newLayout.findViewById(R.id.yubikey_layout);
        TextView keyboardInteractiveMessage = (TextView) newLayout
                .findViewById(
                R.id.keyboard_interactive_message);
        // Only an exact match of "Verification code: " counts; it shows the local NFC hint instead
        // of the server text and marks the prompt as a non-PAM YubiKey prompt.
        if (message.equals("Verification code: ")) {
            mIsReadyForYubiKey = true;
            mIsPAMAuth = false;
            keyboardInteractiveMessage.setText(R.string.nfc_verification_message);
        } else if(message.contains("YubiKey")) {
            mIsReadyForYubiKey = true;
            mIsPAMAuth = true;
            keyboardInteractiveMessage.setText(message);
        } else {
            // Other messages leave both flags as earlier prompts left them.
            keyboardInteractiveMessage.setText(message);
        }
        ((KeyboardInteractiveRequestActivity)mAppCompatActivity).tryGetCodesAgain();


        TextView hostname = (TextView) newLayout
                .findViewById(R.id.hostname_text_view);
        fillHostName(hostname);
        return newLayout;
    }

    /**
     * Configures the passphrase layout in place with hostname, key label, edit field and the
     * save-passphrase checkbox. Unlike the password variant it returns nothing.
     */
    private void preparePromptPassphraseView(View layout) {
        HostFormLayout hostFormLayout = new HostFormLayout(layout);
        hostFormLayout.setHostnameVisible(true);
        hostFormLayout.setKeyLayoutVisible(true);
        hostFormLayout.setEditLayoutVisible(true);
        hostFormLayout.setCheckboxVisible(true);

        View newLayout = hostFormLayout.getRoot();

        TextView hostName = (TextView) newLayout.findViewById(R.id.hostname_text_view);
        TextView keyName = (TextView) newLayout.findViewById(R.id.keyTextView);
        CheckBox checkbox = (CheckBox) newLayout.findViewById(R.id.checkbox);

        fillHostName(hostName);

        // The key label is filled only for a chained host; otherwise the key text view keeps
        // whatever it held before.
        if (mConnectionDialogInfo.chainingHost != null) {
            keyName.setText(mConnectionDialogInfo.chainingHost.getSshKeyLabel());
        }
        checkbox.setHint(mAppCompatActivity.getString(R.string.save_passphrase));
    }

    /**
     * Prepares password_layout for a plain password request and returns it for promptPassword.
     */
    private View preparePromptPasswordView() {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_password));
        View layout = mRootView.findViewById(R.id.password_layout);
        HostFormLayout hostFormLayout = new HostFormLayout(layout);
        hostFormLayout.setHostnameVisible(true);
        hostFormLayout.setEditLayoutVisible(true);

        // Saving is offered only for a stored host: a null or non-positive id, such as 0 for an
        // ad-hoc connection, hides the checkbox, while an id of 5 shows it.
        boolean needToHideSavingCheckbox = mConnectionDialogInfo.connection.getHostId() == null
                || mConnectionDialogInfo.connection.getHostId() <= 0;
        hostFormLayout.setCheckboxVisible(!needToHideSavingCheckbox);

        View newLayout = hostFormLayout.getRoot();

        TextView hostName = (TextView) newLayout.findViewById(R.id.hostname_text_view);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) newLayout.findViewById(R.id.checkbox);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(ColorStateList
                    .valueOf(getAccentColorByCurrentTheme()));
        } else {
            checkBox.setSupportButtonTintList(ColorStateList
                    .valueOf(getAccentColorByCurrentTheme()));
        }

        fillHostName(hostName);

        checkBox.setHint(mAppCompatActivity.getString(R.string.save_password));
        return newLayout;
    }

    /**
     * Configures the username layout with hostname, edit field and identity list, and shows the
     * save checkbox only for a stored host.
     */
    private void preparePromptUsernameView(View layout) {
        HostFormLayout hostFormLayout = new HostFormLayout(layout);
        hostFormLayout.setHostnameVisible(true);
        hostFormLayout.setEditLayoutVisible(true);
        hostFormLayout.setIdentityListVisible(true);

        View newLayout = hostFormLayout.getRoot();

        TextView hostName = (TextView) newLayout.findViewById(R.id.hostname_text_view);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) newLayout.findViewById(R.id.checkbox);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(ColorStateList
                    .valueOf(getAccentColorByCurrentTheme()));
        } else {
            checkBox.setSupportButtonTintList(ColorStateList
                    .valueOf(getAccentColorByCurrentTheme()));
        }

        fillHostName(hostName);

        // Same stored-host rule as for passwords, but here the checkbox view itself is hidden
        // rather than going through HostFormLayout.
        if (mConnectionDialogInfo.connection.getHostId() == null
                || mConnectionDialogInfo.connection.getHostId() <= 0) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setHint(mAppCompatActivity.getString(R.string.save_username));
        }
    }

    /**
     * Shows the SSH, Telnet and Mosh choices. Each choice panel gets the same click listener, and
     * both dialog buttons are hidden.
     */
    private void promptConnectionType(View.OnClickListener clickListener) {
        // Allowing outside-touch cancel also makes the dialog cancelable, so this step can be left
        // by a tap outside or by back.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel, the keyboard is hidden, the dialog and activity close with no
                // transition animation, and result code 9 is sent to the caller's ResultReceiver.
                hideKeyboard(true, mConnectionDialogInfo.isTerminalSession);
                closeDialog();
                mAppCompatActivity.finish();
                mAppCompatActivity.overridePendingTransition(0, 0);
                mConnectionDialogInfo.resultReceiver.send(9, null);
            }
        });

        mStateTitle.setText(mAppCompatActivity.getString(R.string.determining_connection_type));
        View connectionTypeLayout = mRootView.findViewById(R.id.connection_type_layout);
        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper
                .indexOfChild(connectionTypeLayout));

        ViewGroup sshLayout = (ViewGroup)connectionTypeLayout.findViewById(R.id.ssh_layout);
        ViewGroup telnetLayout = (ViewGroup) connectionTypeLayout.findViewById(R.id.telnet_layout);
        ViewGroup moshLayout = (ViewGroup)connectionTypeLayout.findViewById(R.id.mosh_layout);

        int color = getAccentColorByCurrentTheme();

        sshLayout.setBackgroundColor(color);
        telnetLayout.setBackgroundColor(color);
        moshLayout.setBackgroundColor(color);

        sshLayout.setOnClickListener(clickListener);
        telnetLayout.setOnClickListener(clickListener);
        moshLayout.setOnClickListener(clickListener);

        // The dialog must be shown before prepareButtons, which uses the button fields assigned by
        // showDialog.
        showDialog(null);

        prepareButtons(null, null, null, null);
    }

    /**
     * Shows the passphrase step. OK sends a non-empty passphrase to the listener and may store it,
     * and Cancel reports onNegativeClick.
     */
    private void promptPassphrase(final KeyboardInteractiveRequestActivity
                                     .ButtonClickListener<String> buttonClickListener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_passphrase));
        final View layout = mRootView.findViewById(R.id.passphrase_layout);
        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));
        // This also makes the passphrase field the target of hideKeyboard.
        final MaterialEditText editText = initEditTextForPassword(layout);
        final TextInputLayout passwordInputLayout = initTextInputLayoutForPassword(layout);
        final ToggleButton unlockButton = initToggleButtonForPassphrase(layout);

        if (unlockButton != null) {
            setOnClickListenerForUnlockButton(unlockButton, layout, editText);
        }

        editText.setEnabled(true);

        // Runs after the field setup and before the hint is set. It uses the same layout that was
        // flipped to.
        preparePromptPassphraseView(layout);

        editText.setHint(mAppCompatActivity.getString(R.string.pass_phrase));
        editText.setFloatingLabelText(mAppCompatActivity.getString(R.string.pass_phrase));
        editText.setPrimaryColor(getAccentColorByCurrentTheme());

        showDialog(editText);

        View.OnClickListener verifyListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String passphrase = editText.getText().toString();
                // An empty passphrase keeps the step open with a required-field error. A non-empty
                // one locks the field so it cannot change while the connection continues.
                if (!TextUtils.isEmpty(passphrase)) {
                    editText.setEnabled(false);
                    passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                    buttonClickListener.onPositiveClick(passphrase);
                    // The passphrase is stored only when the checkbox is visible and checked, and
                    // only after the listener has been called.
                    if (isNeedSave(layout)) {
                        ConnectionCredentials.updatePassphrase(mConnectionDialogInfo.connection, passphrase);
                    }
                } else {
                    editText.setError(mAppCompatActivity.getString(R.string.required_field));
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onNegativeClick();
            }
        };

        prepareButtons(R.string.ok, R.string.cancel, verifyListener, cancelListener);
    }

    /**
     * Shared by the password and keyboard-interactive steps. The caller passes the already
     * prepared layout, and this method wires the field, lock toggle and buttons.
     */
    private void promptPassword(View passwordView, final KeyboardInteractiveRequestActivity
            .ButtonClickListener<String> buttonClickListener) {
        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(passwordView));
        final MaterialEditText editText = initEditTextForPassword(passwordView);
        final TextInputLayout passwordInputLayout = initTextInputLayoutForPassword(passwordView);
        final ToggleButton unlockButton = initToggleButtonForPassword(passwordView);

        if (unlockButton != null) {
            setOnClickListenerForUnlockButton(unlockButton, passwordView, editText);
        }

        editText.setEnabled(true);
        editText.setHint(mAppCompatActivity.getString(R.string.prompt_password));
        editText.setFloatingLabelText(mAppCompatActivity.getString(R.string.prompt_password));
        editText.setPrimaryColor(getAccentColorByCurrentTheme());

        showDialog(editText);

        View.OnClickListener verifyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editText.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    editText.setEnabled(false);
                    passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                    buttonClickListener.onPositiveClick(password);
                    // When the box is checked, the password is saved against the connection
                    // together with the session id.
                    if (isNeedSave(passwordView)) {
                        ConnectionCredentials.updateSessionPassword(
                                mConnectionDialogInfo.connection,
                                mConnectionDialogInfo.sessionId,
                                password);
                    }
                } else {
                    editText.setError(mAppCompatActivity.getString(R.string.required_field));
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onNegativeClick();
            }
        };

        prepareButtons(R.string.ok, R.string.cancel, verifyListener, cancelListener);
    }

    /**
     * Shows a plain message with Connect and Cancel. Connect passes null to the listener because
     * there is no value to send.
     */
    private void promptRequestFingerprint(String message,
                                          final KeyboardInteractiveRequestActivity
                                                  .ButtonClickListener buttonClickListener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_fingerprint));
        View messageLayout = mRootView.findViewById(R.id.messageLayout);
        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper
                .indexOfChild(messageLayout));
        TextView messageTextView = (TextView) messageLayout.findViewById(R.id.message);
        // Each newline is doubled to space out lines, so "a\nb" is shown as "a\n\nb".
        messageTextView.setText(message.replaceAll("\n", "\n\n"));

        showDialog(null);

        prepareButtons(R.string.connect, R.string.cancel, v -> buttonClickListener.onPositiveClick(null), v -> buttonClickListener.onNegativeClick());
    }


    /**
     * Shows the username step. The listener gets either a saved Identity picked from the list or a
     * new Identity built from the typed name.
     */
    private void promptUsername(final KeyboardInteractiveRequestActivity
                                       .ButtonClickListener<Parcelable> buttonClickListener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_username));
        final View layout = mRootView.findViewById(R.id.username_layout);

        // Hides this layout's lock toggle before the layout is displayed.
        initToggleButtonForUsername(layout);

        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));
        preparePromptUsernameView(layout);

        final MaterialEditText editText = initEditTextForUserName(layout);

        editText.setEnabled(true);
        editText.setHint(mAppCompatActivity.getString(R.string.username));
        editText.setFloatingLabelText(mAppCompatActivity.getString(R.string.username));

        initIdentityListView(layout);

        editText.setPrimaryColor(getAccentColorByCurrentTheme());

        showDialog(editText);

        View.OnClickListener verifyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Identity identity;
                // A picked identity wins only while the list is visible. Typing hides the list, so
                // a typed name takes precedence once the user has started typing.
                if (mIdentityRecyclerView.getVisibility() == View.VISIBLE
                        && mIdentityAdapter.getSelectedItemCount() != 0) {
                    editText.setEnabled(false);
                    editText.setShowClearButton(false);
                    // The first selected position is used; the identity is read from the adapter
                    // at that position.
                    identity = mIdentityAdapter.getIdentity((int) mIdentityAdapter.getSelectedItems().get(0));
                    buttonClickListener.onPositiveClick(identity);
                } else {
                    String username = editText.getText().toString();
                    if (!TextUtils.isEmpty(username)) {
                        editText.setEnabled(false);
                        editText.setShowClearButton(false);
                        // A typed name becomes an Identity with only the username set and the
                        // other fields null or false.
                        identity = new Identity(username, null, null, false);
                        // Here the username is saved before the listener is called, the reverse of
                        // the password and passphrase order.
                        if (isNeedSave(layout)) {
                            ConnectionCredentials.updateUsername(
                                    mConnectionDialogInfo.connection,
                                    username);
                        }
                        buttonClickListener.onPositiveClick(identity);
                    } else {
                        editText
                                .setError(mAppCompatActivity.getString(R.string.required_field));
                    }
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onNegativeClick();
            }
        };

        prepareButtons(R.string.ok, R.string.cancel, verifyListener, cancelListener);
    }

    /**
     * Wires the lock toggle that masks or reveals a secret field. Revealing needs a PIN or pattern
     * check first whenever an app lock is enabled.
     */
    private void setOnClickListenerForUnlockButton(final ToggleButton button, final View layout,
                                                   final EditText editText) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton toggleButton = (ToggleButton) v;
                // Checked means the user asked to reveal the text.
                if (toggleButton.isChecked()) {
                    if (PasswordLockUtils.isAnyLockEnabled(mAppCompatActivity)) {
                        mLayoutWithToggleLockButton = layout;
                        KeyboardUtils.hideSoftKeyboard(mAppCompatActivity, editText);
                        Intent intent = new Intent(mAppCompatActivity, PinScreenActivity.class);
                        intent.setAction("pin_screen_action_confirm");
                        // The pattern screen replaces the PIN screen when pattern lock is on, and
                        // it receives the current theme id.
                        if (PasswordLockUtils.isLockPatternEnabled(mAppCompatActivity)) {
                            intent = new Intent(mAppCompatActivity, LockPatternActivity.class);
                            intent.putExtra("theme_id", AppSettings.getInstance().getThemeId());
                            intent.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
                        }
                        // The toggle is set back to unchecked so the text stays masked until
                        // showRealLetters runs.
                        toggleButton.setChecked(false);
                        // The lock screen is started for a result with request code 100, so the
                        // outcome arrives in the activity's onActivityResult.
                        mAppCompatActivity.startActivityForResult(intent,
                                100);
                    } else {
                        // With no app lock, the text is revealed at once by removing the
                        // transformation method.
                        button.setBackgroundResource(R.drawable.btn_pass_unlock);
                        editText
                                .setTransformationMethod(null);
                    }
                } else {
                    // Unchecking always masks again with a new PasswordTransformationMethod.
                    button.setBackgroundResource(R.drawable.btn_pass_lock);
                    editText
                            .setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    /**
     * Shows the dialog, hides its own positive button, and assigns mNegativeButton and
     * mPositiveButton. Passing an edit text also opens the keyboard and focuses it.
     */
    private void showDialog(final EditText editText) {
        mDialog.show();
        // Adjust-resize lets the dialog shrink above the soft keyboard so the buttons stay
        // reachable.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

        // The button is fetched again after each show and recolored with the theme accent.
        mNegativeButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        mNegativeButton.setTextColor(getAccentColorByCurrentTheme());

        ViewGroup dialogButtonLayout = (ViewGroup) mNegativeButton.getParent();

        // The accent-styled positive button is added to the dialog's button bar only once
        Button positiveButton = (Button) dialogButtonLayout.
                findViewById("custom_positive_button".hashCode());

        // A null lookup means this is the first show, so the button is created with the
        // buttonAccent style and the accent tint or background color.
        if (positiveButton == null) {
            positiveButton = new AppCompatButton(
                    new ContextThemeWrapper(mAppCompatActivity, R.style.buttonAccent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                positiveButton.setBackgroundTintList(
                        ColorStateList.valueOf(getAccentColorByCurrentTheme()));
            } else {
                positiveButton.setBackgroundColor(getAccentColorByCurrentTheme());
            }
            // The id is the hash of a fixed string, so the lookup above finds the button on every
            // later show.
            positiveButton.setId("custom_positive_button".hashCode());
            dialogButtonLayout.addView(positiveButton);
        }

        mPositiveButton = positiveButton;

        if (editText != null) {
            KeyboardUtils.showSoftKeyboard(mAppCompatActivity);
            // The focus and window-state accessibility events are posted so they run after the
            // dialog has laid out.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
            });
            editText.requestFocus();
        }
    }

    /**
     * Flips to the log layout, sets the given text, and scrolls to the bottom once the text view
     * has laid out.
     */
    private void showLogs(String logs) {
        final View layout = mRootView.findViewById(R.id.log_layout);
        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));
        final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.log_scroll_view);
        TextView textView = (TextView) layout.findViewById(R.id.log_text_view);
        textView.setText(logs);
        // Scrolling is posted because the new text must be measured before fullScroll can reach
        // the end.
        textView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        showDialog(null);
    }

    /**
     * Sets the header icon and title from the connection. The title is the alias when non-empty,
     * otherwise the host.
     */
    private void updateTitle() {
        // Only a Host has an OS icon. The inactive variant is used until showConnected swaps in
        // the normal one.
        if (mConnectionDialogInfo.connection instanceof Host) {
            ImageView imageView = (ImageView) mRootView.findViewById(R.id.host_icon);
            Drawable osImage = OsIconProvider
                    .getLoader(mConnectionDialogInfo.connection.getOsModelType())
                    .loadInactive(mAppCompatActivity);
            imageView.setImageDrawable(osImage);
        }

        // A null connection is logged to Crashlytics with the whole info object, and the activity
        // is finished instead of showing the dialog.
        if (mConnectionDialogInfo.connection != null) {
            String host = mConnectionDialogInfo.connection.getHost();
            String alias = mConnectionDialogInfo.connection.getAlias();
            String title = !TextUtils.isEmpty(alias) ? alias : host;

            TextView hostAndName = (TextView) mRootView.findViewById(R.id.alias);
            hostAndName.setText(title);
        } else {
            Crashlytics.logException(new NullPointerException("DialogInfo = " + mConnectionDialogInfo));
            mAppCompatActivity.finish();
        }
    }

    /**
     * Submits a YubiKey code as if typed: it fills the verification field, calls the
     * keyboard-interactive listener and hides the code list. Nothing happens before
     * showKeyboardInteractive has run.
     */
    public void applyCodeFromYubiKey(String code) {
        if (mVerificationEditText != null && mKeyboardInteractiveListener != null) {
            mVerificationEditText.setText(code);
            mKeyboardInteractiveListener.onPositiveClick(code);
            if (mYubiKeyLayout != null) {
                mYubiKeyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismisses without touching listeners, so the dialog can be shown again by a later step.
     */
    void closeDialog() {
        mDialog.dismiss();
    }

    /**
     * Undoes promptConnectionType's cancel behaviour: the dialog becomes non-cancelable again and
     * a no-op listener replaces the finish-and-report one.
     */
    public void dismissCancelListener() {
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //do nothing
            }
        });
    }

    /**
     * Acts on the last prepared edit field, which may belong to an earlier step if the current one
     * has no field.
     */
    public void hideKeyboard(boolean removeFocus, boolean hideNavigationStatusBar) {
        KeyboardUtils.toggleSoftKeyboard(mAppCompatActivity, mLastEditFocused,
                removeFocus, hideNavigationStatusBar);
    }

    /**
     * True only when the info asks for logs and the log layout is the child on screen.
     */
    public boolean isConnectionLogsShown() {
        final View layout = mRootView.findViewById(R.id.log_layout);
        return mConnectionDialogInfo.isShowLogs && (mRequestTypeViewFlipper.getDisplayedChild() ==
                mRequestTypeViewFlipper.indexOfChild(layout));
    }

    public boolean isPAMYubikey() {
        return mIsPAMAuth;
    }

    public boolean isReadyForYubiKey() {
        return mIsReadyForYubiKey;
    }

    /**
     * Removes the keyboard listener and clears the field so the next resume installs a fresh one.
     */
    @SuppressWarnings("deprecation")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause() {
        if (mRootView != null && mKeyboardStateListener != null) {
            // The listener-removal method was renamed in Jelly Bean. The older name is kept for
            // earlier releases, hence the deprecation suppression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStateListener);
            } else {
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardStateListener);
            }
            mKeyboardStateListener = null;
        }
    }

    /**
     * Installs one global layout listener that shows mInvisibleView while the passphrase or
     * username step is displayed and the height test holds, and hides it otherwise.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume() {
        if (mKeyboardStateListener == null && mRootView != null) {
            mKeyboardStateListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    mRootView.getWindowVisibleDisplayFrame(r);

                    int screenHeight = mRootView.getRootView().getHeight();
                    // Compares the bottom of the visible window frame with the root view's height.
                    // For a frame bottom of 1200 and a root height of 1920, keypadHeight is -720.
                    int keypadHeight = r.bottom - screenHeight;
                    View passphraseView = mRootView.findViewById(R.id.passphrase_layout);
                    View usernameView = mRootView.findViewById(R.id.username_layout);
                    // The view is shown only when the root height exceeds 15 percent of
                    // keypadHeight and the flipper shows one of the two layouts.
                    if (screenHeight > keypadHeight * 0.15
                            && (mRequestTypeViewFlipper.getDisplayedChild() == mRequestTypeViewFlipper.
                            indexOfChild(passphraseView)
                            || mRequestTypeViewFlipper.getDisplayedChild() ==
                            mRequestTypeViewFlipper.indexOfChild(usernameView))) {
                        mInvisibleView.setVisibility(View.VISIBLE);
                    } else {
                        mInvisibleView.setVisibility(View.GONE);
                    }
                }
            };

            mRootView.getViewTreeObserver().
                    addOnGlobalLayoutListener(mKeyboardStateListener);
        }
    }

    /**
     * Must run before any show method. It refreshes the header from the new info and stops the
     * progress animation.
     */
    void setDialogInfo(ConnectionDialogInfo connectionDialogInfo) {
        mConnectionDialogInfo = connectionDialogInfo;
        updateTitle();
        dismissProgress();
    }

    /**
     * Has no effect unless the dialog is on screen. It switches to the empty layout, sets the
     * connected title and hides both buttons, which exist because a shown dialog has been through
     * showDialog.
     */
    public void showConnected() {
        if (mDialog.isShowing()) {
            if (mConnectionDialogInfo.connection instanceof Host) {
                ImageView imageView = (ImageView) mRootView.findViewById(R.id.host_icon);
                // The icon is loaded with load rather than loadInactive, marking the host as
                // connected.
                Drawable osImage = OsIconProvider
                        .getLoader(mConnectionDialogInfo.connection.getOsModelType())
                        .load(mAppCompatActivity);
                imageView.setImageDrawable(osImage);
            }

            mStateTitle.setText(mAppCompatActivity.getString(R.string.connected));
            mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.
                    indexOfChild(mRootView.findViewById(R.id.empty_layout)));
            mPositiveButton.setVisibility(View.GONE);
            mNegativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows everything gathered by updateConnectionLogs so far, with only a Cancel button.
     */
    public void showConnectionLogs(final KeyboardInteractiveRequestActivity
                                           .ButtonClickListener clickListener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.connecting));
        showLogs(mConnectionLogs);
        prepareButtons(null, R.string.cancel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onNegativeClick();
            }
        });
    }

    public void showConnectionType(View.OnClickListener clickListener) {
        promptConnectionType(clickListener);
    }

    /**
     * Shows the error text from the connection info rather than the gathered logs. OK calls
     * onPositiveClick with null, and the retry title hides the negative button.
     */
    public void showErrorLogs(final KeyboardInteractiveRequestActivity
                                      .ButtonClickListener<Void> clickListener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.connection_failed));
        showLogs(mConnectionDialogInfo.message);
        prepareButtons(R.string.ok, R.string.retry_dialog_button_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onPositiveClick(null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onNegativeClick();
            }
        });
    }

    /**
     * Stores the listener for YubiKey use, then shows password_layout prepared for the server's
     * message.
     */
    public void showKeyboardInteractive(final KeyboardInteractiveRequestActivity
                                                .ButtonClickListener<String> clickListener) {
        mKeyboardInteractiveListener = clickListener;
        // The prepare call runs first, so the YubiKey flags are set before the prompt shows.
        promptPassword(preparePromptKeyboardInteractive(mConnectionDialogInfo.message),
                mKeyboardInteractiveListener);
    }

    /**
     * Restarts the indeterminate animation and offers only Cancel.
     */
    public void showProgress(final KeyboardInteractiveRequestActivity
                                     .ButtonClickListener clickListener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.connecting));
        mConnectionProgressBar.setIndeterminate(true);
        // a host chain's screen opens on the progress, before any prompt has shown the dialog
        showDialog(null);
        prepareButtons(null, R.string.cancel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onNegativeClick();
            }
        });
    }

    /**
     * Delegates to promptPassphrase.
     */
    public void showPromptPassphrase(final KeyboardInteractiveRequestActivity
                                             .ButtonClickListener<String> clickListener) {
        promptPassphrase(clickListener);
    }

    /**
     * Prepares password_layout as a plain password prompt and then wires it.
     */
    public void showPromptPassword(final KeyboardInteractiveRequestActivity
                                           .ButtonClickListener<String> clickListener) {
        promptPassword(preparePromptPasswordView(), clickListener);
    }

    /**
     * Delegates to promptUsername.
     */
    public void showPromptUsername(final KeyboardInteractiveRequestActivity
                                           .ButtonClickListener<Parcelable> clickListener) {
        promptUsername(clickListener);
    }

    /**
     * Shows the info's message with Connect and Cancel buttons.
     */
    public void showPromptYesNo(final KeyboardInteractiveRequestActivity
                                        .ButtonClickListener clickListener) {
        promptRequestFingerprint(mConnectionDialogInfo.message, clickListener);
    }

    /**
     * Finishes a reveal started by the lock toggle: it rechecks the toggle, swaps in the unlock
     * image, unmasks the field through its TextInputLayout and reopens the keyboard. It does
     * nothing when no layout is stored.
     */
    public void showRealLetters() {
        if (mLayoutWithToggleLockButton != null) {
            ToggleButton button = initToggleButtonForPassword(mLayoutWithToggleLockButton);
            button.setChecked(true);
            button.setBackgroundResource(R.drawable.btn_pass_unlock);
            initTextInputLayoutForPassword(mLayoutWithToggleLockButton)
                    .getEditText().setTransformationMethod(null);
            KeyboardUtils.showSoftKeyboard(
                    mAppCompatActivity);
        }
    }

    /**
     * Lists codes only after a non-PAM YubiKey prompt has found the code list. Tapping a code
     * submits it through applyCodeFromYubiKey.
     */
    public void showYubiKeysRecyclerView(ArrayList<YubiKeyCode> codes) {
        if (mVerificationKeysFromYubiKey != null && mIsReadyForYubiKey && !mIsPAMAuth) {
            final YubiKeyCodesAdapter adapter = new YubiKeyCodesAdapter(mAppCompatActivity, codes);
            adapter.setOnYubiKeyCodeClickListener(new OnYubiKeyCodeClickListener() {
                @Override
                public void onItemClick(YubiKeyCode code) {
                    applyCodeFromYubiKey(code.getCode());
                }
            });
            mVerificationKeysFromYubiKey.setLayoutManager(new LinearLayoutManager(mAppCompatActivity));
            mVerificationKeysFromYubiKey.setAdapter(adapter);
            mYubiKeyLayout.setVisibility(View.VISIBLE);
            // The keyboard is hidden so the code list is not covered.
            hideKeyboard(true, mConnectionDialogInfo.isTerminalSession);
        }
    }

    /**
     * Leaves the text masked, forgets the stored layout so a later showRealLetters does nothing,
     * and reopens the keyboard.
     */
    public void stayPointsInsteadLetters() {
        mLayoutWithToggleLockButton = null;
        KeyboardUtils.showSoftKeyboard(mAppCompatActivity);
    }

    /**
     * Always appends, with a newline before each entry, so the text starts with a newline: "" then
     * "a" gives "\na".
     */
    public void updateConnectionLogs(String logs) {
        mConnectionLogs += "\n" + logs;

        final View layout = mRootView.findViewById(R.id.log_layout);
        // The text view is refreshed only while the log layout is on screen. Otherwise the text
        // waits for showConnectionLogs.
        if (mRequestTypeViewFlipper.getDisplayedChild() == mRequestTypeViewFlipper
                .indexOfChild(layout)) {
            final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.log_scroll_view);
            TextView textView = (TextView) layout.findViewById(R.id.log_text_view);
            textView.setText(mConnectionLogs);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Shared by the password and username fields.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener =
            new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any editor action, such as the keyboard's done key, clicks the custom
                        // positive button and reports the action as handled.
                        mPositiveButton.performClick();

                    return true;
                }
            };
}
