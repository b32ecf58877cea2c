/*
 * Compound view that edits the mosh settings of an SshProperties: a checkbox, a command field, and
 * a row naming the group whose command is inherited. setConfig loads the own properties.
 * setMergeConfig overlays a group config, shows its command as a hint and turns saving off.
 * saveMoshSettings writes the checkbox and command back only while shouldSave holds, and reset
 * drops the overlay and reloads the own properties. setConfig must come first, because reset,
 * saveMoshSettings and setMergeConfig can dereference sshProperties.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.ArrayList;

public class MoshEditorLayout extends LinearLayout {

    /**
     * Holds each watcher that setMergeConfig attaches, one entry per call, so clearCommandWatchers
     * can remove every registration.
     */
    private ArrayList<TextWatcher> commandWatchers = new ArrayList<>();
    private SshProperties sshProperties;
    private SshProperties mergeProperties;
    String mergeTitle = "";

    /**
     * setMergeConfig clears it so inherited values are not written back. setConfig, reset, and a
     * checkbox callback that arrives while ignoreCheckChange is true set it again.
     */
    boolean shouldSave = true;
    /**
     * When false, the next checkbox callback only sets it to true and leaves shouldSave unchanged;
     * later callbacks set shouldSave. Example: setMergeConfig on an unchecked box with a group
     * that uses mosh sets it false. The following setChecked(true) fires the callback, which flips
     * it to true while shouldSave stays false. A later user toggle then sets shouldSave to true.
     */
    private boolean ignoreCheckChange = true;

    private MoshEnabledListener enabledListener;

    private LinearLayout inheritedMoshLayout;
    AppCompatTextView inheritedMoshTitle;
    private TextView learnMoreLink;
    private CheckBox useMoshCheckBox;
    MaterialEditText moshCommandEditText;
    /**
     * Text of the command field right after inflation, read before any config is loaded.
     */
    String originalCommand;
    private TextInputLayout moshAnimatedLayout;
    private Context context;
    private TextWatcher commandWatcher = new MoshAddressTextWatcher(this);
    boolean hasMergeConfig = false;

    public MoshEditorLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void setupListeners() {
        useMoshCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!ignoreCheckChange) {
                ignoreCheckChange = true;
            } else {
                shouldSave = true;
            }
            // The field is enabled and shown only while the box is checked, and the listener is
            // told on every change.
            moshCommandEditText.setEnabled(isChecked);

            if (isChecked) {
                showMoshFields();
            } else {
                hideMoshFields();
            }

            if (enabledListener != null) {
                enabledListener.onEnabledChanged(isChecked);
            }
        });

        // Opens a web page through an ACTION_VIEW intent, using the context stored in initViews.
        learnMoreLink.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://mosh.org/"));
            context.startActivity(intent);
        });
    }

    private void showMoshFields() {
        moshAnimatedLayout.setVisibility(VISIBLE);
        moshCommandEditText.setVisibility(VISIBLE);
        // The inherited row appears only when a group config is set and the field is empty.
        if (mergeProperties != null && moshCommandEditText.length() == 0) {
            inheritedMoshLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Requires non-null properties. shouldSave starts true, and setting ignoreCheckChange to false
     * absorbs the callback that setChecked fires if the box state changes.
     */
    public void setConfig(SshProperties sshProperties) {
        this.shouldSave = true;
        this.ignoreCheckChange = false;
        this.sshProperties = sshProperties;
        useMoshCheckBox.setChecked(this.sshProperties.isUseMosh());
        if (this.sshProperties.isUseMosh()) {
            showMoshFields();
            moshCommandEditText.setText(this.sshProperties.getMoshServerCommand());
        } else {
            hideMoshFields();
        }
    }

    /**
     * A null config only records null and the title. Otherwise saving is turned off. For a group
     * that uses mosh, the box is checked, the field is shown with the group command as its hint,
     * and commandWatcher is attached.
     */
    public void setMergeConfig(SshProperties config, String title) {
        mergeProperties = config;
        mergeTitle = title;
        if (config != null) {
            shouldSave = false;
            // True when the group does not use mosh or the box is already checked; in both cases
            // no checkbox callback follows. It is false only when the box is about to flip from
            // unchecked to checked, so that callback is absorbed.
            ignoreCheckChange = !config.isUseMosh() || useMoshCheckBox.isChecked();
            if (config.isUseMosh()) {
                useMoshCheckBox.setChecked(config.isUseMosh());
                if (config.isUseMosh()) {
                    showMoshFields();
                    String moshCommand = mergeProperties.getMoshServerCommand();
                    // When the own properties do not use mosh, the field is emptied so the group
                    // command shows as its hint.
                    if (!sshProperties.isUseMosh()) {
                        moshCommandEditText.setText("");
                    }
                    moshCommandEditText.setHint(moshCommand);
                    moshCommandEditText.addTextChangedListener(commandWatcher);
                    // Recorded so clearCommandWatchers can detach it; repeated calls add the same
                    // watcher again.
                    commandWatchers.add(commandWatcher);
                    // Called directly so the inherited row matches the current text at once.
                    commandWatcher.onTextChanged(moshCommandEditText.getText(), 0, 0, 0);
                } else {
                    hideMoshFields();
                }
            }
        }
    }

    public void setOnMoshEnabledListener(MoshEnabledListener listener) {
        enabledListener = listener;
    }

    /**
     * Removes each recorded watcher, empties the list and hides the inherited row.
     */
    private void clearCommandWatchers() {
        if (commandWatchers != null) {
            for (TextWatcher watcher : commandWatchers) {
                moshCommandEditText.removeTextChangedListener(watcher);
            }
            commandWatchers.clear();
        }
        hideInheritedLayout();
    }

    final void hideInheritedLayout() {
        inheritedMoshLayout.setVisibility(GONE);
    }

    private void hideMoshFields() {
        moshAnimatedLayout.setVisibility(GONE);
        moshCommandEditText.setVisibility(GONE);
        inheritedMoshLayout.setVisibility(GONE);
    }

    public boolean isMoshChecked() {
        return useMoshCheckBox.isChecked();
    }

    private void initViews(Context context) {
        this.context = context;
        LinearLayout moshLayoutRoot = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.mosh_editor_item_layout, this);
        inheritedMoshLayout = (LinearLayout) moshLayoutRoot.findViewById(R.id.inherited_title_mosh_layout);
        inheritedMoshTitle = (AppCompatTextView) moshLayoutRoot.findViewById(R.id.inherited_mosh_title);

        learnMoreLink = (TextView) moshLayoutRoot.findViewById(R.id.mosh_learn_more_link);
        useMoshCheckBox = (CheckBox) moshLayoutRoot.findViewById(R.id.checkbox_use_mosh);
        moshCommandEditText = (MaterialEditText) moshLayoutRoot.findViewById(R.id.mosh_command_edit_text);
        moshAnimatedLayout = (TextInputLayout) moshLayoutRoot.findViewById(R.id.mosh_editor_animated_layout);
        originalCommand = moshCommandEditText.getText().toString();
        moshCommandEditText.setOnFocusChangeListener(new MoshFocusListener(this));
        moshCommandEditText.addTextChangedListener(new MoshModifiedTextWatcher(this));
        setupListeners();
    }

    /**
     * Does nothing while a group config has turned saving off. The command is stored only when the
     * box is checked, and is null otherwise.
     */
    public void saveMoshSettings() {
        if (shouldSave) {
            sshProperties.setUseMosh(useMoshCheckBox.isChecked());
            sshProperties.setMoshServerCommand(useMoshCheckBox.isChecked() ? moshCommandEditText.getEditableText().toString() : null);
        }
    }

    public MoshEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MoshEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public interface MoshEnabledListener {
        void onEnabledChanged(boolean isMoshEnabled);
    }

    void showInheritedCommand(String command) {
        inheritedMoshTitle.setText(command);
        inheritedMoshLayout.setVisibility(VISIBLE);
    }

    /**
     * Undoes setMergeConfig: saving is turned on, the watchers are removed, the group config is
     * dropped, and the checkbox and field are reloaded from the own properties. Setting
     * ignoreCheckChange to false absorbs the callback from the setChecked below, as in setConfig.
     */
    public void reset() {
        shouldSave = true;
        ignoreCheckChange = false;
        useMoshCheckBox.setChecked(sshProperties.isUseMosh());

        clearCommandWatchers();
        moshCommandEditText.setHint(R.string.hint_mosh_command);
        // The field receives the hint string as its text. When the own properties use mosh it is
        // overwritten below; otherwise it keeps this text.
        moshCommandEditText.setText(R.string.hint_mosh_command);

        // Cleared before showMoshFields so that call does not show the inherited row again.
        mergeProperties = null;
        if (sshProperties.isUseMosh()) {
            showMoshFields();
            moshCommandEditText.setText(sshProperties.getMoshServerCommand());
        } else {
            hideMoshFields();
        }
    }
}
