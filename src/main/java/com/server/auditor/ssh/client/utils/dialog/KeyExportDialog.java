/*
 * Offers to save an SSH key pair as two files. The dialog is built once in the constructor and
 * pre-fills a file name from the key's label and a folder under external storage. Its export
 * button writes the public key to name.pub and the private key to name in that folder, hands both
 * files to the media scanner and shows a success or failure toast. show opens the dialog only when
 * it is not already visible.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KeyExportDialog {

    private final AlertDialog dialog;
    private final Context context;

    public KeyExportDialog(Context context, final SshKeyDBModel sshKeyModel) {
        this.context = context;
        dialog = buildDialog(sshKeyModel);
    }

    private AlertDialog buildDialog(final SshKeyDBModel sshKeyModel) {
        final View dialogView = View.inflate(context, R.layout.export_key_dialog, null);
        final EditText keyNameView = (EditText) dialogView.findViewById(R.id.key_name);
        final EditText keyDirectoryView = (EditText) dialogView.findViewById(R.id.key_directory);

        // The default folder is two levels below the external storage root; the user may edit both
        // the folder and the name before exporting.
        String exportDir = Environment.getExternalStorageDirectory() + File.separator +
                                                       "Torsano" + File.separator +
                                                       "SshKeys";
        keyNameView.setText(sshKeyModel.getLabel());
        keyDirectoryView.setText(exportDir);

        // The theme color is resolved once while building and is reused each time the dialog is
        // shown.
        int textColor = ThemeHelper.resolveThemeColor(context, R.attr.mainActiveColor);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog importKeyDialog = builder.setTitle(R.string.dialog_title_export_key)
                .setView(dialogView)
                .setPositiveButton(R.string.dialog_positive_export_key, (d, i) -> {
                    // Field values are read at click time, so any edits the user made are the ones
                    // exported.
                    String directory = keyDirectoryView.getText().toString();
                    String keyName = keyNameView.getText().toString();
                    exportKeys(directory,
                               keyName,
                               sshKeyModel);
                })
                .setNegativeButton(R.string.dialog_negative_export_key, null)
                .create();

        // Button colors are set in the show listener because AlertDialog creates its buttons only
        // when shown; getButton returns null before that.
        importKeyDialog.setOnShowListener( dialog -> {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColor);
        });

        return importKeyDialog;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private boolean exportKeys(final String path, final String keyName, final SshKeyDBModel sshKeyModel) {

        // Returns false without any toast when storage is not mounted or an input is null.
        if (!isExternalStorageMounted() || keyName == null || path == null) {
            return false;
        }

        boolean exported = false;
        // The result of mkdirs is not checked. If the folder cannot be created, createNewFile or
        // the stream below throws IOException and the failure toast appears.
        new File(path).mkdirs();
        // Example: name work in folder D yields D/work.pub and D/work. createNewFile leaves
        // existing files alone, and the output streams then overwrite their contents.
        File pubKey = new File(path, keyName + ".pub");
        File privKey = new File(path, keyName);
        try {
            pubKey.createNewFile();
            privKey.createNewFile();
            FileOutputStream out = new FileOutputStream(pubKey);
            out.write(sshKeyModel.getPublicKey().getBytes());
            out.close();
            // Each written file is passed to the media scanner with the application context and no
            // MIME type or callback.
            MediaScannerConnection.scanFile(TorsanoApplication.getAppContext(),
                    new String[]{pubKey.getAbsolutePath()}, null, null);

            out = new FileOutputStream(privKey);
            out.write(sshKeyModel.getPrivateKey().getBytes());
            out.close();
            MediaScannerConnection.scanFile(TorsanoApplication.getAppContext(),
                    new String[]{privKey.getAbsolutePath()}, null, null);
            Toast.makeText(context, R.string.toast_export_sucsses, Toast.LENGTH_SHORT).show();
            exported = true;
        } catch(IOException ex) {
            // Any IOException from creating, writing or closing lands here. A public key file
            // written before the failure stays on disk.
            exported = false;
            Toast.makeText(context, R.string.toast_export_failed, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

        return exported;
    }

    /**
     * Public and static, so other code can test the same mount state.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
