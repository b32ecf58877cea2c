/*
 * Parcelable.Creator for PortKnockingItem: each createFromParcel call reads one item through the
 * Parcel constructor, and newArray sizes an array of null entries.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PortKnockingItemCreator implements Parcelable.Creator<PortKnockingItem> {
    @Override
    public com.server.auditor.ssh.client.models.PortKnockingItem createFromParcel(Parcel in) {
        return new PortKnockingItem(in);
    }

    @Override
    public com.server.auditor.ssh.client.models.PortKnockingItem[] newArray(int size) {
        return new PortKnockingItem[size];
    }
}
