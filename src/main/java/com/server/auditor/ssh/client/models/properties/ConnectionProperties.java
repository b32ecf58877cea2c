/*
 * Holds the terminal settings that every connection type shares, and the rules for copying,
 * parcelling and inheriting them. The subclass copy constructors, parcel constructors,
 * writeToParcel and mergeFrom each call the version here first and then handle their own fields.
 * So the parcel layout is this class's fields followed by the subclass's. Null means unset, and
 * that is what mergeFrom fills from a parent.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;

import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * What every kind of connection has: colour scheme, font size, charset and a startup snippet. A
 * null value is taken from the host's group, then from the app's settings.
 */
public abstract class ConnectionProperties {

    protected String mColorScheme;
    protected Integer mFontSize;
    protected String mCharset;
    protected SnippetItem mStartupSnippet;
    /**
     * A primitive that starts true; it can never be null, so mergeFrom never inherits it.
     */
    protected boolean mNeedShowTerminal = true;

    protected ConnectionProperties() {
    }

    protected ConnectionProperties(ConnectionProperties properties) {
        mColorScheme = properties.mColorScheme;
        mFontSize = properties.mFontSize;
        mCharset = properties.mCharset;
        // The snippet is copied, so editing the copy's snippet leaves the source untouched;
        // strings and boxed numbers are immutable and shared.
        mStartupSnippet = properties.mStartupSnippet == null ? null
                : new SnippetItem(properties.mStartupSnippet);
        mNeedShowTerminal = properties.mNeedShowTerminal;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either one alone shifts every
     * later field.
     */
    protected ConnectionProperties(Parcel in) {
        mColorScheme = in.readString();
        mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
        mCharset = in.readString();
        mStartupSnippet = in.readParcelable(SnippetItem.class.getClassLoader());
        mNeedShowTerminal = in.readByte() != 0;
    }

    protected void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mColorScheme);
        dest.writeValue(mFontSize);
        dest.writeString(mCharset);
        dest.writeParcelable(mStartupSnippet, flags);
        dest.writeByte((byte) (mNeedShowTerminal ? 1 : 0));
    }

    /**
     * Fills each empty value from the given properties, keeping the values already set.
     */
    protected void mergeFrom(ConnectionProperties parent) {
        // A null parent leaves every value as it is.
        if (parent == null) {
            return;
        }
        if (mColorScheme == null) mColorScheme = parent.mColorScheme;
        if (mFontSize == null) mFontSize = parent.mFontSize;
        if (mCharset == null) mCharset = parent.mCharset;
        // Unlike the copy constructor, this shares the parent's snippet instead of copying it.
        if (mStartupSnippet == null) mStartupSnippet = parent.mStartupSnippet;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    public SnippetItem getStartupSnippet() {
        return mStartupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        mStartupSnippet = startupSnippet;
    }

    public boolean isNeedShowTerminal() {
        return mNeedShowTerminal;
    }

    public void setNeedShowTerminal(boolean needShowTerminal) {
        mNeedShowTerminal = needShowTerminal;
    }

    /**
     * The value the group's chain gives for this kind of connection, or null.
     */
    public String getMergedColorScheme(long groupId) {
        return getGroupProperties(groupId).getColorScheme();
    }

    public Integer getMergeFontSize(long groupId) {
        return getGroupProperties(groupId).getFontSize();
    }

    public String getMergedCharset(long groupId) {
        return getGroupProperties(groupId).getCharset();
    }

    /**
     * Opens a new GroupDBAdapter on the app's content resolver on every call. TelnetProperties
     * read the telnet chain; every other subclass, LocalProperties included, reads the ssh chain.
     */
    private ConnectionProperties getGroupProperties(long groupId) {
        GroupDBAdapter groups = new GroupDBAdapter(AppSettings.getInstance().getContext().getContentResolver());
        return this instanceof TelnetProperties ? groups.getMergedTelnetProperties(groupId)
                : groups.getMergedSshProperties(groupId);
    }
}
