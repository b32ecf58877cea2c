/*
 * A compound view for choosing the startup snippet in connection properties. An own snippet shows
 * as text, and a parent group's snippet shows as a hint with that group's title. In pro mode the
 * row and attach button open SelectSnippetFragment, and detach clears the snippet and falls back
 * to the parent's; otherwise a premium label shows and the attach button opens onboarding.
 * setStartupSnippet updates the text, hint, stored properties and attach/detach buttons. setConfig
 * and setFragmentAndParent must be called before user interaction, because properties and
 * fragmentManager are read directly.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SelectSnippetFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;

public class SnippetEditorLayout extends ConstraintLayout {

    private final Context context;
    private ConstraintLayout rootLayout;
    private ConstraintLayout sshSnippetLayout;
    private ConnectionProperties properties;
    FragmentManager fragmentManager;
    private GroupDBModel parentGroup;
    private AppCompatTextView sshSnippetTextView;
    private TextView snippetFieldLabel;
    private TextView premiumTitle;
    private RelativeLayout flipAnimationLayout;
    private ImageButton attachButton;
    private ImageButton detachButton;
    private TextView inheritedSnippetTitle;
    private LinearLayout inheritedTitleLayout;

    public SnippetEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SnippetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SnippetEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.snippet_editor_item_layout, this);
        inheritedTitleLayout = rootLayout.findViewById(R.id.inherited_title_snippet_layout);
        inheritedSnippetTitle = rootLayout.findViewById(R.id.inherited_snippet_title);
        sshSnippetLayout = rootLayout.findViewById(R.id.ssh_snippet_layout);
        snippetFieldLabel = rootLayout.findViewById(R.id.snippet_field_label);
        sshSnippetTextView = rootLayout.findViewById(R.id.ssh_snippet_text_view);
        premiumTitle = rootLayout.findViewById(R.id.premium_title);
        flipAnimationLayout = rootLayout.findViewById(R.id.ssh_flip_animation_snippet_layout);
        attachButton = rootLayout.findViewById(R.id.ssh_attach_snippet_button);
        detachButton = rootLayout.findViewById(R.id.ssh_detach_snippet_button);
        // Pro mode is checked once at construction and decides whether the row and buttons are
        // interactive.
        if (AppSettings.getInstance().isProMode()) {
            premiumTitle.setVisibility(GONE);
            TypedArray typedArray = snippetFieldLabel.getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            snippetFieldLabel.setHintTextColor(typedArray.getInt(0, 0));

            if (AppSettings.getInstance().getThemeId() == 0) {
                attachButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                attachButton.setBackgroundResource(R.drawable.circle_btn_green);
            }

            SnippetButtonClickListener snippetButtonClickListener = new SnippetButtonClickListener();
            sshSnippetLayout.setOnClickListener(snippetButtonClickListener);
            attachButton.setOnClickListener(snippetButtonClickListener);
            detachButton.setOnClickListener(snippetButtonClickListener);
        } else {
            premiumTitle.setVisibility(VISIBLE);
            TypedArray typedArray = snippetFieldLabel.getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            snippetFieldLabel.setHintTextColor(typedArray.getInt(0, 0));
            attachButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            // Outside pro mode only the attach button reacts, and it expects the view's context to
            // be an Activity.
            attachButton.setOnClickListener(view -> {
                Activity activity = (Activity) view.getContext();
                OnboardingActivity.start(activity, 100);
            });
        }
    }

    private void loadParentSnippet() {
        // Takes the startup snippet from the parent group's merged properties and shows it as
        // inherited; parentGroup must be non-null, which the detach handler checks first.
        SnippetItem parentSnippet = HostItemLoader.getMergedProperties(Long.valueOf(parentGroup.getIdInDatabase())).getStartupSnippet();
        setMergeStartupSnippet(parentSnippet);
    }

    public <T extends ConnectionProperties> void setConfig(T properties) {
        this.properties = properties;
    }

    public void setMergeStartupSnippet(final SnippetItem snippetItem) {
        // Shows the inherited snippet only while properties hold no snippet of their own;
        // properties must have been set through setConfig before this is called.
        if (properties.getStartupSnippet() == null &&
                (properties == null || properties.getStartupSnippet() == null)) {
            // With no parent group the title is empty, and setStartupSnippet then leaves the
            // inherited-title row as it was.
            String parentTitle = parentGroup != null ? parentGroup.getTitle() : "";
            setStartupSnippet(snippetItem, true, false, parentTitle);
        }
    }

    public void setStartupSnippet(SnippetItem snippetItem,
                                boolean inherit,
                                boolean needAnimate,
                                String prevTitle) {
        // An inherited snippet is only shown as a hint next to the title of the group it comes from.
        if (inherit && snippetItem != null) {
            String snippetText = snippetItem.getTitle();
            sshSnippetTextView.setHint(snippetText);
            // An empty group title shows the hint but leaves the inherited-title row unchanged.
            if (!TextUtils.isEmpty(prevTitle)) {
                showInheritedTitle(prevTitle);
            }
        } else {
            // Reached for an explicit choice or for an inherited null; in both cases the hint is
            // cleared and the title row hidden.
            sshSnippetTextView.setHint("");
            hideInheritedTitle();
            // Only an explicit choice is written to properties; an inherited null changes just the
            // view.
            if (!inherit) {
                properties.setStartupSnippet(snippetItem);
            }
            if (snippetItem != null) {
                sshSnippetTextView.setText(snippetItem.getTitle());
                // Keeps the snippet object as the text view's tag alongside its title.
                sshSnippetTextView.setTag(snippetItem);
            } else {
                sshSnippetTextView.setText("");
            }

            // An inherited null also reaches this, and without animation it leaves the buttons as
            // they are.
            animateButtons(snippetItem, needAnimate);
        }

    }

    public void setFragmentAndParent(FragmentManager fragmentManager, GroupDBModel parentGroup) {
        this.fragmentManager = fragmentManager;
        this.parentGroup = parentGroup;
    }

    private void showInheritedTitle(String title) {
        inheritedSnippetTitle.setText(title);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    protected void showSnippetPicker() {
        final SelectSnippetFragment selectSnippetFragment = new SelectSnippetFragment();
        // The chosen snippet is handled by SnippetItemListener, which is given this layout. The
        // fragment replaces the content frame and goes on the back stack.
        selectSnippetFragment.setItemClickListener(new SnippetItemListener(this));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, selectSnippetFragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    /**
     * With animation, the flip runs forward for a new snippet and in reverse when it is removed.
     * Without animation, a snippet forces the detach button visible, while null leaves both
     * buttons unchanged.
     */
    private void animateButtons(SnippetItem snippetItem, boolean needAnimate) {
        if (needAnimate) {
            FlipAnimation flipAnim = new FlipAnimation(attachButton, detachButton);
            if (snippetItem == null) {
                flipAnim.reverse();
            }
            flipAnimationLayout.startAnimation(flipAnim);
        } else if (snippetItem != null) {
            attachButton.setVisibility(GONE);
            detachButton.setVisibility(VISIBLE);
        }
    }

    private class SnippetButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // The row and the attach button open the picker. Detach first clears the own snippet,
            // so the check in setMergeStartupSnippet passes; then, if there is a parent group,
            // that group's snippet is shown as the inherited hint.
            switch (view.getId()) {
                case R.id.ssh_attach_snippet_button:
                case R.id.ssh_snippet_layout:
                    showSnippetPicker();
                    break;
                case R.id.ssh_detach_snippet_button:
                    setStartupSnippet(null, false, true, "");
                    if (parentGroup != null) {
                        loadParentSnippet();
                    }
                    break;
            }
        }
    }
}
