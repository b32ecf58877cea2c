/*
 * Runnable that makes the four PIN-entry dot images of a PinScreenActivity invisible, looking each
 * one up by the first four ids in PinScreenActivity.dotIds.
 */
package com.server.auditor.ssh.client.pincode;

import android.view.View;
import android.widget.ImageView;

class HideIconsTask implements Runnable {

    final PinScreenActivity activity;

    HideIconsTask(PinScreenActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < 4; i ++){
            ImageView dot = (ImageView) activity.findViewById(PinScreenActivity.dotIds[i]);
            dot.setVisibility(View.INVISIBLE);
        }
    }
}
