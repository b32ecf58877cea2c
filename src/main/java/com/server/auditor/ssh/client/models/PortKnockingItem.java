/*
 * Shows a stored port-knocking sequence as a snippet, with its expression as the script and the id
 * of the host it belongs to added. It uses SnippetItem's parcel format with the host id appended
 * after it. It inherits equals and hashCode, so two items that differ only in host id compare
 * equal.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * A port-knocking sequence as the snippet lists show it: the title, the knocks as the script and
 * the host it knocks on.
 */
public class PortKnockingItem extends SnippetItem {

    /**
     * Hides SnippetItem.CREATOR, so a Parcel that holds this class is rebuilt with the host id
     * read too.
     */
    public static final Creator<PortKnockingItem> CREATOR = new PortKnockingItemCreator();

    private Long mHostId;

    public PortKnockingItem(PortKnockingDBModel model) {
        // Execute and close-after-run stay false. The snippet-model default for closing is not
        // applied here.
        super(model.getTitle(), model.getExpression(), model.getIdInDatabase());
        mHostId = model.getHostId();
    }

    public PortKnockingItem(PortKnockingItem item) {
        super(item);
        mHostId = item.mHostId;
    }

    protected PortKnockingItem(Parcel in) {
        super(in);
        // readValue keeps a null host id null. It is read after all the base fields.
        mHostId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mHostId);
    }

    public Long getHostId() {
        return mHostId;
    }
}
