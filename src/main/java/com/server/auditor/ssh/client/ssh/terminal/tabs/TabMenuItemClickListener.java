/*
 * Click handler for one context menu row that reports its fixed row index to the adapter's
 * listener, reading that listener when the click happens.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.view.View;

class TabMenuItemClickListener implements View.OnClickListener {
    final TabContextMenuAdapter adapter;
    final int position;

    TabMenuItemClickListener(
            TabContextMenuAdapter adapter,
            int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onMenuItemSelected(position);
    }
}
