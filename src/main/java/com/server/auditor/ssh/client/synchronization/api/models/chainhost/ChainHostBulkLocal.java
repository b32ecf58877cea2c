/*
 * Adds the device's local database id, sent as "local_id", to a bulk chain-host record.
 * BULK_CREATOR is the factory BulkApiAdapter uses to build these items from a ChainHostsDBModel.
 * Parcelling writes the base fields first and this id after them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.HostIdsCodec;

import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

public class ChainHostBulkLocal extends ChainHostBulk implements Parcelable {

  public static final Parcelable.Creator<ChainHostBulkLocal> CREATOR = new Parcelable.Creator<ChainHostBulkLocal>() {
    @Override
    public ChainHostBulkLocal createFromParcel(Parcel source) {
      return new ChainHostBulkLocal(source);
    }

    @Override
    public ChainHostBulkLocal[] newArray(int size) {
      return new ChainHostBulkLocal[size];
    }
  };

  @Expose
  @SerializedName(value = "local_id")
  private Long mId;

  public ChainHostBulkLocal(Long sshConfigId,
                            ArrayList<Long> chainHosts,
                            Long id,
                            String updateAt) {
    super(sshConfigId, chainHosts, updateAt);
    mId = id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // writeLong unboxes the Long, so mId must be non-null before parcelling; it is read back after
    // the base fields.
    dest.writeLong(mId);
  }

  public ChainHostBulkLocal(Parcel in) {
    super(in);
    mId = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR
          = model -> {
    // Throws NullPointerException for a null model before any field is read.
    Validate.notNull(model);

    // The chain is stored on the model as one string and is turned into a list of longs here; the
    // base constructor then resolves each id.
    return new ChainHostBulkLocal(model.getSshConfigId(),
            HostIdsCodec.idStringToLongs(model.getChainigHosts()),
            model.getIdInDatabase(), model.getUpdatedAtTime());
  };
}
