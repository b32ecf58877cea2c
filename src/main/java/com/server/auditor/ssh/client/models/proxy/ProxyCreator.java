/*
 * Recreates Proxy objects from a Parcel through the Proxy parcel constructor, and allocates Proxy
 * arrays of the given size.
 */
package com.server.auditor.ssh.client.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

final class ProxyCreator implements Parcelable.Creator<Proxy> {

    @Override
    public Proxy createFromParcel(Parcel in) {
        return new Proxy(in);
    }
    @Override
    public Proxy[] newArray(int size) {
        return new Proxy[size];
    }

}
