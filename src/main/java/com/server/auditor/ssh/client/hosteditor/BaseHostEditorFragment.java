/*
 * Builds the shared part of the host and group editors: an alias field, a parent group picker,
 * tags and backspace editors, and collapsible SSH and Telnet sections, each run by its own
 * presenter. onCreate loads the parent group named by the "group_id" argument. onCreateView
 * inflates the layout, wires the section toggles, binds the shared views, lets the subclass adjust
 * them, then builds the presenters and the password reveal buttons. The same HostEditModel is
 * handed to the tags, backspace and parent group editors. onViewCreated fills any properties the
 * model lacks and passes them to the presenters. The sshChecked and telnetChecked flags record
 * which sections are open, and onResume reopens those sections.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.PasswordLockUtils;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.hostform.SshHostEditor;
import com.server.auditor.ssh.client.hostform.TelnetHostEditor;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.widget.editors.BackspaceTypeEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import org.apache.commons.lang3.math.NumberUtils;

public abstract class BaseHostEditorFragment extends BaseFragment implements Countable {
    /**
     * Stores the connection under "connection_bundle" in a new Bundle that replaces any arguments
     * already set, and returns the same fragment so a caller can create and configure it in one
     * expression.
     */
    protected static Fragment withConnectionArgs(Fragment fragment, Connection model) {
        Bundle args = new Bundle();
        args.putParcelable("connection_bundle", model);
        fragment.setArguments(args);
        return fragment;
    }

    protected MaterialEditText aliasEditText;

    private CheckBox sshCheckBox;
    private LinearLayout sshExpandable;
    /**
     * True while the SSH section is open; set by the checkbox listener, by expandSsh and on first
     * load by onViewCreated, and read by onResume to reopen the section.
     */
    private boolean sshChecked;

    private CheckBox telnetCheckBox;
    private LinearLayout telnetExpandable;
    private boolean telnetChecked;

    protected ParentGroupEditorLayout parentGroupEditor;
    /**
     * True until the first onViewCreated ends; only on that pass does an existing properties
     * object mark its section as open, so later view rebuilds keep the user's own open or closed
     * choice.
     */
    private boolean initialLoad = true;
    /**
     * Created with the fragment, so what it holds outlives the fragment's views and is the source
     * for each rebuilt view.
     */
    protected HostEditModel hostEditModel = new HostEditModel();
    protected SshHostEditor sshPresenter;
    protected TelnetHostEditor telnetPresenter;
    protected TagsEditorLayout tagsEditor;
    protected BackspaceTypeEditorLayout backspaceEditor;

    private MaterialEditText sshPasswordEdit;
    private ToggleButton sshPasswordToggle;
    private MaterialEditText telnetPasswordEdit;
    private ToggleButton telnetPasswordToggle;


    /**
     * Built after bindViews, so it sees the parent group loaded from the arguments in onCreate(Bundle).
     */
    private TelnetHostEditor createTelnetPresenter(View rootView) {
        // Private, unlike createSshPresenter, so subclasses can replace only the SSH presenter.
        return new TelnetHostEditor(getActivity(), getFragmentManager(),
            hostEditModel.parentGroup,
            rootView);
    }

    /**
     * Sets up the show and hide behaviour of both sections. It runs in onCreateView before the
     * presenters exist; the listener calls the presenters only when a box changes, and by then
     * onCreateView has built them.
     */
    private void initSectionToggles(View view) {
        sshCheckBox = view.findViewById(R.id.show_hide_ssh);
        telnetCheckBox = view.findViewById(R.id.show_hide_telnet);

        final TextView sshTitle = view.findViewById(R.id.ssh_mosh_title);
        final TextView telnetTitle = view.findViewById(R.id.telnet_title);

        ViewGroup sshLayout = view.findViewById(R.id.ssh_layout);
        ViewGroup telnetLayout = view.findViewById(R.id.telnet_layout);
        ViewGroup sshEditorLayout = view.findViewById(R.id.ssh_fields_layout);

        // Enabling LayoutTransition.CHANGING needs API 16, so on older devices sections change
        // size without animation; on newer ones the three layouts animate height changes linearly
        // over 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sshLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            sshLayout.getLayoutTransition().setDuration(200);
            sshLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());

            telnetLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            telnetLayout.getLayoutTransition().setDuration(200);
            telnetLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());

            sshEditorLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            sshEditorLayout.getLayoutTransition().setDuration(200);
            sshEditorLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());
        }

        sshExpandable = view.findViewById(R.id.expandable_ssh);
        telnetExpandable = view.findViewById(R.id.expandable_telnet);

        // One shared listener tells the two checkboxes apart by view id. The stored flags are
        // updated first so that onResume() can restore the same sections later.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
            switch (buttonView.getId()) {
                case R.id.show_hide_ssh:
                    sshChecked = isChecked;

                    // Collapsed, the header reads ssh_mosh in the title colour; expanded, it reads
                    // ssh in the description colour.
                    if (!sshChecked) {

                        sshTitle.setText(BaseHostEditorFragment.this.getString(R.string.ssh_mosh));
                        // obtainStyledAttributes resolves the colour from the current theme;
                        // getInt(0, 0) gives 0 if the theme does not define the attribute.
                        sshTitle.setTextColor(sshTitle.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor}).getInt(0, 0));

                        sshExpandable.setVisibility(View.GONE);

                    } else {

                        sshTitle.setText(BaseHostEditorFragment.this.getString(R.string.ssh));
                        sshTitle.setTextColor(sshTitle.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor}).getInt(0, 0));

                        sshExpandable.setVisibility(View.VISIBLE);
                    }

                    // Keeps the presenter's enabled state in step with whether its section is
                    // shown.
                    sshPresenter.setEnabled(sshChecked);
                    break;

                case R.id.show_hide_telnet:

                    telnetChecked = isChecked;

                    if (!telnetChecked) {
                        telnetExpandable.setVisibility(View.GONE);
                        telnetTitle.setTextColor(telnetTitle.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor}).getInt(0, 0));

                    } else {
                        telnetExpandable.setVisibility(View.VISIBLE);
                        telnetTitle.setTextColor(telnetTitle.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor}).getInt(0, 0));
                    }

                    telnetPresenter.setEnabled(telnetChecked);
                    break;
            }
        };

        sshCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        telnetCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // Tapping a section header toggles its checkbox, which in turn runs the checked-change
        // listener above.
        View.OnClickListener onClickListener = view1 -> {
            switch (view1.getId()) {
                case R.id.ssh_head_layout:
                    sshCheckBox.toggle();
                    break;
                case R.id.telnet_head_layout:
                    telnetCheckBox.toggle();
                    break;
            }
        };

        view.findViewById(R.id.ssh_head_layout).setOnClickListener(onClickListener);
        view.findViewById(R.id.telnet_head_layout).setOnClickListener(onClickListener);
    }

    /**
     * The flag is set at once, but the check is posted to the checkbox's message queue, so the
     * listener runs on a later pass of the main thread. If the box is already checked,
     * setChecked(true) changes nothing and the listener does not run.
     */
    protected void expandSsh() {
        sshChecked = true;
        sshCheckBox.post(() -> sshCheckBox.setChecked(true));
    }

    protected void expandTelnet() {
        telnetChecked = true;
        telnetCheckBox.post(() -> telnetCheckBox.setChecked(true));
    }

    /**
     * Reads the live text of the field, not the alias stored in the model.
     */
    public String getAlias() {
        return aliasEditText.getText().toString();
    }

    /**
     * backspaceType is a nullable Boolean; a null counts as disabled, and the null check avoids an
     * unboxing NullPointerException.
     */
    public boolean isBackspaceEnabled() {
        return hostEditModel.backspaceType != null && hostEditModel.backspaceType;
    }

    public GroupDBModel getParentGroup() {
        return hostEditModel.parentGroup;
    }

    /**
     * Runs after initSectionToggles and before setupSpecificViews, so subclasses can use
     * aliasEditText and tagsEditor there. The backspace editor starts from the model's current
     * value.
     */
    protected void bindViews(View rootView) {
        aliasEditText = rootView.findViewById(R.id.alias_edit_text);
        parentGroupEditor = rootView.findViewById(R.id.parent_group_item_layout);

        tagsEditor = rootView.findViewById(R.id.tag_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        tagsEditor.setHostEditModel(hostEditModel);

        backspaceEditor = rootView.findViewById(R.id.backspace_type_editor_layout);
        backspaceEditor.setHostEditModel(hostEditModel);
        backspaceEditor.setBackspaceType(hostEditModel.backspaceType);
    }

    /**
     * When arguments exist but have no "group_id", getLong yields 0 and that id is still looked
     * up. Without arguments the model's parent group stays as it was.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Long groupId = args.getLong("group_id");
            GroupDBAdapter groupDBAdapter = AdapterRegistry.getInstance().getGroupDbAdapter();
            hostEditModel.parentGroup = groupDBAdapter.getItemByLocalId(groupId);
        }
    }

    /**
     * Reopens sections whose flags are set. Because expandSsh and expandTelnet post their work,
     * the checkboxes change after onResume returns.
     */
    public void onResume() {
        super.onResume();

        if (sshChecked) {
            expandSsh();
        }
        if (telnetChecked) {
            expandTelnet();
        }
    }

    /**
     * The alias and port fields keep no view state, so what was typed is kept in the model for the
     * next view; a port of 0 (empty or not a number) reads as unset.
     */
    @Override
    public void onPause() {
        super.onPause();
        hostEditModel.alias = getAlias();
        // Only the alias and the SSH port are copied into the model here.
        EditText portEditText = getView().findViewById(R.id.ssh_port_edit_text);
        hostEditModel.sshProperties.setPort(NumberUtils.toInt(portEditText.getText().toString()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.config_editor_base_fragment, container, false);
        initSectionToggles(rootView);
        bindViews(rootView);
        setupSpecificViews(rootView);
        sshPresenter = createSshPresenter(rootView);
        telnetPresenter = createTelnetPresenter(rootView);

        // Both sections use the same ids for the password field and its button, so each lookup is
        // scoped to its own section container.
        TextInputLayout layoutPass = sshExpandable.findViewById(R.id.text_input_layout_pass);
        sshPasswordEdit = (MaterialEditText) layoutPass.getEditText();
        sshPasswordToggle = sshExpandable.findViewById(R.id.pass_lock_button);
        // The request codes 100 (SSH) and 110 (Telnet) tell onActivityResult which password
        // field to reveal.
        setupPasswordToggle(sshPasswordToggle, sshPasswordEdit, 100);

        TextInputLayout layoutPassTelnet = telnetExpandable.findViewById(R.id.text_input_layout_pass);
        telnetPasswordEdit = (MaterialEditText) layoutPassTelnet.getEditText();
        telnetPasswordToggle = telnetExpandable.findViewById(R.id.pass_lock_button);
        setupPasswordToggle(telnetPasswordToggle, telnetPasswordEdit, 110);

        // The parent group editor gets the presenters and the same model object the other editors
        // share.
        parentGroupEditor.setDependencies(getFragmentManager(), sshPresenter, telnetPresenter);
        parentGroupEditor.setHostEditModel(hostEditModel);
        return wrapContent(rootView);
    }

    /**
     * Subclasses may override this; GroupEditorFragment returns a SshHostEditorNoVariables.
     */
    protected SshHostEditor createSshPresenter(View rootView) {
        return new SshHostEditor(getActivity(), getFragmentManager(), hostEditModel.parentGroup, rootView);
    }

    /**
     * Called from onCreateView after the shared views are bound and before the presenters are
     * created.
     */
    protected abstract void setupSpecificViews(View view);

    /**
     * Updates the model and the field together, so getAlias and hostEditModel.alias agree
     * afterwards.
     */
    public void setAlias(String alias) {
        hostEditModel.alias = alias;
        aliasEditText.setText(alias);
    }

    // Revealing a password asks for the PIN or pattern first when one is set;
    // the result comes back in onActivityResult with the given request code.
    private void setupPasswordToggle(final ToggleButton passwordToggle, final MaterialEditText passwordEditText, final int requestCode) {
        passwordToggle.setOnClickListener(view -> {

            // In a click listener, isChecked already reflects the state after the tap.
            if (passwordToggle.isChecked()) {
                // With a lock set, the PIN screen is the default, and the pattern screen replaces
                // it when pattern lock is on. The button is unchecked again so the password stays
                // hidden until onActivityResult gets RESULT_OK.
                if (PasswordLockUtils.isAnyLockEnabled(getActivity())) {
                    Intent intent = new Intent(getActivity(), PinScreenActivity.class);
                    intent.setAction("pin_screen_action_confirm");

                    if (PasswordLockUtils.isLockPatternEnabled(getActivity())) {
                        intent = new Intent(getActivity(), LockPatternActivity.class);
                        intent.putExtra("theme_id", AppSettings.getInstance().getThemeId());
                        intent.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
                    }

                    ((ToggleButton) view).setChecked(false);
                    startActivityForResult(intent, requestCode);

                } else {
                    // Theme id 0 uses the blue icons; any other theme id uses the green ones.
                    if (AppSettings.getInstance().getThemeId() == 0) {
                        passwordToggle.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                    } else {
                        passwordToggle.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                    }

                    passwordEditText.setTransformationMethod(null);
                }
            } else {
                if (AppSettings.getInstance().getThemeId() == 0) {
                    passwordToggle.setBackgroundResource(R.drawable.btn_pass_lock_blue);
                } else {
                    passwordToggle.setBackgroundResource(R.drawable.btn_pass_lock_green);
                }

                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
        });
    }

    /**
     * Runs before onResume. When the first load finds existing SSH or Telnet properties, it only
     * sets the flag, and onResume then opens the section. For example, a group with an SSH config
     * but no Telnet config gets sshChecked true and a new empty TelnetProperties, so only SSH
     * opens. Missing properties and chaining host are created empty before the presenters receive
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tagsEditor.replaceDisplayedTags(hostEditModel.tags);

        // An editedGroupId of -1 means no existing group is being edited, so SSH opens by default.
        if (hostEditModel.editedGroupId == -1) {
            expandSsh();
        }
        if (hostEditModel.sshProperties == null) {
            hostEditModel.sshProperties = new SshProperties();
        } else if (initialLoad) {
            sshChecked = true;
        }
        if (hostEditModel.telnetProperties == null) {
            hostEditModel.telnetProperties = new TelnetProperties();
        } else if (initialLoad) {
            telnetChecked = true;
        }
        if (hostEditModel.chainingHost == null) {
            hostEditModel.chainingHost = new ChainingHost();
        }
        sshPresenter.setProperties(hostEditModel.sshProperties);
        sshPresenter.applyConfig();
        telnetPresenter.setProperties(hostEditModel.telnetProperties);
        telnetPresenter.applyConfig();
        sshPresenter.setChainingHost(hostEditModel.chainingHost);
        GroupDBModel parentGroup = hostEditModel.parentGroup;
        if (parentGroup != null) {
            parentGroupEditor.setParentGroup(parentGroup);
        }
        initialLoad = false;
    }

    /**
     * Keeps the model and the backspace editor in step, as setAlias does for the alias.
     */
    public void setBackspaceType(Boolean backspaceType) {
        hostEditModel.backspaceType = backspaceType;
        backspaceEditor.setBackspaceType(backspaceType);
    }

    /**
     * Any result other than RESULT_OK leaves the password hidden, because the button was unchecked
     * before the lock screen opened. The setChecked calls below do not run the click listener, so
     * they do not start another lock screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                sshPasswordToggle.setChecked(true);

                if (AppSettings.getInstance().getThemeId() == 0) {
                    sshPasswordToggle.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    sshPasswordToggle.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }

                sshPasswordEdit.setTransformationMethod(null);
            }
        } else if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                telnetPasswordToggle.setChecked(true);

                if (AppSettings.getInstance().getThemeId() == 0) {
                    telnetPasswordToggle.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    telnetPasswordToggle.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }

                telnetPasswordEdit.setTransformationMethod(null);
            }
        }
    }
}
