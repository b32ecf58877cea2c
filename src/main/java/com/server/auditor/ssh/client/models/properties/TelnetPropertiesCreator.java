/*
 * Rebuilds TelnetProperties from a Parcel by passing it to the parcel constructor, and allocates
 * TelnetProperties arrays of a requested size.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

final class TelnetPropertiesCreator implements Parcelable.Creator<TelnetProperties> {

    @Override
    public TelnetProperties createFromParcel(Parcel in) {
        return new TelnetProperties(in);
    }

    @Override
    public TelnetProperties[] newArray(int size) {
        return new TelnetProperties[size];
    }
}
