/*
 * Default click handler for every picker: it reads the tapped item from the fragment's adapter,
 * passes it to the pick callback and closes the picker.
 */
package com.server.auditor.ssh.client.appearance;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {

    ListItemClickListener(IdentityPickerFragment fragment) {
        this.fragment = fragment;
    }

    final IdentityPickerFragment fragment;

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object selectedItem = fragment.adapter.getItem(position);
        // itemChosenCallback must be set before the user can tap, or this throws a
        // NullPointerException.
        fragment.itemChosenCallback.onItemPicked(selectedItem);
        fragment.close(fragment.getFragmentManager());
    }
}
