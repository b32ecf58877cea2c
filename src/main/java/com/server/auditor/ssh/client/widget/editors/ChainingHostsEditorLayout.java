/*
 * Shows a host's chaining setting and opens ChainingHostsEditFragment to edit it. Callers supply
 * the host name, the edited host, the current chain and a FragmentManager through setters. A tap
 * on the row or the button replaces content_frame with the editor and pushes it onto the back
 * stack, and the fragment reports changes through a listener that overwrites chainingHost. Outside
 * pro mode the row is not wired and the button starts OnboardingActivity instead. setEnabled later
 * rewires or removes the listeners.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.chaining.ChainingHostsEditFragment;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

public class ChainingHostsEditorLayout extends ConstraintLayout {

    private ConstraintLayout rootLayout;
    private Host editedHost;
    private TextView premiumTitle;
    private Context context;
    private TextView hostTextView;
    private ImageButton chainButton;
    private ChainingHost chainingHost;
    private String host;
    private FragmentManager fragmentManager;

    public ChainingHostsEditorLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        rootLayout = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.chaining_hosts_editor_item_layout, this);
        hostTextView = (TextView) rootLayout.findViewById(R.id.ssh_chaining_hosts_text_view);
        premiumTitle = (TextView) rootLayout.findViewById(R.id.premium_title);
        chainButton = (ImageButton) rootLayout.findViewById(R.id.ssh_chaining_hosts_button);

        if (AppSettings.getInstance().isProMode()) {
            premiumTitle.setVisibility(View.GONE);
            TypedArray attrs = hostTextView.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutDescriptionColor
            });
            hostTextView.setHintTextColor(attrs.getInt(0, 0));

            // Theme id 0 gets the blue button background; every other id gets the green one.
            if (AppSettings.getInstance().getThemeId() == 0) {
                chainButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                chainButton.setBackgroundResource(R.drawable.circle_btn_green);
            }

            rootLayout.setOnClickListener(view -> openHostEditor());
            chainButton.setOnClickListener(view -> openHostEditor());

        } else {
            premiumTitle.setVisibility(View.VISIBLE);
            TypedArray attrs = hostTextView.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutDescriptionColor
            });
            hostTextView.setHintTextColor(attrs.getInt(0, 0));
            chainButton.setBackgroundResource(R.drawable.circle_btn_inactive);

            // Casts the view's context to Activity, so the layout must be inflated with an
            // activity context rather than an application context.
            chainButton.setOnClickListener(view -> {
                Activity contextActivity = (Activity) view.getContext();
                OnboardingActivity.start(contextActivity, 102);
            });
        }
    }

    /**
     * Returns without action until setHost has supplied a non-empty name. Needs setFragmentManager
     * before the first tap.
     */
    private void openHostEditor() {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // Creates an empty chain on first use so the fragment always receives a non-null
        // ChainingHost.
        if (chainingHost == null) {
            chainingHost = new ChainingHost();
        }

        ChainingHostsEditFragment hostsEditFragment =
                ChainingHostsEditFragment.newInstance(host, chainingHost, editedHost);
        // Only the field is updated here. The text view keeps its old header until setChainingHost
        // runs again.
        hostsEditFragment.setOnChainChangedListener(chainingHost -> this.chainingHost = chainingHost);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, hostsEditFragment);
        // Adding the transaction to the back stack lets Back return from the editor to this form.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Replaces the stored chain and refreshes the text at once. Null shows an empty field.
     */
    public void setChainingHost(ChainingHost chainingHost) {
        this.chainingHost = chainingHost;
        showHost(chainingHost);
    }

    public void setEditedHost(Host editedHost) {
        this.editedHost = editedHost;
    }

    /**
     * Unlike initView, this path does not check pro mode. Enabling wires the editor listeners, and
     * disabling clears both click listeners.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            TypedArray attrs = hostTextView.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutDescriptionColor
            });
            hostTextView.setHintTextColor(attrs.getInt(0, 0));

            if (AppSettings.getInstance().getThemeId() == 0) {
                chainButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                chainButton.setBackgroundResource(R.drawable.circle_btn_green);
            }

            rootLayout.setOnClickListener(view -> openHostEditor());
            chainButton.setOnClickListener(view -> openHostEditor());

        } else {
            TypedArray attrs = hostTextView.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutDescriptionColor
            });
            hostTextView.setHintTextColor(attrs.getInt(0, 0));
            chainButton.setBackgroundResource(R.drawable.circle_btn_inactive);

            rootLayout.setOnClickListener(null);
            chainButton.setOnClickListener(null);
        }
    }

    /**
     * Only stores the name. openHostEditor reads it on tap, so it can be set any time after
     * inflation.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * A null host clears the text but leaves any previous tag on the view.
     */
    private void showHost(ChainingHost host) {
        if (host != null) {
            hostTextView.setText(host.getHeader());
            hostTextView.setTag(host);
        } else {
            hostTextView.setText("");
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

}
