/*
 * Turns the presenter's status code into user feedback. It always dismisses the activity's
 * progress dialog first. On success it shows a toast and closes the screen; on 400 it marks the
 * old password as wrong; on -1 or any other failure it shows a toast; on 0 it shows nothing.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.widget.validation.Validator;

import java.net.HttpURLConnection;

class ChangePasswordCallback implements ChangePasswordPresenter.Callback2 {

    final ChangePasswordActivity activity;

    ChangePasswordCallback(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChangePasswordResult(int statusCode) {
        activity.progressDialog.dismiss();

        switch (statusCode) {
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_OK:
                Toast.makeText(activity,
                        R.string.password_changed_successfully,
                        Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST: {
                // OldPasswordFocusValidator always fails, so this shows the error_old_password
                // message and moves focus to the old password field.
                final Validator<String> focusValidator = new OldPasswordFocusValidator(this);
                activity.oldPasswordValidator.validate(R.string.error_old_password, focusValidator);
                break;
            }
            case -1:
                Toast.makeText(activity,
                        R.string.toast_internet_available,
                        Toast.LENGTH_LONG).show();
                break;
            // 0 arrives when the two-factor prompt opens or is cancelled, so nothing is shown.
            case 0:
                break;
            default:
                Toast.makeText(activity,
                        R.string.password_change_failed,
                        Toast.LENGTH_LONG).show();
                break;
        }
        // Runs for any code outside 200 to 299: for example 201 skips it, while 0, -1 and 400 all
        // reach it.
        if(statusCode >= HttpURLConnection.HTTP_MULT_CHOICE || statusCode < HttpURLConnection.HTTP_OK)
            AdapterRegistry.getInstance().getLastConnectionDbAdapter().remove(null);
    }
}
