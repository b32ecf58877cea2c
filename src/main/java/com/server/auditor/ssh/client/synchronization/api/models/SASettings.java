/*
 * Moves the account-wide settings between the app's default SharedPreferences and the server's
 * JSON. The Context constructor takes a snapshot of the four preference values to send, Gson fills
 * the same fields from a response, and apply writes them back into preferences. As a Parcelable it
 * is written and read in one fixed order: the flag as a byte, then colour scheme, font size and
 * font.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The settings an account keeps on the server and every device applies: whether keys and
 * passwords are synced, and the terminal's colour scheme, font and font size.
 */
public class SASettings implements Parcelable {

    /**
     * Keys into the default preferences; each must equal the key the setting is stored under, or
     * sync reads defaults and writes a separate entry.
     */
    private static final String KEY_SYNC_IDENTITIES = "use_sync_keys_and_passwords";
    private static final String KEY_COLOR_SCHEME = "color_scheme_settings";
    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_FONT = "fontTerminal";

    @Expose
    @SerializedName("synchronize_key")
    private boolean mSyncIdentities;

    @Expose
    @SerializedName("color_scheme")
    private String mColorScheme;

    @Expose
    @SerializedName("font_size")
    private String mFontSize;

    @Expose
    @SerializedName("font")
    private String mFont;

    /**
     * Reads the current values from the app's preferences.
     */
    public SASettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing preferences give false for the flag and null for the strings, and apply later
        // skips those nulls.
        mSyncIdentities = preferences.getBoolean(KEY_SYNC_IDENTITIES, false);
        mColorScheme = preferences.getString(KEY_COLOR_SCHEME, null);
        mFontSize = preferences.getString(KEY_FONT_SIZE, null);
        mFont = preferences.getString(KEY_FONT, null);
    }

    protected SASettings(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        mSyncIdentities = in.readByte() != 0;
        mColorScheme = in.readString();
        mFontSize = in.readString();
        mFont = in.readString();
    }

    public boolean isSyncIdentities() {
        return mSyncIdentities;
    }

    /**
     * Writes the server's values into the app's preferences; values the server does not hold are
     * left as they are.
     */
    public void apply(Context context) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The flag has no null state, so it is always written, false included. A string is written
        // only when present, so a null font size from the server keeps the device's current size.
        editor.putBoolean(KEY_SYNC_IDENTITIES, mSyncIdentities);
        if (mColorScheme != null) {
            editor.putString(KEY_COLOR_SCHEME, mColorScheme);
        }
        if (mFontSize != null) {
            editor.putString(KEY_FONT_SIZE, mFontSize);
        }
        if (mFont != null) {
            editor.putString(KEY_FONT, mFont);
        }
        // apply queues the disk write instead of blocking; the new values are visible in memory at
        // once.
        editor.apply();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mSyncIdentities ? 1 : 0));
        dest.writeString(mColorScheme);
        dest.writeString(mFontSize);
        dest.writeString(mFont);
    }

    public static final Creator<SASettings> CREATOR = new Creator<SASettings>() {
        @Override
        public SASettings createFromParcel(Parcel in) {
            return new SASettings(in);
        }

        @Override
        public SASettings[] newArray(int size) {
            return new SASettings[size];
        }
    };
}
