/*
 * Parcelable.Creator that rebuilds a SnippetItem by passing the Parcel to its Parcel constructor;
 * newArray returns an array of the given size, all null.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SnippetItemCreator implements Parcelable.Creator<SnippetItem> {

    @Override
    public com.server.auditor.ssh.client.models.SnippetItem createFromParcel(Parcel source) {
        return new com.server.auditor.ssh.client.models.SnippetItem(source);
    }

    @Override
    public com.server.auditor.ssh.client.models.SnippetItem[] newArray(int size) {
        return new SnippetItem[size];
    }
}
