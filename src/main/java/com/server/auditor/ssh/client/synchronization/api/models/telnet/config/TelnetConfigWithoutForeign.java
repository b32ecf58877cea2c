/*
 * Abstract base holding the telnet settings shared by every config model: color scheme, port, font
 * size, charset and cursor blink. When writing or reading a parcel, subclasses call super first
 * and append their own fields after these five.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class TelnetConfigWithoutForeign implements Parcelable {

    @Expose
    @SerializedName(value = "color_scheme")
    private String mColorScheme;

    @Expose
    @SerializedName(value = "port")
    private Integer mPort;

    @Expose
    @SerializedName(value = "font_size")
    private Integer mFontSize;

    @Expose
    @SerializedName(value = "charset")
    private String mCharset;

    @Expose
    @SerializedName(value = "cursor_blink")
    private Boolean mCursorBlink;

    public String getCharset() {
        return mCharset;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public Integer getPort() {
        return mPort;
    }

    public Boolean isCursorBlink() {
        return mCursorBlink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is scheme, charset, port, font size, blink, which is not the declaration
        // order, and the parcel constructor must read in this same order. The boxed fields use
        // writeValue so that a null survives the round trip.
        dest.writeString(mColorScheme);
        dest.writeString(mCharset);
        dest.writeValue(mPort);
        dest.writeValue(mFontSize);
        dest.writeValue(mCursorBlink);
    }

    public TelnetConfigWithoutForeign(String colorScheme, Integer port,
                                 Integer fontSize, String charset, Boolean isCursorBlink) {
        mColorScheme = colorScheme;
        // A non-empty scheme is lower-cased, so "Monokai" becomes "monokai"; a null or empty
        // scheme is kept as given.
        if (!TextUtils.isEmpty(mColorScheme)) {
            mColorScheme = mColorScheme.toLowerCase();
        }

        mPort = port;
        mFontSize = fontSize;
        // A null charset becomes an empty string here, but the parcel constructor keeps whatever
        // readString returns.
        mCharset = charset==null ? "" : charset;
        mCursorBlink = isCursorBlink;
    }

    public TelnetConfigWithoutForeign(){}

    public TelnetConfigWithoutForeign(Parcel in) {
        mColorScheme = in.readString();
        if (!TextUtils.isEmpty(mColorScheme)) {
            mColorScheme = mColorScheme.toLowerCase();
        }
        mCharset = in.readString();
        mPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
        mCursorBlink = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

}
