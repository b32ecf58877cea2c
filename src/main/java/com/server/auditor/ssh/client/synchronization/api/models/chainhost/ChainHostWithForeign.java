/*
 * Carries a chain as plain foreign keys: an ordered list of host ids and the SSH config id, with
 * no resource-path rewriting. It can be built directly, by Gson through the no-arg constructor, or
 * from a Parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChainHostWithForeign implements Parcelable {
  @Expose
  @SerializedName(value = "hosts_chain")
  public List<Long> mHostIds;
  @Expose
  @SerializedName(value = "ssh_config")
  public long mSshConfigId;


  public ChainHostWithForeign() { }

  public static final Creator<ChainHostWithForeign> CREATOR = new Creator<ChainHostWithForeign>() {
    @Override
    public ChainHostWithForeign createFromParcel(Parcel in) {
      return new ChainHostWithForeign(in);
    }

    @Override
    public ChainHostWithForeign[] newArray(int size) {
      return new ChainHostWithForeign[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(mHostIds);
    dest.writeLong(mSshConfigId);
  }

  public ChainHostWithForeign(long sshConfigId, List<Long> hostIds){
    // Keeps the caller's list instead of a copy, so later changes to that list show up here.
    mHostIds = hostIds;
    mSshConfigId = sshConfigId;
  }

  /**
   * Reads the host list before the config id, matching writeToParcel.
   */
  protected ChainHostWithForeign(Parcel in) {
    mHostIds = new ArrayList<>();
    in.readList(mHostIds, Long.class.getClassLoader());
    mSshConfigId = in.readLong();
  }
}
