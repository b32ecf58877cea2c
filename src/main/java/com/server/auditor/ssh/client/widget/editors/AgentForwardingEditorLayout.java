/*
 * Edits whether agent forwarding is on for an SshProperties object through one checkbox. setConfig
 * binds the host's own config, setMergedConfig may then show an inherited value, and applyToConfig
 * writes the box back only while the state is the host's own. The isOwnConfig and suppressListener
 * flags are shared with AgentForwardingCheckListener so that programmatic setChecked calls are
 * told apart from user taps. Outside pro mode the box is disabled and the setters leave it alone.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class AgentForwardingEditorLayout extends ConstraintLayout {

    private AppCompatTextView title;
    private TextView premiumTitle;
    private CheckBox checkBox;
    private LinearLayout inheritedLayout;
    private AppCompatTextView inheritedTitle;

    private SshProperties config;

    private Context context;

    /**
     * setMergedConfig clears this flag when the box shows an inherited value. setConfig,
     * resetState and any user change set it again, and applyToConfig reads it.
     */
    boolean isOwnConfig = true;
    // While false, the next check change is treated as programmatic and ignored.
    boolean suppressListener = true;
    private Boolean hasInheritedValue = false;
    private String inheritedText;

    public AgentForwardingEditorLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void hideInheritedLayout() {
        inheritedLayout.setVisibility(View.GONE);
    }

    /**
     * The inherited label shows only when a merged value was applied, the box is checked and a
     * text exists. For example, unchecking after an inherited true hides it.
     */
    final void setInheritedLayoutVisibility(boolean isChecked) {
        if (!hasInheritedValue || !isChecked || inheritedText == null) {
            hideInheritedLayout();
        } else {
            showInheritedText(inheritedText);
        }
    }

    public void setConfig(SshProperties sshConfig) {
        isOwnConfig = true;
        // Clearing the flag makes the listener swallow the change caused by setChecked below.
        suppressListener = false;
        config = sshConfig;

        if (AppSettings.getInstance().isProMode()) {
            checkBox.setChecked(config.isUseAgentForwarding());
        }
    }

    /**
     * Reads this.config, so setConfig must run first. The inherited value is applied only when the
     * own config has forwarding off and the merged one has it on.
     */
    public void setMergedConfig(SshProperties config, String inheritedText) {
        isOwnConfig = false;
        suppressListener = false;

        if (AppSettings.getInstance().isProMode()) {
            if (!this.config.isUseAgentForwarding() && config.isUseAgentForwarding()) {
                this.inheritedText = inheritedText;
                hasInheritedValue = config.isUseAgentForwarding();
                checkBox.setChecked(config.isUseAgentForwarding());
                showInheritedText(inheritedText);
            }
        }
        // Re-armed here because setChecked fires no callback when the state is unchanged or when
        // the branch above is skipped, and that would leave the flag false.
        suppressListener = true;
    }

    private void showInheritedText(String inheritedText) {
        inheritedTitle.setText(inheritedText);
        inheritedLayout.setVisibility(View.VISIBLE);
    }

    private void initViews(Context context) {
        this.context = context;
        ConstraintLayout rootView = (ConstraintLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.agent_forwarding_editor_item_layout, this);

        inheritedLayout = (LinearLayout) rootView.findViewById(R.id.inherited_title_af_layout);
        inheritedTitle = (AppCompatTextView) rootView.findViewById(R.id.inherited_af_title);

        title = (AppCompatTextView) rootView.findViewById(R.id.title_agent_forwarding);
        premiumTitle = (TextView) rootView.findViewById(R.id.premium_title);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkbox_use_agent_forwarding);
        // checkedListener is already set here. Field initializers run after super returns and
        // before the rest of the constructor body, so initViews sees it.
        checkBox.setOnCheckedChangeListener(checkedListener);

        if (AppSettings.getInstance().isProMode()) {
            premiumTitle.setVisibility(View.GONE);
            TypedArray attrs = title.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutDescriptionColor
            });
            title.setHintTextColor(attrs.getInt(0, 0));
            checkBox.setEnabled(true);
        } else {
            premiumTitle.setVisibility(View.VISIBLE);
            TypedArray attrs = title.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutDescriptionColor
            });
            title.setHintTextColor(attrs.getInt(0, 0));
            checkBox.setEnabled(false);
        }
    }

    /**
     * Skipped for merged state so an inherited value is not saved as the host's own. A user toggle
     * sets isOwnConfig and lets the write through.
     */
    public void applyToConfig() {
        if (isOwnConfig) {
            config.setUseAgentForwarding(checkBox.isChecked());
        }
    }

    CompoundButton.OnCheckedChangeListener checkedListener = new AgentForwardingCheckListener(this);

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Also needs config to be set. Drops the inherited value and restores the box from the own
     * config.
     */
    public void resetState() {
        isOwnConfig = true;
        suppressListener = false;
        hasInheritedValue = false;
        if (AppSettings.getInstance().isProMode()) {
            checkBox.setChecked(config.isUseAgentForwarding());
            hideInheritedLayout();
        }
    }
}
