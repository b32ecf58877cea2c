/*
 * Static helpers for forgetting stored AWS credentials: one shows a confirmation dialog whose
 * cancel button only dismisses and whose positive button runs the caller's listener, the other
 * deletes access key, secret key and bucket name from secure storage. The dialog clears nothing
 * itself, so the listener, such as ForgetCredentialsListener, must call clearStoredCredentials.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.SecureStorage;

public class ForgetCredentialsDialogs {

    public static void showForgetCredentialsDialog(Context context, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.aws_forget_credentials_title).
                setMessage(R.string.aws_forget_credentials_message);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).
                setPositiveButton("Forget", onClick).
                show();
    }

    /**
     * Same three removals as the forget menu item in AwsImportFragment; a new stored key must be
     * removed in both places.
     */
    public static void clearStoredCredentials() {
        final SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        keyStorage.remove(AwsImportFragment.AWS_ACCESS_KEY);
        keyStorage.remove(AwsImportFragment.AWS_SECRET_KEY);
        keyStorage.remove(AwsImportFragment.AWS_S3_BUCKET_NAME);
    }
}
