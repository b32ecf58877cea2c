/*
 * Light copy of an SSH key's database id, label and type, taken once at construction; a null or
 * empty type becomes "Unknown".
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyInfo {
    private int id;
    private String label;
    private String keyType;

    public SshKeyInfo(SshKeyDBModel key) {
        // The long database id is narrowed to int here.
        this.id = (int) key.getIdInDatabase();
        this.label = key.getLabel();
        this.keyType = key.getKeyType();
        if (TextUtils.isEmpty(keyType)) {
            keyType = "Unknown";
        }
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getKeyType() {
        return keyType;
    }
}
