/*
 * Parcelable.Creator turning a Parcel into a KnownHost via its Parcel constructor; newArray gives
 * null-filled arrays.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class KnownHostCreator implements Parcelable.Creator<KnownHost> {
    @Override
    public KnownHost createFromParcel(Parcel in) {
        return new KnownHost(in);
    }

    @Override
    public KnownHost[] newArray(int size) {
        return new KnownHost[size];
    }
}
