/*
 * Position callback that treats the reported position as the group to remove and passes it to the
 * fragment's deleteItem.
 */
package com.server.auditor.ssh.client.shortcuts;

class FragmentPositionListener
implements PositionCallback {
    final ShortcutsFragment fragment;

    FragmentPositionListener(ShortcutsFragment shortcutsFragment) {
        this.fragment = shortcutsFragment;
    }

    @Override
    public void onPositionChanged(int position) {
        this.fragment.deleteItem(position);
    }
}
