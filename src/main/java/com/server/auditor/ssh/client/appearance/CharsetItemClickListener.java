/*
 * Handles a row tap in the charset picker: it reads the tapped name, reports it through the
 * dialog's callback (null when it equals the default) and closes the picker.
 */
package com.server.auditor.ssh.client.appearance;

import android.view.View;
import android.widget.AdapterView;

class CharsetItemClickListener implements AdapterView.OnItemClickListener{

    CharsetItemClickListener(CharsetDialog dialog){
        this.charsetFragment = dialog;
    }

    final CharsetDialog charsetFragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // createAdapter builds a new ArrayAdapter over the dialog's items list, so
        // getItem(position) returns the name at that index.
        String item = (String) charsetFragment.createAdapter().getItem(position);
        // picking the default charset is reported as no explicit charset
        if (item.equals(charsetFragment.defaultCharset)) {
            item = null;
        }
        charsetFragment.itemChosenCallback.onItemPicked(item);
        charsetFragment.close(charsetFragment.getFragmentManager());
    }
}
