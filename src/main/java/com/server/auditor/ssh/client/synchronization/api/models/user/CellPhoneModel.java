/*
 * Gson request body holding a single phone number, set once in the constructor, with no getter or
 * setter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Two-factor request body: "cellphone".
 */
public class CellPhoneModel {

    @Expose
    @SerializedName("cellphone")
    private String mPhone;

    public CellPhoneModel(String phone) {
        mPhone = phone;
    }
}
