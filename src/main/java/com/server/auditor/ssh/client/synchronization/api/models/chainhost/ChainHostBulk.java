/*
 * Models one chain-host record for the bulk sync API: an SSH config plus an ordered chain of host
 * ids, serialized by Gson under the names the server expects. The id constructor asks
 * BulkApiAdapter.reference to rewrite each id against the registry's database adapters, so the
 * stored fields hold either plain ids or resource paths. Parcel support writes and reads the same
 * three fields in a fixed order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;

import java.util.ArrayList;
import java.util.List;

public class ChainHostBulk implements Parcelable{

  /**
   * Typed as Object because each entry may end up as a Long or a resource path string.
   */
  @Expose
  @SerializedName(value = "hosts_chain")
  private List<Object> mHostIds = new ArrayList<>();

  @Expose
  @SerializedName(value = "ssh_config")
  private Object mSshConfigId;

  @Expose
  @SerializedName(value = "updated_at")
  public String mUpdatedAt;

  public ChainHostBulk() { }

  public static final Creator<ChainHostBulk> CREATOR = new Creator<ChainHostBulk>() {
    @Override
    public ChainHostBulk createFromParcel(Parcel source) {
      return new ChainHostBulk(source);
    }

    @Override
    public ChainHostBulk[] newArray(int size) {
      return new ChainHostBulk[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Read back in this exact order by the Parcel constructor; subclasses append their own fields
    // after these.
    dest.writeList(mHostIds);
    dest.writeValue(mSshConfigId);
    dest.writeString(mUpdatedAt);
  }

  public ChainHostBulk(Parcel in) {
    in.readList(mHostIds, ChainHostBulk.class.getClassLoader());
    mSshConfigId = in.readValue(ChainHostBulk.class.getClassLoader());
    mUpdatedAt = in.readString();
  }

  /**
   * Rows not on the server yet are rewritten as paths, e.g. host 42 becomes "host_set/42".
   */
  public ChainHostBulk(Long sshConfigId, List<Long> hostIds, String updateAt) {
    // Overwritten below by the resolved reference; this plain value is used only until then.
    mSshConfigId = sshConfigId;
    // Filling the list first gives the loop below valid indexes to set; an empty hostIds list
    // leaves the loop with nothing to do.
    mHostIds.addAll(hostIds);
    mUpdatedAt = updateAt;

    DbAdapterAbstract sshAdapter = AdapterRegistry.getInstance().getSshConfigDbAdapter();
    DbAdapterAbstract hostsAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();

    // Rows not on the server yet are sent as resource paths instead of plain ids
    // For example, local config 7 not on the server yet becomes "sshconfig_set/7".
    mSshConfigId = BulkApiAdapter.reference(sshAdapter, sshConfigId, "sshconfig_set");

    for (int i = 0; i < hostIds.size(); i++) {
      // Replaces each entry in place, so the chain order from hostIds is kept.
      mHostIds.set(i, BulkApiAdapter.reference(hostsAdapter, hostIds.get(i), "host_set"));
    }

  }
}
