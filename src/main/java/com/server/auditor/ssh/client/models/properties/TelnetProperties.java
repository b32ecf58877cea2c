/*
 * Holds a telnet connection's settings. It adds no fields, so copying, parcelling and merging all
 * come from the remote base class. Only the row conversion and the default port are its own.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;

/**
 * The telnet settings of a host or group: port, identity and the terminal's look.
 */
public class TelnetProperties extends ConnectionRemoteProperties implements Parcelable {

    public static final Creator<TelnetProperties> CREATOR = new TelnetPropertiesCreator();

    public TelnetProperties() {
    }

    public TelnetProperties(TelnetProperties properties) {
        super(properties);
    }

    /**
     * The row gives no startup snippet, so it stays null until set or merged.
     */
    public TelnetProperties(TelnetRemoteConfigDBModel model, Identity identity) {
        mPort = model.getPort();
        mColorScheme = model.getColorScheme();
        mFontSize = model.getFontSize();
        mCharset = model.getCharset();
        mIsCursorBlink = model.isIsCursorBlink();
        mIdentity = identity;
    }

    protected TelnetProperties(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The identity is stored as the given row id; the snippet and show-terminal are not written.
     */
    public TelnetRemoteConfigDBModel toDBModel(Long identityId) {
        TelnetRemoteConfigDBModel model = new TelnetRemoteConfigDBModel();
        model.setPort(mPort);
        model.setColorScheme(mColorScheme);
        model.setFontSize(mFontSize);
        model.setCharset(mCharset);
        model.setIsCursorBlink(mIsCursorBlink);
        model.setIdentityId(identityId);
        return model;
    }

    /**
     * Fills what this config leaves empty from the group's, keeping its own values.
     */
    public void merge(TelnetProperties groupProperties) {
        // Takes values from the telnet group chain; a hidden identity gains only the parts it
        // lacks.
        mergeFrom(groupProperties);
    }

    @Override
    protected int getDefaultPort() {
        // The well-known telnet port, used when the port is unset or not positive.
        return 23;
    }
}
