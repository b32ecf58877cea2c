/*
 * Parcelable.Creator that rebuilds an ActiveConnection by handing the Parcel to its Parcel
 * constructor, and allocates typed arrays whose slots start null.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ActiveConnectionCreator implements Parcelable.Creator<ActiveConnection> {


    @Override
    public com.server.auditor.ssh.client.models.ActiveConnection createFromParcel(Parcel source) {
        return new com.server.auditor.ssh.client.models.ActiveConnection(source);
    }

    @Override
    public com.server.auditor.ssh.client.models.ActiveConnection[] newArray(int size) {
        return new com.server.auditor.ssh.client.models.ActiveConnection[size];
    }
}
