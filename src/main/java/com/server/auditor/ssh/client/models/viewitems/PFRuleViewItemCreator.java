/*
 * Rebuilds PFRuleViewItem objects from a Parcel through their parcel constructor, and allocates
 * PFRuleViewItem arrays of the requested size for Parcelable unpacking.
 */
package com.server.auditor.ssh.client.models.viewitems;

import android.os.Parcel;
import android.os.Parcelable;

final class PFRuleViewItemCreator implements Parcelable.Creator<PFRuleViewItem> {

    @Override
    public PFRuleViewItem createFromParcel(Parcel in) {
        return new PFRuleViewItem(in);
    }

    @Override
    public PFRuleViewItem[] newArray(int size) {
        return new PFRuleViewItem[size];
    }

}
