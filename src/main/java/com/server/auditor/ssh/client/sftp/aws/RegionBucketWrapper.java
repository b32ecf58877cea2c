/*
 * Pairs an S3 Bucket with a region string so the pair can travel through an Android Parcel;
 * CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.server.auditor.ssh.client.sftp.aws;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.services.s3.model.Bucket;

public class RegionBucketWrapper implements Parcelable {

    public static final Creator<RegionBucketWrapper> CREATOR = new RegionBucketWrapperCreator();

    private Bucket mBucket;
    private String mRegion;

    public RegionBucketWrapper(String region, Bucket bucket) {
        this.mRegion = region;
        this.mBucket = bucket;
    }

    public Bucket getBucket() {
        return mBucket;
    }

    public String getRegion() {
        return mRegion;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The region is written first and the bucket second, as a Serializable; the Parcel
        // constructor reads them back in exactly this order, so both must change together.
        parcel.writeString(mRegion);
        parcel.writeSerializable(mBucket);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected RegionBucketWrapper(Parcel in) {
        this.mRegion = in.readString();
        this.mBucket = (Bucket) in.readSerializable();
    }
}
