/*
 * Telnet config payload for a config row the server already holds, sending its server id as "id".
 * Otherwise it is built the same way as the local variant: the color scheme is converted for the
 * API and the parent resolves the identity.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class TelnetConfigBulkRemote extends TelnetConfigBulk implements Parcelable {

    @Expose
    @SerializedName(value = "id")
    private Long mId;

    /**
     * Validation runs before any getter. The config's own id comes from getIdOnServer, while the
     * identity id is the local one, which the parent resolves into a server id or a set entry.
     */
    public static final BulkApiAdapter.BulkItemCreator<TelnetConfigBulk,TelnetRemoteConfigDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel>() {

        @Override
        public TelnetConfigBulk createItem(TelnetRemoteConfigDBModel model) {
            ModelValidator.validate(model);
            return new TelnetConfigBulkRemote(
                                    VariablesConverter.deconvertToAPIColorScheme(model.getColorScheme()),
                                    model.getPort(),
                                    model.getFontSize(),
                                    model.getCharset(),
                                    model.isIsCursorBlink(),
                                    Long.valueOf(model.getIdOnServer()),
                                    model.getIdentityId(),
                                    model.getUpdatedAtTime());
        }
    };

    public TelnetConfigBulkRemote(String colorScheme,
                                  Integer port,
                                  Integer fontSize,
                                  String charset,
                                  Boolean isCursorBlink,
                                  Long ownId,
                                  Long identityId,
                                  String updatedAt) {

        // The parent expects cursor blink before charset, so these two change places here compared
        // with this constructor's parameters.
        super(colorScheme, port, fontSize, isCursorBlink, charset, identityId, updatedAt);
        mId = ownId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, after the parent chain's settings, identity flag and identity value, so
        // the parcel constructor reads it last too.
        dest.writeLong(mId);
    }

    public TelnetConfigBulkRemote(Parcel in) {
        super(in);
        // Must come after super(in), which consumes the parent's fields first.
        mId = in.readLong();
    }

    public static final Parcelable.Creator<TelnetConfigBulkRemote> CREATOR =
            new Parcelable.Creator<TelnetConfigBulkRemote>() {

        public TelnetConfigBulkRemote createFromParcel(Parcel in) {
            return new TelnetConfigBulkRemote(in);
        }

        public TelnetConfigBulkRemote[] newArray(int size) {
            return new TelnetConfigBulkRemote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
