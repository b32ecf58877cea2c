/*
 * Generates an SSH key pair off the main thread and, when both halves come back non-empty, stores
 * it as a new key and starts a full sync. The generator options come from three things: the key
 * type's enum ordinal, a size that means bits or a curve depending on that type, and an optional
 * passphrase that changes the encoding. An exception or an empty result cancels the task instead
 * of saving. The passphrase is kept in the stored record only when savePassword was set.
 */
package com.server.auditor.ssh.client.keymanager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valmenex.terminal.transport.ssh.keys.SshKeyType;
import com.valmenex.terminal.utils.common.TerminalUtils;
import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.SshKey;
import com.valmenex.torsano.libtermius.wrappers.options.KeygenOptions;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KeyGenerationTask extends AsyncTask<Void, Integer, Void> {

    private boolean savePassword;
    private String label, password;
    private Integer keySize;
    private SshKeyType keyType;

    KeyGenerationTask(String label, String password, Integer keySize, SshKeyType keyType, boolean savePassword) {
        this.label = label;
        this.password = password;
        this.keySize = keySize;
        this.keyType = keyType;
        this.savePassword = savePassword;
    }

    private void applyKeySize(KeygenOptions options, int keySize) {
        // key types 1 and 2 take a bit count, type 3 a named curve
        switch (options.getKeyType()) {
            case 1:
            case 2:
                options.setBits(keySize);
                break;
            case 3:
                options.setCurve(curveNameForSize(keySize));
        }
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    protected Void doInBackground(Void... params) {
        String label = this.label, keyPass = this.password;
        int keySize = this.keySize;
        boolean success = true;
        // The enum name becomes the stored key type, except NONE, which is stored as null.
        String keyType = this.keyType.name();
        if (this.keyType == SshKeyType.NONE) {
            keyType = null;
        }

        SshKey k = null;
        try {
            final KeygenOptions options = new KeygenOptions();
            options.setKeyType(this.keyType.ordinal());
            options.setIncludePublicKey(true);
            applyKeySize(options, keySize);
            // With no passphrase the default encoding is kept; otherwise encoding 2 is set and the
            // password is passed to the generator.
            if (!TextUtils.isEmpty(keyPass)) {
                options.setEncoding(2);
                options.setPassword(keyPass);
            }
            k = Keygen.generateSshKey(options);
            if (TextUtils.isEmpty(k.getPublicKey()) || TextUtils.isEmpty(k.getPrivateKey())) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TerminalUtils.getInstance().getErrorReporter().report(e);
            // By the AsyncTask contract, cancel(true) makes onCancelled run instead of
            // onPostExecute. Clearing success keeps the key from being stored.
            cancel(true);
            success = false;
        }
        if (success) {
            SshKeyDBModel key;

            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timestamp = formatter.format(new Date());

            // k is non-null here, because success stays true only when generation returned without
            // throwing and both key halves were non-empty.
            key = new SshKeyDBModel(label, savePassword ? keyPass : null, k.getPrivateKey(), k.getPublicKey(), keyType, timestamp);

            AdapterRegistry.getInstance().getSshKeyApiAdapter().postItem(key);

            AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        } else {
            cancel(true);
        }
        return null;
    }

    /**
     * Maps 521, 384 and 256 to their curve names; any other size, such as 2048, yields an empty
     * string.
     */
    private String curveNameForSize(int size) {
        String curveName;
        switch (size) {
            case 521:
                curveName = "nistp521";
                break;
            case 384:
                curveName = "nistp384";
                break;
            case 256:
                curveName = "nistp256";
                break;
            default:
                curveName = "";
        }
        return curveName;
    }

}
