/*
 * Holds a local shell connection's settings and converts them to and from the stored config row
 * and a Parcel. The shared settings come from the base class. This class adds only the shell path
 * and its arguments, parcelled after the base fields.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * The settings of a local shell: the shell's path and arguments and the terminal's look. Local
 * hosts take nothing from a group.
 */
public class LocalProperties extends ConnectionProperties implements Parcelable {

    /**
     * Rebuilds objects written by writeToParcel through the protected parcel constructor.
     */
    public static final Creator<LocalProperties> CREATOR = new Creator<LocalProperties>() {
        @Override
        public LocalProperties createFromParcel(Parcel in) {
            return new LocalProperties(in);
        }

        @Override
        public LocalProperties[] newArray(int size) {
            return new LocalProperties[size];
        }
    };

    private String mLocalPath;
    private String mLocalArgv;

    public LocalProperties() {
    }

    public LocalProperties(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * Copies the base fields, including a fresh snippet copy, then the shell fields.
     */
    public LocalProperties(LocalProperties properties) {
        super(properties);
        mLocalPath = properties.mLocalPath;
        mLocalArgv = properties.mLocalArgv;
    }

    /**
     * The row holds only the snippet's id, so the snippet comes in already read. Show-terminal is
     * not in the row and stays true.
     */
    public LocalProperties(LocalConfigDBModel model, SnippetItem startupSnippet) {
        mColorScheme = model.getColorScheme();
        mFontSize = model.getFontSize();
        mCharset = model.getCharset();
        mLocalPath = model.getLocalShellPath();
        mLocalArgv = model.getLocalShellArgc();
        mStartupSnippet = startupSnippet;
    }

    /**
     * Reads path then arguments after the base fields, the order writeToParcel writes them.
     */
    protected LocalProperties(Parcel in) {
        super(in);
        mLocalPath = in.readString();
        mLocalArgv = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mLocalPath);
        dest.writeString(mLocalArgv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LocalConfigDBModel toDBModel() {
        LocalConfigDBModel model = new LocalConfigDBModel();
        model.setColorScheme(mColorScheme);
        model.setFontSize(mFontSize);
        model.setCharset(mCharset);
        model.setLocalShellPath(mLocalPath);
        model.setLocalShellArgc(mLocalArgv);
        // A missing snippet is stored as a null id. Show-terminal is not written, so the row does
        // not keep it.
        model.setStartupSnippetId(mStartupSnippet == null ? null : mStartupSnippet.getId());
        return model;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getLocalArgv() {
        return mLocalArgv;
    }

    public void setLocalArgv(String localArgv) {
        mLocalArgv = localArgv;
    }
}
