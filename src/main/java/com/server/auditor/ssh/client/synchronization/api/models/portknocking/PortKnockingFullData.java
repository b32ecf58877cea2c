/*
 * Full port-knocking record that adds the server's id, resource URI, update time, host reference
 * and local id to the label and knocking, and is filled through Gson or a Parcel. It implements
 * CryptoErrorInterface, and this class supplies that interface's getId from the server id. The
 * parcel carries the base fields followed by the id, resource URI, update time and host, read back
 * in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class PortKnockingFullData extends PortKnocking implements Parcelable, CryptoErrorInterface {

	@Expose
	@SerializedName("id")
	private int mId;

	@Expose
	@SerializedName("resource_uri")
	private String mResourceUri;

	@Expose
	@SerializedName("updated_at")
	private String mUpdatedAt;

	@Expose
	@SerializedName("host")
	private WithRecourseId mHost;

	@Expose
	@SerializedName("local_id")
	private Long mLocalId;


	public PortKnockingFullData() {
	}

	public WithRecourseId getHost() {
		return mHost;
	}

	@Override
	public int getId() {
		return mId;
	}

	public Long getLocalId() {
		return mLocalId;
	}

	public String getUpdatedAt() {
		return mUpdatedAt;
	}

	/**
	 * Returns the same value as getUpdatedAt.
	 */
	public String getUpdatedTime() {
		return mUpdatedAt;
	}

	public PortKnockingFullData(Parcel in) {
		super(in);
		mId = in.readInt();
		mResourceUri = in.readString();
		mUpdatedAt = in.readString();
		// readValue with the WithRecourseId class loader rebuilds whatever writeValue stored, and
		// a null host written by writeValue comes back as null.
		mHost = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PortKnockingFullData> CREATOR = new Creator<PortKnockingFullData>() {
		@Override
		public PortKnockingFullData createFromParcel(Parcel in) {
			return new PortKnockingFullData(in);
		}

		@Override
		public PortKnockingFullData[] newArray(int size) {
			return new PortKnockingFullData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mId);
		dest.writeString(mResourceUri);
		dest.writeString(mUpdatedAt);
		dest.writeValue(mHost);
	}
}
