/*
 * Owns one AlertDialog whose custom view holds a ViewFlipper with a message page and a prompt
 * page, plus a progress overlay. Each show method picks a page, sets title, hint and message,
 * shows the dialog, and then swaps the button click handlers for listeners that validate the
 * shared prompt field and call a PositiveCallback. The dialog, prompt and validator fields are
 * package-visible because those listener classes read them, and one flow is reused across the
 * steps of a single start.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

@SuppressWarnings("ConstantConditions")
class TwoFactorFlow {
    private Context context;
    private View dialogView;
    private ProgressBar progress;
    private ViewFlipper flipper;
    private TextView title;
    private TextWatcher watcher;
    /**
     * One instance serves every step, so the keyboard action presses whichever positive handler
     * the current step installed.
     */
    private TextView.OnEditorActionListener editorActionListener = new PromptEditorActionListener(this);

    /**
     * Built non-cancelable, so back presses and outside taps do not close it; the button handlers
     * call cancel().
     */
    AlertDialog dialog;

    MaterialEditText prompt;
    /**
     * Wraps prompt; isPhoneValid and isAuthyCodeValid pass it the rule and error text for the
     * current step.
     */
    EditTextValidator validator;

    TwoFactorFlow(Context context, LayoutInflater inflater) {
        this.context = context;
        // Inflated without a parent; setView in createDialog attaches it, and bindViews looks up
        // its children.
        dialogView = inflater.inflate(R.layout.two_factor_flow_dialog, null);
        createDialog();
        bindViews();
    }

    private void clearPrompt() {
        prompt.setText("");
    }

    @SuppressWarnings("deprecation")
    private void createDialog() {
        // Null listeners still make the builder create both buttons; setButtons later sets
        // handlers directly on the Button views, which stops AlertDialog from dismissing on every
        // tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null);
        dialog = builder.create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        progress = (ProgressBar) dialogView.findViewById(R.id.progress);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progress.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.accent_dark), PorterDuff.Mode.SRC_IN);
            progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.accent_dark), PorterDuff.Mode.SRC_IN);
        }

        flipper = (ViewFlipper) dialogView.findViewById(R.id.flipper);
        flipper.setAnimateFirstView(false);

        title = (TextView) dialogView.findViewById(R.id.message_title);
        prompt = (MaterialEditText) dialogView.findViewById(R.id.edittext_prompt);
        validator = new EditTextValidator(prompt);
        prompt.setOnEditorActionListener(editorActionListener);
    }

    private void addWatcher() {
        // A new watcher is made on each call and removeWatcher detaches only the latest, so each
        // add needs a removal before the next add.
        watcher = new PhoneTextWatcher(this);
        prompt.addTextChangedListener(watcher);
    }

    private void removeWatcher() {
        if (watcher != null) {
            prompt.removeTextChangedListener(watcher);
        }
    }

    void showProgress() {
        // The blackout layer covers the content while a request runs, and both buttons are
        // disabled so no second request can start.
        dialogView.findViewById(R.id.blackout_layout).setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        setButtonsEnabled(false);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    // popup the dialog and set window input mode to adjustResize
    private void showDialog(EditText editText) {
        dialog.show();
        // Adjust-resize shrinks the window when the keyboard opens so the buttons stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // change buttons text color
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        // getButton returns null until the dialog has been shown, so this styling and every
        // setButtons call must come after dialog.show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.accent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.accent));

        if (editText != null) {
            // Posting delays the accessibility events until the queued layout work on the field
            // has run.
            editText.post(new AccessibilityFocusRunnable(this, editText));
            editText.requestFocus();
        }
    }

    @SuppressWarnings("unchecked")
    void showAuthyCodePrompt(PositiveCallback callback) {
        // Without this, the phone watcher would keep forcing a plus prefix onto the code typed
        // into the reused field.
        removeWatcher();
        showPrompt(R.string.two_factor_hint_authy_code,
                R.string.two_factor_dialog_auth_token, R.string.two_factor_dialog_confirm_message);
        showDialog(null);
        setButtons(R.string.two_factor_dialog_continue,
                R.string.cancel,
                new AuthyPositiveListener(this, callback),
                new DismissClickListener());
    }

    @SuppressWarnings("unchecked")
    void showPhonePrompt(PositiveCallback callback) {
        // The watcher is added before showPrompt clears the field; it returns early on empty text,
        // so the clear is not rewritten.
        addWatcher();
        showPrompt(R.string.two_factor_hint_phone, R.string.two_factor_dialog_provide_phone,
                R.string.two_factor_dialog_provide_phone_message);
        showDialog(null);
        setButtons(R.string.two_factor_dialog_continue, R.string.cancel,
                new PhonePositiveListener(this, callback), new DismissClickListener());
    }

    void hideProgress() {
        dialogView.findViewById(R.id.blackout_layout).setVisibility(View.GONE);
        progress.setIndeterminate(false);
        setButtonsEnabled(true);
    }

    boolean isPhoneValid(EditTextValidator validator) {
        // Validates against the phone rule, with the incorrect-format message as the error text.
        return validator.validate(R.string.error_incorrect_format, new PhoneValidator(this));
    }

    public void dismiss() {
        // cancel() rather than dismiss(), so a listener set through setOnCancelListener also fires
        // when a request succeeds.
        dialog.cancel();
        AppUtils.toggleKeyboard(context);
    }

    public void showInstallAuthy(PositiveCallback callback) {
        // Fades are set here and stay on the flipper for the later switch to the prompt page.
        flipper.setInAnimation(context, android.R.anim.fade_in);
        flipper.setOutAnimation(context, android.R.anim.fade_out);
        title.setText(R.string.two_factor_dialog_install_authy);
        View messageLayout = dialogView.findViewById(R.id.messageLayout);
        flipper.setDisplayedChild(flipper.indexOfChild(messageLayout));
        Spanned text = Html.fromHtml(context.getString(R.string.two_factor_dialog_install_authy_message));

        TextView message = (TextView) messageLayout.findViewById(R.id.message);
        message.setText(text);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        showDialog(null);

        // The install step cancels through CancelButtonListener, which leaves the keyboard alone,
        // unlike DismissClickListener on the prompt steps.
        setButtons(R.string.two_factor_dialog_continue, R.string.cancel,
                new PositiveButtonListener(this, callback), new CancelButtonListener(this));
    }

    private void showPrompt(int hint, int title, int message) {
        // The keyboard is shown first, then the field is reset and focused, so each prompt step
        // starts empty.
        AppUtils.showKeyboard(context);
        setHint(hint);
        clearPrompt();
        prompt.requestFocus();
        this.title.setText(title);
        View promptLayout = dialogView.findViewById(R.id.prompt_layout);
        flipper.setDisplayedChild(flipper.indexOfChild(promptLayout));
        Spanned messageText = Html.fromHtml(context.getString(message));
        // This local shadows the prompt field: it is the message text on the prompt page, not the
        // input.
        TextView prompt = (TextView) promptLayout.findViewById(R.id.message_prompt);
        prompt.setText(messageText);
        prompt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    void setButtonsEnabled(boolean flag) {
        // The null checks let progress be toggled before the dialog has been shown, when getButton
        // returns null.
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(flag);
        }
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(flag);
        }
    }

    void showError(String error) {
        prompt.setError(error);
    }

    private void setButtons(Integer ok, Integer cancel,
                            View.OnClickListener posListener, View.OnClickListener negListener) {
        setButton(DialogInterface.BUTTON_POSITIVE, ok);
        setButton(DialogInterface.BUTTON_NEGATIVE, cancel);
        // Each listener decides whether the dialog closes, since AlertDialog's own click handling
        // is replaced.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(posListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negListener);
    }

    private void setButton(int which, Integer text) {
        if (text == null) {
            dialog.getButton(which).setVisibility(View.GONE);
        } else {
            dialog.getButton(which).setVisibility(View.VISIBLE);
            dialog.getButton(which).setText(text);
        }
    }

    boolean isAuthyCodeValid(EditTextValidator validator) {
        return validator.validate(R.string.two_factor_authy_code_empty_validator, new
                NotEmptyValidator(this));
    }

    private void setHint(int hint) {
        prompt.setHint(hint);
    }

    /**
     * Listeners call it through the raw type, so the type argument is not checked at the call.
     */
    interface PositiveCallback<T> {
        void onPositiveClick(T result);
    }

    class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
            dismiss();
            }
        }
    }
}
