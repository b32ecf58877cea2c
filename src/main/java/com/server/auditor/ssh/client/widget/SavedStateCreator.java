/*
 * Parcelable creator that rebuilds TokenCompleteTextView.SavedState through its Parcel constructor
 * and allocates typed arrays of it.
 */
package com.server.auditor.ssh.client.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<TokenCompleteTextView.SavedState> {

    @Override
    public TokenCompleteTextView.SavedState createFromParcel(Parcel in) {
        return new TokenCompleteTextView.SavedState(in);
    }

    @Override
    public TokenCompleteTextView.SavedState[] newArray(int size) {
        return new TokenCompleteTextView.SavedState[size];
    }
}
