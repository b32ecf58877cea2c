/*
 * Turns a piece of hint text into a link. When tapped, the link asks the system to view a fixed
 * web article through the owning fragment, and it is drawn like plain text.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "More information" link of the port knocking editor's hint: opens a description of port
 * knocking in the browser.
 */
class MoreInfoSpan extends ClickableSpan {
    private static final String MORE_INFO_URL = "https://en.wikipedia.org/wiki/Port_knocking";

    final PortKnockingEditFragment fragment;

    MoreInfoSpan(PortKnockingEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // Once the fragment is detached there is no activity to start from, so the tap is ignored.
        if (fragment.getActivity() == null) {
            return;
        }
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_INFO_URL)));
        } catch (ActivityNotFoundException e) {
            // No browser: the link does nothing.
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Not calling super leaves out both the default underline and the default link colour, so
        // the span looks like the surrounding text.
        ds.setUnderlineText(false);
    }
}
