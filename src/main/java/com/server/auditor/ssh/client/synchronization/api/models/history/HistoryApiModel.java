/*
 * Gson model of one history connection, built whole through the constructor and read only through
 * getters; it has no setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

/**
 * One connection of the history as the app writes it, encrypted, into an entry's "command"
 * (version_code 1): where it went, how and when.
 */
public class HistoryApiModel extends ApiVersionedModel {

    @SerializedName(value = "title")
    private String mTitle;

    @SerializedName(value = "host")
    private String mHost;

    /**
     * Boxed, so an absent port stays null; callers must check it before unboxing.
     */
    @SerializedName(value = "port")
    private Integer mPort;

    @SerializedName(value = "username")
    private String mUserName;

    @SerializedName(value = "type")
    private String mType;

    @SerializedName(value = "os_name")
    private String mOsName;

    /**
     * The creation time is kept as the string given and is never parsed here.
     */
    @SerializedName(value = "created_at")
    private String mCreatedAt;

    public HistoryApiModel(String title, String host, Integer port, String userName, String type,
                           String osName, String createdAt) {
        // Every instance built through this constructor gets version 1, whatever the caller
        // passes.
        mVersionCode = 1;
        mTitle = title;
        mHost = host;
        mPort = port;
        mUserName = userName;
        mType = type;
        mOsName = osName;
        mCreatedAt = createdAt;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHost() {
        return mHost;
    }

    public Integer getPort() {
        return mPort;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getType() {
        return mType;
    }

    public String getOsName() {
        return mOsName;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }
}
