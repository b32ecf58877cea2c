/*
 * Parcelable.Creator that rebuilds a TelnetIdentity from a Parcel through its Parcel constructor
 * and allocates typed arrays when Android unparcels.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class TelnetIdentityCreator implements Parcelable.Creator<TelnetIdentity> {
    @Override
    public TelnetIdentity createFromParcel(Parcel parcel) {
        return new TelnetIdentity(parcel);
    }

    @Override
    public TelnetIdentity[] newArray(int size) {
        return new TelnetIdentity[size];
    }
}
