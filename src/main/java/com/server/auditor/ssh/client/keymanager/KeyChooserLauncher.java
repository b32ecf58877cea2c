/*
 * Starts the SSH key chooser screen for a result, from the fragment when one was given and
 * otherwise from the context, which then must be an Activity. Before launching it checks that
 * external storage is mounted, and shows a long toast instead when it is not. The constructor
 * rejects a null context, but the fragment may be null.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

public class KeyChooserLauncher {

	private Context context;
	private Callback callback;
	private int selectedIndex = 0;
	private final Fragment fragment;

	public KeyChooserLauncher(Context context, Fragment fragment) {
		super();
		// A null context is rejected up front because both the toast and the intent are built from
		// it.
		if (context != null) {
		    this.context = context;
		} else {
		    throw new IllegalArgumentException("context is null");
		}

		this.fragment = fragment;
	}

	private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public void openKeyChooser() {
		if (!isSdCardMounted()) {
			Toast.makeText(context, context.getString(R.string.sd_card_not_available), Toast.LENGTH_LONG).show();
			return;
		}
        final Intent intent = new Intent(context, SshKeyChooserActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        if (fragment == null) {
        	((Activity) context).startActivityForResult(intent, 12);
        } else {
        	fragment.startActivityForResult(intent, 12);
        }
    }

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public static interface Callback {
	}
}
