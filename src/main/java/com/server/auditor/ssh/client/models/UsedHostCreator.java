/*
 * Parcelable.Creator that rebuilds a UsedHost from a Parcel through its Parcel constructor and
 * creates UsedHost arrays of the requested size.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class UsedHostCreator implements Parcelable.Creator<UsedHost> {

    @Override
    public UsedHost createFromParcel(Parcel in) {
        return new UsedHost(in);
    }

    @Override
    public UsedHost[] newArray(int size) {
        return new UsedHost[size];
    }

}
