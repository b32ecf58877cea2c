/*
 * Read-only Gson target for one page of history: the records under objects and the page metadata
 * under meta, exposed as a PageModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryPageResponse {

    @SerializedName(value = "objects")
    private List<HistoryRemote> mObjects;

    @SerializedName(value = "meta")
    private PageModel mPageModel;

    public List<HistoryRemote> getObjects() {
        return mObjects;
    }

    public PageModel getPageModel() {
        return mPageModel;
    }
}
