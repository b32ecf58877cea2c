/*
 * On click, reads the view's tag as an ItemWithFlags and passes its id to owner.onTagClick. A tag
 * of another type throws ClassCastException, and a null tag fails on the id access.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.view.View;

import com.server.auditor.ssh.client.models.b.ItemWithFlags;
import com.server.auditor.ssh.client.models.b.ItemWithId;

class TagClickListener implements View.OnClickListener {

    final HostListFragment owner;

    TagClickListener(HostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ItemWithId tag = (ItemWithFlags) view.getTag();
        owner.onTagClick(tag.id);
    }
}
