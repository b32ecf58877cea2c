/*
 * Rebuilds SshProperties from a Parcel by passing it to the parcel constructor, and allocates
 * SshProperties arrays of a requested size.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

final class SshPropertiesCreator implements Parcelable.Creator<SshProperties>{

    @Override
    public SshProperties createFromParcel(Parcel in) {
        return new SshProperties(in);
    }
    @Override
    public SshProperties[] newArray(int size) {
        return new SshProperties[size];
    }
}
