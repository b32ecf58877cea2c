/*
 * Click handler that asks the ShortcutsFragment to open its group picker; the fragment is its only
 * state.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

class FragmentClickListener
implements View.OnClickListener {
    final ShortcutsFragment fragment;

    FragmentClickListener(ShortcutsFragment shortcutsFragment) {
        this.fragment = shortcutsFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.openGroupPicker();
    }
}
