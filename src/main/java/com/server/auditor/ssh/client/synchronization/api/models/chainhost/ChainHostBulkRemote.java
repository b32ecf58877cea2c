/*
 * Adds the server-side id, sent as "id", to a bulk chain-host record. BULK_CREATOR builds these
 * items from a ChainHostsDBModel using its server id where the local variant uses the database id.
 * Parcelling writes the base fields first and this id after them, and reads them back in the same
 * order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.HostIdsCodec;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class ChainHostBulkRemote extends ChainHostBulk implements Parcelable {

  public static final Parcelable.Creator<ChainHostBulkRemote> CREATOR = new Parcelable.Creator<ChainHostBulkRemote>() {
    @Override
    public ChainHostBulkRemote createFromParcel(Parcel source) {
      return new ChainHostBulkRemote(source);
    }

    @Override
    public ChainHostBulkRemote[] newArray(int size) {
      return new ChainHostBulkRemote[size];
    }
  };

  @Expose
  @SerializedName(value = "id")
  private Long mId;

  public ChainHostBulkRemote(Long sshConfigId,
                             List<Long> chainHosts,
                             Long id,
                             String updateAt) {
    super(sshConfigId, chainHosts, updateAt);
    mId = id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Unboxes mId, so a record without a server id cannot be parcelled; read back after the base
    // fields.
    dest.writeLong(mId);
  }

  public ChainHostBulkRemote(Parcel in) {
    super(in);
    mId = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR
          = model -> {
    // Rejects a null model with NullPointerException before building the item.
    Validate.notNull(model);

    // Passes the model's server id rather than its local database id; the host chain is decoded
    // from its stored string first.
    return new ChainHostBulkRemote(model.getSshConfigId(),
            HostIdsCodec.idStringToLongs(model.getChainigHosts()),
            model.getIdOnServer(),
            model.getUpdatedAtTime());
  };
}
