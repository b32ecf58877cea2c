/*
 * Parcelable.Creator for RegionBucketWrapper: createFromParcel hands the Parcel to the wrapper's
 * protected constructor, and newArray returns an array of the requested size with every slot null.
 */
package com.server.auditor.ssh.client.sftp.aws;

import android.os.Parcel;
import android.os.Parcelable;

final class RegionBucketWrapperCreator implements Parcelable.Creator<RegionBucketWrapper> {

    @Override
    public RegionBucketWrapper createFromParcel(Parcel source) {
        return new RegionBucketWrapper(source);
    }

    @Override
    public RegionBucketWrapper[] newArray(int size) {
        return new RegionBucketWrapper[size];
    }
}
