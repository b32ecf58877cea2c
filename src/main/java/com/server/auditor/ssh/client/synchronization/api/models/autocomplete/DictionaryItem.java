/*
 * Gson fills the command and rating from the dictionary JSON; an entry without a rating reads as
 * 0, and nothing here changes either value.
 */
package com.server.auditor.ssh.client.synchronization.api.models.autocomplete;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a bundled autocomplete dictionary: a command and its rating.
 */
public class DictionaryItem {

    @SerializedName(value = "command")
    private String mCommand;

    @SerializedName(value = "rating")
    private int mRating;

    public String getCommand() {
        return mCommand;
    }

    public int getRating() {
        return mRating;
    }
}
