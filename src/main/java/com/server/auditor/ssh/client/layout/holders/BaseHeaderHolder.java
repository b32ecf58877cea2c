package com.server.auditor.ssh.client.layout.holders;

import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * A section header row: one text.
 */
public abstract class BaseHeaderHolder<T> extends BaseViewHolder<T> {

    private final TextView titleView;

    public BaseHeaderHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.text1);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
