/*
 * The chosen URI's path is opened as a plain file, so only a path naming a readable file reaches
 * onFileSelected, and this class never calls onFileTooLarge.
 */
package com.ipaulpro.afilechooser;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

/**
 * Stand-in for FileChooserActivity of ipaulpro's aFileChooser library (not served), in the form
 * the app's key chooser extends: it asks the system for a file and hands the chosen one (with no
 * passphrase) to onFileSelected, or reports a cancel, an unreadable choice or a failure.
 */
public class FileChooserActivity extends FragmentActivity {
    private static final int REQUEST_CHOOSE_FILE = 6384;

    /** Opens the chooser. */
    protected void showChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_CHOOSE_FILE);
        } catch (RuntimeException e) {
            onFileError(e);
        }
    }

    protected void onFileSelected(File file, String password) {
    }

    /** The chooser was closed without a choice. */
    protected void onCancelled() {
    }

    /** The choice was no readable file. */
    protected void onNoFile() {
    }

    protected void onFileError(Exception e) {
    }

    protected void onFileTooLarge(String message) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_FILE) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK) {
            onCancelled();
        } else if (uri == null || uri.getPath() == null || !new File(uri.getPath()).canRead()) {
            onNoFile();
        } else {
            onFileSelected(new File(uri.getPath()), null);
        }
    }
}
