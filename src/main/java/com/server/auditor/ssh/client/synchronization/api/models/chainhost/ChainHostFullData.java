/*
 * Holds a chain-host record as Gson reads it from the server: its numeric id, resource URI,
 * ordered host ids, SSH config id and update time. Getters expose the fields, and getId satisfies
 * CryptoErrorInterface. Parcelling writes the fields in an order of its own, and the Parcel
 * constructor must read them in that same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

import java.util.ArrayList;
import java.util.List;

public class ChainHostFullData implements Parcelable, CryptoErrorInterface {

  @Expose
  @SerializedName(value = "id")
  private int mId;

  @Expose
  @SerializedName(value = "resource_uri")
  private String mResourceUri;

  /**
   * Host ids arrive here as plain numbers, unlike the bulk models, which may hold resource paths.
   */
  @Expose
  @SerializedName(value = "hosts_chain")
  private List<Long> mHostIds;

  @Expose
  @SerializedName(value = "ssh_config")
  private Long mSshConfigId;

  @Expose
  @SerializedName(value = "updated_at")
  private String mUpdatedAt;

  public ChainHostFullData() { }

  public List<Long> getHostIds() {
    return mHostIds;
  }

  public Long getSshConfigId() {
    return mSshConfigId;
  }

  public String getUpdatedAt() {
    return mUpdatedAt;
  }

  /**
   * Returns the server id to callers that work through CryptoErrorInterface.
   */
  @Override
  public int getId() {
    return mId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Order here is id, URI, update time, host list, config id; the constructor below reads the
    // fields in this same order.
    parcel.writeInt(mId);
    parcel.writeString(mResourceUri);
    parcel.writeString(mUpdatedAt);
    parcel.writeList(mHostIds);
    // Unboxes the Long, so a record whose ssh_config is missing cannot be parcelled.
    parcel.writeLong(mSshConfigId);
  }

  public static final Parcelable.Creator<ChainHostFullData> CREATOR = new Parcelable.Creator<ChainHostFullData>() {
    @Override
    public ChainHostFullData createFromParcel(Parcel in) {
      return new ChainHostFullData(in);
    }

    @Override
    public ChainHostFullData[] newArray(int size) {
      return new ChainHostFullData[size];
    }
  };

  public ChainHostFullData(Parcel in) {
    mId = in.readInt();
    mResourceUri = in.readString();
    mUpdatedAt = in.readString();
    // Starts from a fresh list because readList adds into the list it is given.
    mHostIds = new ArrayList<>();
    in.readList(mHostIds, Long.class.getClassLoader());
    mSshConfigId = in.readLong();
  }
}
