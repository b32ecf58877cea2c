/*
 * Holder for the icon, title, detail and subtitle views of one list row, as public fields for
 * direct access.
 */
package com.server.auditor.ssh.client.models.b;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViews {

    public ImageView iconView;
    public TextView titleView;
    public TextView detailView;
    public TextView subtitleView;

}
