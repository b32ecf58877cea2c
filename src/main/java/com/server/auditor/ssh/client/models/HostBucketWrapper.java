/*
 * Wraps one S3Connection so that it can be carried through a Parcel as a single item, for example
 * in a list of buckets.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

/**
 * An S3 bucket offered for browsing, with the connection that reaches it.
 */
public class HostBucketWrapper implements Parcelable {

    public static final Creator<HostBucketWrapper> CREATOR = new HostBucketWrapperCreator();

    private final SftpFragment.S3Connection mS3Connection;

    public HostBucketWrapper(SftpFragment.S3Connection s3Connection) {
        mS3Connection = s3Connection;
    }

    protected HostBucketWrapper(Parcel in) {
        // The class loader of S3Connection is needed so that the Parcel can rebuild that class.
        mS3Connection = in.readParcelable(SftpFragment.S3Connection.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mS3Connection, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SftpFragment.S3Connection getS3Connection() {
        return mS3Connection;
    }
}
