/*
 * Starts key export and sharing for a stored SSH key. startKeyExport opens the export screen with
 * the key and its database id as extras, and exportKey shows an export dialog. shareKeyFiles
 * writes the public and private key into the app files directory through the shared static
 * cacheDir and passes FileProvider URIs to a send chooser. clearCache empties and removes a
 * separate directory on external storage.
 */
package com.server.auditor.ssh.client.keymanager.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyExpActivity;
import com.server.auditor.ssh.client.utils.dialog.KeyExportDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

public class SshKeyExporter {

    /**
     * Set by shareKeyFiles before writeCacheFile runs; writeCacheFile resolves names against it,
     * so it must be assigned first.
     */
    private static File cacheDir;

    /**
     * Used only by clearCache; it is a different location from the files directory that
     * shareKeyFiles writes into.
     */
    private final static String cachePath = Environment.getExternalStorageDirectory() +
                                                    File.separator +
                                                    "Torsano" +
                                                    File.separator +
                                                    "SshKeys" +
                                                    File.separator +
                                                    "Cache";

    public static void startKeyExport(Context appContext, SshKeyDBModel sshKey, long idOfKeyOfDataBase) {
        // A null key throws NullPointerException before any intent is built.
        Validate.notNull(sshKey);
        Intent changeIntent = new Intent(appContext, SshKeyExpActivity.class);
        changeIntent.putExtra("ssh_key_extra", sshKey);
        changeIntent.putExtra("idOfKeyOfDataBase", idOfKeyOfDataBase);
        appContext.startActivity(changeIntent);
    }

    /**
     * Writes the public and private key into the app files directory and offers both through a
     * share chooser. Does nothing when KeyExportDialog.isExternalStorageMounted() is false.
     */
    public static void shareKeyFiles(Context appContext, SshKeyDBModel sshKey) {
        if (!KeyExportDialog.isExternalStorageMounted())
            return;
        String title = sshKey.getLabel();
        ArrayList<Uri> uris = new ArrayList<>();
        cacheDir = appContext.getFilesDir();
        // The public key is written first, so the list holds the public file before the private
        // one; for label "work", the files are "work.pub" and "work".
        File keyPubFile = writeCacheFile(title + ".pub", sshKey.getPublicKey().getBytes());
        // writeCacheFile returns the File even when writing failed, so the exists check keeps a
        // file that was never created out of the share list.
        if (keyPubFile.exists())
            uris.add(getShareUri(keyPubFile));
        File keyFile = writeCacheFile(title, sshKey.getPrivateKey().getBytes());
        if (keyFile.exists())
            uris.add(getShareUri(keyFile));
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("*/*");
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        appContext.startActivity(Intent.createChooser(sendIntent, "Email:"));
    }

    public static void exportKey(Context context, SshKeyDBModel sshKey) {
        KeyExportDialog exportDialog = new KeyExportDialog(context, sshKey);
        exportDialog.show();
    }

    private static Uri getShareUri(File keyFile) {
        // The authority string must match the FileProvider declared in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
                TorsanoApplication.getAppContext(),
                "com.server.auditor.ssh.client.fileprovider",
                keyFile);
    }

    /**
     * Overwrites any existing file with the same name; an IOException is printed and swallowed,
     * and the File is still returned.
     */
    private static File writeCacheFile(String name, byte[] content) {
        File file = new File(cacheDir, name);
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(content);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void clearCache() {
        File cacheDir = new File(cachePath);
        if(cacheDir.isDirectory() ) {
            String[] children = cacheDir.list();
            // list returns null on an I/O error, and then nothing is deleted.
            if(children == null) {
                return;
            }
            for (int i = 0; i < children.length; i++) {
                new File(cacheDir, children[i]).delete();
            }
        }
        // File.delete removes a directory only when it is empty, so any leftover entry keeps it in
        // place.
        cacheDir.delete();
    }
}
