/*
 * Port-knocking item for bulk sync that adds a host reference and an update time to the label and
 * knocking. The host is kept as an Object because the constructor takes it from
 * BulkApiAdapter.reference, so it may be a Long id, another kind of reference, or null. Parcelling
 * writes a type tag before the host so the reader knows how to read it back.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class PortKnockingBulk extends PortKnocking implements Parcelable {

	@Expose
	@SerializedName("host")
	private Object mHost;

	@Expose
	@SerializedName("updated_at")
	public String mUpdatedAt;

	public PortKnockingBulk() {
	}

	public Object getHost() {
		return mHost;
	}

	public PortKnockingBulk(final String label, final String knocking, final Long host, final String updatedAt) {
		super(label, knocking);
		mHost = host;
		mUpdatedAt = updatedAt;
		// A host not on the server yet is referred to by its set path instead of its id
		mHost = BulkApiAdapter.reference(AdapterRegistry.getInstance().getHostsDbAdapter(), host, "host_set");
	}

	protected PortKnockingBulk(Parcel in) {
		super(in);
		// Tag 0 means no host, 1 means a Long id, and anything else means text. A non-Long
		// reference therefore comes back as its String.valueOf text, not as its first type.
		switch (in.readInt()) {
			case 0:
				mHost = null;
				break;
			case 1:
				mHost = in.readLong();
				break;
			default:
				mHost = in.readString();
				break;
		}
		mUpdatedAt = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PortKnockingBulk> CREATOR = new Creator<PortKnockingBulk>() {
		@Override
		public PortKnockingBulk createFromParcel(Parcel source) {
			return new PortKnockingBulk(source);
		}

		@Override
		public PortKnockingBulk[] newArray(int size) {
			return new PortKnockingBulk[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The tag and payload must match the reader: a host of 7L writes 1 then 7, while a null
		// host writes only 0.
		dest.writeInt(mHost != null ? mHost instanceof Long ? 1 : 2 : 0);
		if (mHost instanceof Long) {
			dest.writeLong((Long) mHost);
		} else if (mHost != null) {
			dest.writeString(String.valueOf(mHost));
		}
		dest.writeString(mUpdatedAt);
	}

}
