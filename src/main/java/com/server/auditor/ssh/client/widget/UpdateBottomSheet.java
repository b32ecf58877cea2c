/*
 * Bottom sheet whose button opens the app's store page for an update, choosing Google Play when
 * Play services are available and the website link otherwise. The view is built in the
 * constructor, and a click opens the link and then hides the sheet.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.server.auditor.ssh.client.R;

public class UpdateBottomSheet extends BottomSheetDialog {
    private Context context;
    private Button updateButton;

    public UpdateBottomSheet(Context context) {
        super(context);
        this.context = context;
        create();
    }


    /**
     * Any result other than SUCCESS, such as missing or outdated services, counts as unavailable.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS;
    }

    private void openStoreLink() {
        if (isPlayServicesAvailable()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getResources().getString(R.string.google_play_link))));
        } else {
            String url = context.getResources().getString(R.string.site_android_link);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        }
    }

    @Override
    public void create() {
        final View view = getLayoutInflater().inflate(R.layout.layout_update_bottom_sheet, null);
        setContentView(view);

        // The update button uses the enable_sync_button id from the update layout.
        updateButton = (Button) view.findViewById(R.id.enable_sync_button);
        updateButton.setOnClickListener(v -> {
            openStoreLink();
            // hide() keeps the dialog instance, unlike dismiss(), so the same sheet can be shown
            // again.
            hide();
        });
    }

}
