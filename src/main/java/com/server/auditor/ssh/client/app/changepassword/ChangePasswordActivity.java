/*
 * Screen for changing the account master password: it collects the old and new password, checks
 * that both are filled in and that the device is online, then shows a progress dialog and hands
 * the change to ChangePasswordPresenter. The presenter reports back through
 * ChangePasswordCallback, which reads this activity's progress dialog, old password field and
 * validator directly. Those members must therefore be set up before any change starts. All
 * sessions are disconnected as soon as the change menu item is chosen, before connectivity or
 * input is checked.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;
import com.server.auditor.ssh.client.widget.validation.Validator;

public class ChangePasswordActivity extends SshBaseFragmentActivity {

    /**
     * Created fresh for each attempt in startPasswordChange and dismissed by
     * ChangePasswordCallback or in onDestroy; it stays null until the first attempt.
     */
    ProgressDialog2 progressDialog;

    MaterialEditText oldPasswordField;

    EditTextValidator oldPasswordValidator;

    private MaterialEditText newPasswordField;

    private EditTextValidator newPasswordValidator;

    private ChangePasswordPresenter presenter;

    private boolean validateFields() {
        final Validator<String> notEmptyValidator = new NotEmptyValidator(this);
        boolean fieldsAreValid = oldPasswordValidator.validate(R.string.required_field, notEmptyValidator);
        // The new password validation sits before the && so it always runs, and both fields show
        // their errors at once even when the old password already failed.
        fieldsAreValid = newPasswordValidator.validate(R.string.required_field, notEmptyValidator) && fieldsAreValid;
        return fieldsAreValid;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.change_master_password_title);
        int toolbarColor = ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor);
        ToolbarTinter.tintToolbar(toolbar, toolbarColor);
    }

    /**
     * Must run after setupFields, because each validator wraps a field view that is found there.
     */
    private void setupValidators() {
        oldPasswordValidator = new EditTextValidator(oldPasswordField);
        newPasswordValidator = new EditTextValidator(newPasswordField);
    }

    private void setupFields() {
        oldPasswordField = findViewById(R.id.oldPassword);
        newPasswordField = findViewById(R.id.newPassword);
        SuppressEventAccessibilityDelegate delegate = new SuppressEventAccessibilityDelegate(this);
        oldPasswordField.setAccessibilityDelegate(delegate);
        newPasswordField.setAccessibilityDelegate(delegate);
    }

    private void checkInternetAndChangePassword() {
        // The lambda runs when the connection check completes. The change goes ahead only if the
        // device is online and the activity is still resumed; in every other case, including
        // resumed-but-offline and online-but-paused, the no-internet toast is shown.
        ConnectionCheckKt.checkConnection(this, isConnected -> {
            if (isConnected && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // Both passwords are trimmed before they are sent, so leading or trailing spaces
                // are never part of the password.
                String newPassword = newPasswordField.getText().toString().trim();
                String oldPassword = oldPasswordField.getText().toString().trim();
                boolean fieldsAreValid = validateFields();
                if (fieldsAreValid) {
                    startPasswordChange(newPassword, oldPassword);
                }
            } else {
                Toast.makeText(this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
            }
            // checkConnection takes a Kotlin function returning Unit, so the Java lambda has to
            // return null.
            return null;
        });
    }

    @Override
    protected void inflateIntoContainer(int containerId) {
        setContentView(R.layout.login_flat_toolbar_scroll_activity_container);
        ViewGroup container = (ViewGroup)findViewById(R.id.content_frame);
        View.inflate(this, containerId, container);
        attachContentView(findViewById(R.id.rootContentView), container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated below pick it up.
        int theme = AppSettings.getInstance().getThemeId();
        ThemeHelper.applyTheme(this, theme);
        super.onCreate(savedInstanceState);
        inflateIntoContainer(R.layout.logout_activity);
        setupToolbar();
        setupFields();
        setupValidators();
        // Created last; its constructor builds a two-factor dialog with this activity as context.
        presenter = new ChangePasswordPresenter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_password_menu, menu);
        ThemeHelper.tintMenu(menu, false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no change was ever started; dismissing here keeps the dialog from outliving
        // the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change) {
            SessionManager.getInstance().disconnectAllSessions();
            checkInternetAndChangePassword();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the activity is paused, FLAG_SECURE keeps the window out of screenshots and the
        // recent-apps preview; onResume clears it again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void startPasswordChange(String newPassword, String oldPassword) {
        // The dialog is stored in the field before the request starts, because
        // ChangePasswordCallback dismisses it through that field.
        progressDialog = new ProgressDialog2(
                getString(R.string.dialog_changing_password_title),
                getString(R.string.dialog_changing_password_message));
        progressDialog.show(this);
        presenter.startChangePassword(newPassword, oldPassword, new ChangePasswordCallback(this));
    }
}
