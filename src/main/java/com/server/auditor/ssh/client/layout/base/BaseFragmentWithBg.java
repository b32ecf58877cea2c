/*
 * Subclasses call wrapContent to place their view in the base_fragment_with_bg layout.
 */
package com.server.auditor.ssh.client.layout.base;

import android.view.View;

import com.server.auditor.ssh.client.R;

public abstract class BaseFragmentWithBg extends BaseContainerFragment {

    protected View wrapContent(View v) {
        return wrapInLayout(v, R.layout.base_fragment_with_bg);
    }
}
