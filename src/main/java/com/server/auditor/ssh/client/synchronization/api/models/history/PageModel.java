/*
 * Gson model of a history page's paging data, read only through getters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

/**
 * The "meta" block of a history page: its limit and offset, the total count and the next page's
 * address, null on the last page.
 */
public class PageModel {

    /**
     * These are primitive ints, so a key missing from the answer reads as 0 rather than null.
     */
    @SerializedName(value = "limit")
    private int mLimit;

    @SerializedName(value = "offset")
    private int mOffset;

    @SerializedName(value = "total_count")
    private int mTotalCount;

    /**
     * Kept as the address string the server sent, not split into its limit and offset.
     */
    @SerializedName(value = "next")
    private String mNext;

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public String getNext() {
        return mNext;
    }
}
