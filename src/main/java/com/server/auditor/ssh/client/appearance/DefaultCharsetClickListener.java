/*
 * Handles the header's default button: it reports null, meaning the default charset, through the
 * dialog's callback and pops the picker off the back stack.
 */
package com.server.auditor.ssh.client.appearance;

import android.view.View;

class DefaultCharsetClickListener implements View.OnClickListener{

    DefaultCharsetClickListener(CharsetDialog dialog){
        this.charsetFragment = dialog;
    }

    final CharsetDialog charsetFragment;

    @Override
    public void onClick(View v) {
        charsetFragment.itemChosenCallback.onItemPicked(null);
        charsetFragment.close(charsetFragment.getFragmentManager());
    }
}
