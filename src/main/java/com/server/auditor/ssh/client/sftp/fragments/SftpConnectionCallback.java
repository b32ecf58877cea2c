/*
 * Handles the outcome of an SFTP connection attempt for one pane (tab) of the SftpFragment whose
 * ConnectionLoader is held in slots. Errors and cancellations are handled on the UI thread, where
 * the pane is reopened on SftpConnector.LOCAL_CONNECTION. A successful connection instead stores
 * the file manager's SSH connection in the slot that belongs to the pane. The pane is identified
 * by comparing tab with the fragment's firstFragment: a match uses slots.connection, and any other
 * pane uses slots.nextConnection.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.Activity;

import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.SftpConnectionListener;
import com.server.auditor.ssh.client.sftpbrowser.SftpConnector;

class SftpConnectionCallback implements SftpConnectionListener {
    final SftpFragment.ConnectionLoader slots;
    final SftpFragment2 tab;

    SftpConnectionCallback(SftpFragment.ConnectionLoader slots, SftpFragment2 tab) {
        this.slots = slots;
        this.tab = tab;
    }

    @Override
    public void onConnectionError(String message) {
        // The activity can be null once the fragment is detached, and in that case the error is
        // dropped without reopening anything.
        if (this.slots.fragment.getActivity() != null) {
            Activity activity = this.slots.fragment.getActivity();
            SftpFragment2 tab = this.tab;
            activity.runOnUiThread(() -> {
                // This is checked again inside the posted task because the fragment may be removed
                // between posting the task and running it.
                if(!this.slots.fragment.isAdded()){
                    return;
                }
                tab.showBlockerIfActive();
                // Without a connection yet, the pane falls back to the local one
                if(tab.equals(slots.fragment.firstFragment)){
                    if(this.slots.connection == null)
                        this.slots.connection = SftpConnector.LOCAL_CONNECTION;
                    this.slots.openConnection(this.slots.connection, tab);
                } else {
                    if(this.slots.nextConnection == null)
                        this.slots.nextConnection = SftpConnector.LOCAL_CONNECTION;
                    this.slots.openConnection(this.slots.nextConnection, tab);
                }
            });
        }
    }

    @Override
    public void onConnectionCancelled() {
        if (this.slots.fragment.getActivity() != null) {
            Activity activity = this.slots.fragment.getActivity();
            SftpFragment2 tab = this.tab;
            activity.runOnUiThread(() -> {
                if(!this.slots.fragment.isAdded())
                    return;
                tab.showBlockerIfActive();
                if(tab.equals(slots.fragment.firstFragment)){
                    // Unlike the error path, a cancel always overwrites the slot with the local
                    // connection, even if a remote one was stored.
                    this.slots.connection = SftpConnector.LOCAL_CONNECTION;
                    this.slots.openConnection(this.slots.connection, tab);
                } else {
                    this.slots.nextConnection = SftpConnector.LOCAL_CONNECTION;
                    this.slots.openConnection(this.slots.nextConnection, tab);
                }
            });
        }
    }

    @Override
    public void onConnected(AbstractFileManager fileManager) {

        // There is no runOnUiThread hop here, and nothing is recorded if the fragment is no longer
        // added.
        if(!this.slots.fragment.isAdded())
            return;

        if(tab.equals(this.slots.fragment.firstFragment))
            this.slots.connection = fileManager.getSshConnection();
        else
            this.slots.nextConnection = fileManager.getSshConnection();

        tab.setSftpConnection(fileManager);
        if(this.slots.fragment.tabLayout != null){
            // The selected position is read before setupWithViewPager repopulates the tabs and
            // restored afterwards without animation, so the user's tab choice survives the
            // rebuild.
            int selectedIndex = this.slots.fragment.tabLayout.getSelectedTabPosition();
            this.slots.fragment.tabLayout.setupWithViewPager(this.slots.fragment.viewPager);
            this.slots.fragment.viewPager.setCurrentItem(selectedIndex,false);
        }
    }
}
