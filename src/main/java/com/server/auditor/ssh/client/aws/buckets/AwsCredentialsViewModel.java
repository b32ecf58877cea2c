package com.server.auditor.ssh.client.aws.buckets;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.SecureStorage;

import kotlin.text.Charsets;

/**
 * Credential form state shared across the import screens through the activity scope. Each field
 * starts with the value stored in SecureStorage.
 */
public class AwsCredentialsViewModel extends ViewModel {

    private MutableLiveData<String> accessKeyLiveData = new MutableLiveData<>();

    private MutableLiveData<String> secretKeyLiveData = new MutableLiveData<>();

    private MutableLiveData<String> regionLiveData = new MutableLiveData<>();

    private MutableLiveData<String> bucketNameLiveData = new MutableLiveData<>();


    public MutableLiveData<String> getAccessKeyLiveData() {
        return accessKeyLiveData;
    }

    public MutableLiveData<String> getRegionLiveData() {
        return regionLiveData;
    }

    public MutableLiveData<String> getSecretKeyLiveData() {
        return secretKeyLiveData;
    }

    public MutableLiveData<String> getBucketNameLiveData() {
        return bucketNameLiveData;
    }

    /**
     * Defaults to true, so credentials are saved unless the user turns the switch off.
     */
    private boolean rememberCredentials = true;

    public AwsCredentialsViewModel() {
        final SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        // A missing entry yields an empty byte array, so the field starts as "" rather than null.
        String accessKey = new String(keyStorage.get(AwsImportFragment.AWS_ACCESS_KEY, new byte[]{}));
        String secretKey = new String(keyStorage.get(AwsImportFragment.AWS_SECRET_KEY, new byte[]{}));
        String bucketName = new String(keyStorage.get(AwsImportFragment.AWS_S3_BUCKET_NAME, new byte[]{}));
        accessKeyLiveData.b(accessKey);
        secretKeyLiveData.b(secretKey);
        bucketNameLiveData.b(bucketName);
        // The region is never persisted and always starts as us-east-1.
        regionLiveData.b("us-east-1");
    }

    public boolean isRememberCredentials() {
        return rememberCredentials;
    }

    public void setRememberCredentials(boolean rememberCredentials) {
        this.rememberCredentials = rememberCredentials;
    }


    /**
     * Only the access and secret keys are written here. The bucket name is read at startup but not
     * saved by this method.
     */
    public void saveCredentials(String accessKey, String secretKey) {
        final SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        keyStorage.put(AwsImportFragment.AWS_ACCESS_KEY, accessKey.getBytes(Charsets.UTF_8));
        keyStorage.put(AwsImportFragment.AWS_SECRET_KEY, secretKey.getBytes(Charsets.UTF_8));
    }
}
