/*
 * Shows a one-time dialog with a more-details link and an OK button, sized to a fixed width from
 * resources. show checks launch-count and first-launch preferences plus a shown flag. Whether or
 * not the dialog appears, show sets that flag, so every later call returns false while the
 * preference stays set. The class itself is the click listener for both buttons, and the OK
 * handler cancels the dialog field assigned in show.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;

public class BrandingDialog implements View.OnClickListener {

    private Context context;

    private AlertDialog dialog;
    private AppPreferences prefs;
    private LayoutInflater inflater;

    public BrandingDialog(Context context) {
        this.context = context;
        prefs = AppSettings.getInstance().getPreferences();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Example: launch_count 3 with the flag unset gives true. A fresh store (count 0, first-launch
     * date missing and so -1) gives false. A first-launch date stored as exactly 0 also qualifies.
     */
    private boolean shouldShowBranding() {
        int launchCount = prefs.getInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0);
        long firstLaunchDate = prefs.getLong("date_firstlaunch", -1);
        boolean alreadyShown = prefs.getBoolean("rebranding_dialog_already_shown", false);
        return ((launchCount > 0) || firstLaunchDate == 0) && !alreadyShown;
    }

    public boolean show() {
        if(shouldShowBranding())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = inflater.inflate(R.layout.dialog_branding_layout,
                    null);
            builder.setView(dialogView);
            dialog = builder.create();

            bindViews(dialogView);
            dialog.show();

            // The current window attributes are copied first, so only width, height and gravity
            // change and every other attribute is kept.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_branding_width);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            prefs.edit().putBoolean("rebranding_dialog_already_shown", true).apply();

            return true;
        } else {
            // The flag is set even when nothing is shown, so a store that does not qualify now is
            // never checked again.
            prefs.edit().putBoolean("rebranding_dialog_already_shown", true).apply();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brandingMoreDetailsBtn:
                // The target address comes from a string resource and is opened by whatever
                // activity handles ACTION_VIEW for that URI.
                Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.torsano_web_site)));
                context.startActivity(installIntent);
                break;
            case R.id.btnOkay:
                // This handler is only registered from bindViews, which show calls after assigning
                // dialog, so dialog is non-null here.
                if (dialog.isShowing())
                    dialog.cancel();
                break;
        }
    }

    private void bindViews(View dialogView) {
        final TextView buttonMoreDetails = (TextView) dialogView.findViewById(R.id.brandingMoreDetailsBtn);
        // The label text is parsed as HTML from a string resource before both views receive this
        // object as click listener.
        buttonMoreDetails.setText(Html.fromHtml(context.getString(R.string.find_out_more_at_torsano_com)));
        dialogView.findViewById(R.id.btnOkay).setOnClickListener(this);
        dialogView.findViewById(R.id.brandingMoreDetailsBtn).setOnClickListener(this);
    }
}
