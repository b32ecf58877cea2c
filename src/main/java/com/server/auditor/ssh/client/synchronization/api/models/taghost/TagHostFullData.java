/*
 * Gson target for one link from a tag to a host, filled by reflection and read through getters; it
 * has no setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A tag-to-host link as the server sends it: the tag and the host as references.
 */
public class TagHostFullData implements CryptoErrorInterface {

    /**
     * Primitive, so a missing id reads as 0; getId exposes it through CryptoErrorInterface.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    /**
     * Boxed, so an absent local_id stays null.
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
     * Holds a WithRecourseId reference, not a number, despite the field's name.
     */
    @Expose
    @SerializedName("tag")
    private WithRecourseId mTagId;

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

    public WithRecourseId getTag() {
        return mTagId;
    }

    public WithRecourseId getHost() {
        return mHostId;
    }
}
