/*
 * Parcelable.Creator that rebuilds a HostBucketWrapper from a Parcel through its Parcel
 * constructor and allocates null-filled arrays for newArray.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class HostBucketWrapperCreator implements Parcelable.Creator<HostBucketWrapper> {
    @Override
    public HostBucketWrapper createFromParcel(Parcel source) {
        return new HostBucketWrapper(source);
    }

    @Override
    public HostBucketWrapper[] newArray(int size) {
        return new HostBucketWrapper[size];
    }
}
