/*
 * Telnet config payload for a config row that is not yet on the server, adding the local database
 * id as "local_id". BULK_CREATOR maps a database model to it. The color scheme is first converted
 * to its API form, then the parent chain resolves the identity reference and lower-cases the
 * scheme.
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

public class TelnetConfigBulkLocal extends TelnetConfigBulk implements Parcelable {

    @Expose
    @SerializedName(value = "local_id")
    private Long mId;

    /**
     * Validation runs before any getter. Arguments follow this class's order, charset then cursor
     * blink, with the local database id before the identity id. For example, a model with charset
     * "UTF-8" and blink true passes "UTF-8" first and then true.
     */
    public static final BulkApiAdapter.BulkItemCreator<TelnetConfigBulk,TelnetRemoteConfigDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel>() {

        @Override
        public TelnetConfigBulk createItem(TelnetRemoteConfigDBModel model) {
            ModelValidator.validate(model);
            return new TelnetConfigBulkLocal(
                                    VariablesConverter.deconvertToAPIColorScheme(model.getColorScheme()),
                                    model.getPort(),
                                    model.getFontSize(),
                                    model.getCharset(),
                                    model.isIsCursorBlink(),
                                    Long.valueOf(model.getIdInDatabase()),
                                    model.getIdentityId(),
                                    model.getUpdatedAtTime());
        }
    };

    public TelnetConfigBulkLocal(String colorScheme,
                                 Integer port,
                                 Integer fontSize,
                                 String charset,
                                 Boolean isCursorBlink,
                                 Long ownId,
                                 Long identityId,
                                 String updatedAt) {
        // Reorders the arguments to the parent's signature, with cursor blink before charset. The
        // identity id and update time are passed up to be resolved there.
        super(colorScheme, port, fontSize, isCursorBlink, charset, identityId, updatedAt);
        mId = ownId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after everything the parent chain writes, including the identity flag and
        // value, and read back last by the parcel constructor.
        dest.writeLong(mId);
    }

    public TelnetConfigBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    public static final Parcelable.Creator<TelnetConfigBulkLocal> CREATOR =
            new Parcelable.Creator<TelnetConfigBulkLocal>() {

        public TelnetConfigBulkLocal createFromParcel(Parcel in) {
            return new TelnetConfigBulkLocal(in);
        }

        public TelnetConfigBulkLocal[] newArray(int size) {
            return new TelnetConfigBulkLocal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
