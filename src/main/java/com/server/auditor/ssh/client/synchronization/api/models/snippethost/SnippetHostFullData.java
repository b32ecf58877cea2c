/*
 * Gson target for one link from a snippet to a host, filled by reflection and read through
 * getters; it has no setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A snippet-to-host link as the server sends it: the snippet and the host as references.
 */
public class SnippetHostFullData implements CryptoErrorInterface {

    /**
     * Primitive, so a missing id reads as 0; getId exposes it through CryptoErrorInterface.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    /**
     * Boxed, so an absent local_id stays null rather than 0.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Despite the "Id" in its name, this holds a WithRecourseId reference object, not a number.
     */
    @Expose
    @SerializedName("snippet")
    private WithRecourseId mSnippetId;

    @Expose
    @SerializedName("host")
    private WithRecourseId mHostId;

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public WithRecourseId getSnippet() {
        return mSnippetId;
    }

    public WithRecourseId getHost() {
        return mHostId;
    }
}
