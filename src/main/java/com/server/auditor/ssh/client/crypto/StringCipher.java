/*
 * Encrypts strings with the encryption and HMAC keys held by AppSettings and stores the result as
 * Base64 text. encrypt and decrypt call encryptData and decryptData, which fetch both keys on each
 * call and pass them to the byte-level encrypt and decrypt methods inherited from AbstractCipher.
 * When either key is missing, encryptData sends a diagnostic report to Crashlytics and then still
 * encrypts with the keys it read.
 */
package com.server.auditor.ssh.client.crypto;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.interfaces.TextCipher;

import javax.crypto.SecretKey;

/**
 * Implementation of TextCipher that encrypts strings with the application keys
 * and encodes the result in Base64.
 */

public class StringCipher extends AbstractCipher implements TextCipher {

    public StringCipher() {
    }

    @Override
    public String encrypt(String plainText) {
        String resultValue = plainText;
        resultValue = encryptData(resultValue);
        return resultValue;
    }

    @Override
    public String decrypt(String encryptedText) {
        String decryptValue = encryptedText;
        try {
            // A NullPointerException raised here or in the inherited byte-level decrypt makes this
            // method return null.
            decryptValue = decryptData(decryptValue);
        } catch (NullPointerException e) {
            e.printStackTrace();
            decryptValue = null;
        }
        return decryptValue;
    }

    /**
     * Tries decrypt data from base64 string. Empty input is returned unchanged.
     */
    protected String decryptData(String encryptedData) throws NullPointerException {
        // Null or "" is returned as is without reading any key, so decrypt("") returns "".
        if (TextUtils.isEmpty(encryptedData)) return encryptedData;

        AppSettings appSettings = AppSettings.getInstance();
        SecretKey encryptKey = appSettings.getEncryptionKey();
        SecretKey hmacKey = appSettings.getHmacKey();

        // DEFAULT decoding accepts the line breaks that encryptData's DEFAULT encoding adds.
        byte[] dataBytes = Base64.decode(encryptedData, Base64.DEFAULT);
        return decrypt(dataBytes, encryptKey, hmacKey);
    }

    protected String encryptData(String plainText){
        AppSettings appSettings = AppSettings.getInstance();
        SecretKey encryptKey = appSettings.getEncryptionKey();
        SecretKey hmacKey = appSettings.getHmacKey();

        // Only a report is produced here and no exception is thrown, so the encrypt call below
        // runs either way.
        if (appSettings.getHmacKey() == null || appSettings.getEncryptionKey() == null) {

            StringBuilder stringBuilder = new StringBuilder();

            Crashlytics crashlyticsInstance = Crashlytics.getInstance();

            stringBuilder
                    .append("Username: ")
                    .append(appSettings.getApiKey().getUsername())
                    .append(", ")
                    .append("Secret Key is ");
            if (appSettings.getEncryptionKey() == null) {
                stringBuilder.append("empty, ");
            } else {
                stringBuilder.append("not empty, ");
            }
            stringBuilder.append("HMac Secret Key is ");
            if (appSettings.getHmacKey() == null) {
                stringBuilder.append("empty, ");
            } else {
                stringBuilder.append("not empty, ");
            }

            stringBuilder
                    .append("App Version is ")
                    .append(AdapterRegistry.getInstance().getAppVersionName())
                    .append(", ")
                    .append("Android Device is ").append(Build.MODEL)
                    .append(", ").append("Android OS is Android ").append(Build.VERSION.RELEASE);

            // The user name is read again here, so getApiKey must be non-null on this path.
            crashlyticsInstance.core.setUserName(appSettings.getApiKey().getUsername());
            // The report is logged at ASSERT priority with the tag "Caught Issue", for example
            // "Username: x, Secret Key is empty, HMac Secret Key is not empty, App Version is ...,
            // Android Device is ..., Android OS is Android ...".
            crashlyticsInstance.core.log(Log.ASSERT, "Caught Issue", stringBuilder.toString());
        }

        byte[] dataBytes = encrypt(plainText, encryptKey, hmacKey);
        // DEFAULT encoding wraps the output at 76 characters and adds a trailing newline.
        String resultValue = Base64.encodeToString(dataBytes, Base64.DEFAULT);

        return resultValue;
    }

}
