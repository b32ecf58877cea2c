/*
 * Holds a snippet's title and script for the lists and for sending to a terminal, built from a
 * stored model, a copy or a Parcel. Constructors chain from fewest to most arguments, so each
 * field has one place where it is set. Equality rests on id, title and script, and ignores the run
 * flags.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * A snippet as the lists and the terminal use it: title, script, its row id (-1 for a command
 * that is not stored), whether it runs at once and whether the session closes after it.
 */
public class SnippetItem implements Parcelable {

    public static final Creator<SnippetItem> CREATOR = new SnippetItemCreator();

    /**
     * Null unless a constructor that takes a title is used.
     */
    private String mTitle;
    private String mScript;
    private long mId = -1;
    private boolean mExecute;
    private boolean mCloseAfterRun;

    /**
     * Leaves the title null and both flags false.
     */
    public SnippetItem(String script, long id) {
        mScript = script;
        mId = id;
    }

    public SnippetItem(String title, String script, long id) {
        this(script, id);
        mTitle = title;
    }

    public SnippetItem(String title, String script, long id, boolean execute) {
        this(title, script, id);
        mExecute = execute;
    }

    public SnippetItem(SnippetDBModel model) {
        this(model.getTitle(), model.getExpression(), model.getIdInDatabase());
        // Only this constructor takes the close setting from the model. Execute stays false.
        mCloseAfterRun = model.getCloseAfterRunDefault();
    }

    public SnippetItem(SnippetItem item) {
        // Copies every field, so the copy compares equal to the source.
        this(item.mTitle, item.mScript, item.mId, item.mExecute);
        mCloseAfterRun = item.mCloseAfterRun;
    }

    /**
     * Must keep writeToParcel's order. PortKnockingItem reads its host id right after these five
     * fields.
     */
    protected SnippetItem(Parcel in) {
        mTitle = in.readString();
        mScript = in.readString();
        mId = in.readLong();
        mExecute = in.readByte() != 0;
        mCloseAfterRun = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mScript);
        dest.writeLong(mId);
        dest.writeByte((byte) (mExecute ? 1 : 0));
        dest.writeByte((byte) (mCloseAfterRun ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getScript() {
        return mScript;
    }

    public void setScript(String script) {
        mScript = script;
    }

    public long getId() {
        return mId;
    }

    public boolean isExecute() {
        return mExecute;
    }

    public void setExecute(boolean execute) {
        mExecute = execute;
    }

    public boolean isCloseAfterRun() {
        return mCloseAfterRun;
    }

    public void setCloseAfterRun(boolean closeAfterRun) {
        mCloseAfterRun = closeAfterRun;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnippetItem)) return false;
        SnippetItem other = (SnippetItem) o;
        // Two unsaved commands, with id -1, and the same title and script compare equal even when
        // their flags differ.
        return mId == other.mId && android.text.TextUtils.equals(mTitle, other.mTitle)
                && android.text.TextUtils.equals(mScript, other.mScript);
    }

    @Override
    public int hashCode() {
        // Leaves out the title, which equals does compare. Equal items still hash alike, because
        // every field used here is also compared.
        int result = (int) (mId ^ (mId >>> 32));
        return 31 * result + (mScript != null ? mScript.hashCode() : 0);
    }
}
