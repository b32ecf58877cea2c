/*
 * Confirmation screen shown after an invite is sent: reads the email from the activity-scoped
 * TeamInvitationViewModel, shows it in white under the sent-instructions text, and wires the close
 * and return buttons to listeners that set the activity's result and finish it. Views are found
 * through a per-id cache that onDestroyView empties.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class TeamInvitationSentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so this fragment sees the same view model, and its value, as
            // other fragments of that activity.
            ViewModel model = ViewModelProviders.of(activity).get(TeamInvitationViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(it\u2026ionViewModel::class.java)");
            this.viewModel = (TeamInvitationViewModel) model;
        }
        return inflater.inflate(R.layout.team_invitation_sent_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);

        final SpannableStringBuilder content = new SpannableStringBuilder(getString(R.string.we_ve_sent_instructions_to));
        content.append("\n");

        // The span starts after the text and the newline: for a 20-character text pos is 21, and a
        // 16-character email is coloured from 21 to 37. EXCLUSIVE_EXCLUSIVE keeps text appended at
        // either edge uncoloured.
        final int pos = content.length();
        content.append(viewModel.getValue());
        content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), R.color.white)), pos, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(ViewIds.we_ve_sent_instructions);
        appCompatTextView.setText((CharSequence) content, TextView.BufferType.SPANNABLE);

        ((ImageView) findCachedView(ViewIds.close_button)).setOnClickListener(new InvitationCloseClickListener(this));
        ((MaterialButton) findCachedView(ViewIds.return_to_torsano_button)).setOnClickListener(new ReturnToAppClickListener(this));
    }

    private HashMap viewCache;

    /**
     * Creates the map on first use and looks each id up once in the current view; returns null
     * while the fragment has no view. A null lookup is stored too, but reads as a miss and is
     * searched again next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops the cache from returning views of the destroyed hierarchy once the
        // view is recreated.
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    private TeamInvitationViewModel viewModel;

}
