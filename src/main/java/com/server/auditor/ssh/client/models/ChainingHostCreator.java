/*
 * Parcelable.Creator for ChainingHost: createFromParcel delegates to the Parcel constructor, and
 * newArray returns an array of the requested size with null elements.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ChainingHostCreator implements Parcelable.Creator<ChainingHost> {

    @Override
    public com.server.auditor.ssh.client.models.ChainingHost createFromParcel(Parcel in) {
        return new ChainingHost(in);
    }

    @Override
    public com.server.auditor.ssh.client.models.ChainingHost[] newArray(int size) {
        return new ChainingHost[size];
    }

}
