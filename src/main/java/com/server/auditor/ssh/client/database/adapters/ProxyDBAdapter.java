/*
 * Gives access to the proxy table. SshConfigDBAdapter reads rows through it by local id and builds
 * Proxy models from them.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

/**
 * The proxies of ssh configs.
 */
public class ProxyDBAdapter extends DbAdapterAbstract<ProxyDBModel> {

    public ProxyDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.PROXY);
    }

    @Override
    protected ProxyDBModel createItemFromCursor(Cursor cursor) {
        return new ProxyDBModel(cursor);
    }
}
