package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.hosts.list.HostDeleteCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The SFTP screen of the main drawer: the container of the two file panes (SftpFragment2). The
 * panes come in with the SFTP stack; until then the screen shows its empty container.
 */
public class SftpFragment extends Fragment implements Countable {

    private List connections = new ArrayList();
    private HostDeleteCallback hostsCallback;

    public void setConnections(List connections) {
        this.connections = connections;
    }

    public void setHostsCallback(HostDeleteCallback hostsCallback) {
        this.hostsCallback = hostsCallback;
    }

    /** Whether a back press is taken by the panes. */
    public boolean canGoBack() {
        return false;
    }

    public void onDeleteKey() {
    }

    @Override
    public int getCount() {
        return R.string.nav_sftp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sftp_fragment, container, false);
    }

    /**
     * An S3 bucket to browse: the keys it is reached with, the bucket and its region.
     */
    public static class S3Connection implements Parcelable {
        public static final Creator<S3Connection> CREATOR = new S3ConnectionCreator();

        private final String mAccessKey;
        private final String mSecretKey;
        private final Bucket mBucket;
        private final String mBucketLocation;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String bucketLocation) {
            mAccessKey = accessKey;
            mSecretKey = secretKey;
            mBucket = bucket;
            mBucketLocation = bucketLocation;
        }

        S3Connection(Parcel in) {
            mAccessKey = in.readString();
            mSecretKey = in.readString();
            mBucket = new Bucket(in.readString());
            mBucketLocation = in.readString();
        }

        public String getAccessKey() {
            return mAccessKey;
        }

        public String getSecretKey() {
            return mSecretKey;
        }

        public Bucket getBucket() {
            return mBucket;
        }

        public String getRegionName() {
            return mBucketLocation;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mAccessKey);
            dest.writeString(mSecretKey);
            dest.writeString(mBucket.getName());
            dest.writeString(mBucketLocation);
        }
    }
}
