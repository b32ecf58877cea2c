/*
 * Drives the editor for a local-shell host: it binds the form views, fills them from a shared
 * HostEditModel, and turns them back into a Host on save. Subclasses load a connection into the
 * model in onCreate via setConnection. onCreateView then binds and wires the views, and
 * onViewCreated copies the model into the editors, in that order. The shell type is shared state
 * between this class, the spinner listener and the path watcher, which keep the spinner, hint and
 * path field consistent. Choosing a parent group pulls that group's merged charset, color scheme
 * and startup snippet into the editors.
 */
package com.server.auditor.ssh.client.local.ui.config;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.callbacks.EditorCallbacks;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exceptions.EncryptionException;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.hosteditor.BaseFragment;
import com.server.auditor.ssh.client.hosteditor.HostEditModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.binary.BinaryInstaller;
import com.server.auditor.ssh.client.utils.groupconfig.ConnectionTypeResolver;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;
import com.server.auditor.ssh.client.utils.groupconfig.TelnetGroupConfigMerger;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncManager;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

public abstract class LocalConfigBaseFragment extends BaseFragment implements EditorCallbacks, ParentGroupEditorLayout.GroupAppliedListener {

    /*
     * Models
     **/
    protected HostEditModel hostEditModel = new HostEditModel();

    /*
     * Views
     **/
    protected MaterialEditText aliasEditText;
    protected ParentGroupEditorLayout parentGroupEditor;
    /**
     * Package-private so the spinner listener and path watcher in this package can read and change
     * them.
     */
    Spinner terminalSpinner;
    MaterialEditText pathEditText;
    /**
     * Shares hostEditModel with the fragment, so its tag list is what saveHost stores after the
     * host id is known.
     */
    protected TagsEditorLayout tagsEditor;
    private FontEditorLayout fontEditor;
    private CharsetEditorLayout charsetEditor;
    private SnippetEditorLayout snippetEditor;

    /*
     * State
     **/
    ShellType shellType = ShellType.BASH;

    /*
     * Form validation
     **/
    private EditTextValidator pathValidator;

    /**
     * The adapter uses the default ArrayAdapter item ids, which equal positions, so getLocalPath2
     * can compare selected item ids against 0 and 1.
     */
    private void setupTerminalSpinner() {
        ArrayAdapter<String> terminalAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.headerspiner,
                getActivity().getResources()
                        .getStringArray(R.array.LocalTerminal));

        terminalAdapter.setDropDownViewResource(R.layout.simple_list_item);

        terminalSpinner.setAdapter(terminalAdapter);
        terminalSpinner.setSelection(0);

        // The listener updates shellType, the path hint and the path text on each selection, so
        // positions must line up with ShellType.fromPosition.
        LocalSpinnerListener localSpinnerListener = new LocalSpinnerListener(this);
        terminalSpinner.setOnItemSelectedListener(localSpinnerListener);
    }

    private void addPathTextWatcher() {
        pathEditText.addTextChangedListener(new LocalAliasTextWatcher(this));
    }

    private void initPathValidator() {
        // Validation happens only on save through validateInput; the validator is bound to the
        // path field, not the alias field.
        pathValidator = new EditTextValidator(pathEditText);
    }

    @Override
    public void saveHost() {
        // Stops before any write when the form is invalid, which can only be a custom shell with
        // an empty path.
        if (!validateInput()) return;
        applyLocalPath();

        // The hostname slot always gets the local hint string; the alias falls back to the same
        // hint when the field is empty.
        Host localHost = new Host(getString(R.string.local_alias_hint),
                TextUtils.isEmpty(getAlias()) ? getString(R.string.local_alias_hint) : getAlias(),
                null,
                null,
                hostEditModel.localProperties,
                getParentGroup(),
                hostEditModel.backspaceType);

        localHost.setOsModelType(OsIconProvider.OsModelType.android);
        // Holds a host id despite its name; setConnection sets it only for Host connections, and
        // -1 means the host is new.
        long hostId = hostEditModel.editedGroupId;
        if (hostId != -1) {
            localHost.setId(hostId);
            // An EncryptionException is reported to Crashlytics and otherwise ignored, so tags are
            // still saved and the screen still closes.
            try {
                AdapterRegistry.getInstance()
                        .getSyncServiceUtils(AdapterRegistry.getInstance().getSyncServiceHelper())
                        .updateHost(hostId, localHost);
            } catch (EncryptionException e) {
                Crashlytics.logException(e);
            }
        } else {
            // addHost returns the new local id; if it returns -1, the tag step below is skipped.
            hostId = AdapterRegistry.getInstance()
                    .getSyncServiceUtils(AdapterRegistry.getInstance().getSyncServiceHelper())
                    .addHost(localHost);
        }

        if (hostId != -1) {
            HostSyncManager.saveHostTags(hostId, tagsEditor.getTagsList());
        }

        // The fragment may already be detached, which leaves the manager null, so the pop is
        // guarded.
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Runs from onViewCreated, after bindViews, because every editor used here must already be
     * bound.
     */
    protected void populateEditors() {
        // Guarantees localProperties is non-null for a new host, since every line below reads from
        // it.
        if (hostEditModel.localProperties == null) {
            setLocalProperties(new LocalProperties());
        }
        setAlias(hostEditModel.alias);
        snippetEditor.setConfig(hostEditModel.localProperties);
        snippetEditor.setStartupSnippet(hostEditModel.localProperties.getStartupSnippet(), false, false, "");

        setColorScheme(hostEditModel.localProperties.getColorScheme());

        // A stored size of 0 is written back as null, so 0 and no size reach the font editor the
        // same way.
        Integer currentFontSize = hostEditModel.localProperties.getFontSize();
        if (currentFontSize != null && currentFontSize == 0) {
            currentFontSize = null;
        }
        hostEditModel.localProperties.setFontSize(currentFontSize);

        parentGroupEditor.setHostEditModel(hostEditModel);
        charsetEditor.setConfig(hostEditModel.localProperties);
        charsetEditor.setCharset(hostEditModel.localProperties.getCharset(), false, null);

        fontEditor.setConfig(hostEditModel.localProperties);
        fontEditor.setFontSizeAndColor(hostEditModel.localProperties.getColorScheme(), false, null);

        tagsEditor.replaceDisplayedTags(hostEditModel.tags);

        // comment carries the local path from setConnection; an empty one leaves the spinner on
        // its initial item.
        if (!TextUtils.isEmpty(hostEditModel.comment)) {
            selectShellPath(hostEditModel.comment);
        }

        // Applied last and only when present, so a new host without a parent group keeps the
        // editor's default state.
        GroupDBModel group = hostEditModel.parentGroup;
        if (group != null) {
            parentGroupEditor.setParentGroup(group);
        }
    }

    /**
     * Creates empty LocalProperties when needed, so saving works even if populateEditors never
     * ran.
     */
    protected void applyLocalPath() {
        if (hostEditModel.localProperties == null) {
            setLocalProperties(new LocalProperties());
        }
        hostEditModel.localProperties.setLocalPath(getLocalPath2());
    }

    public String getAlias() {
        return aliasEditText.getText().toString();
    }

    /**
     * Example: an empty field with spinner item 0 gives the sh hint string and item 1 gives the
     * installed bash binary path; with any other item an empty field stays empty.
     */
    protected String getLocalPath2() {
        String localPath2 = pathEditText.getEditableText().toString();

        if (TextUtils.isEmpty(localPath2)) {
            if (terminalSpinner.getSelectedItemId() == 0) {
                localPath2 = getString(R.string.path_local_sh_hint);
            } else if (terminalSpinner.getSelectedItemId() == 1) {
                localPath2 = BinaryInstaller.getBinPath(getActivity(), "bash_bin");
            }
        }

        return localPath2;
    }

    public GroupDBModel getParentGroup() {
        return hostEditModel.parentGroup;
    }

    /**
     * Must run after bindViews, since it configures the alias field, spinner and path field that
     * bindViews looks up.
     */
    protected void initViews() {
        aliasEditText.setHint(R.string.local_alias_hint);
        setupTerminalSpinner();
        addPathTextWatcher();
        initPathValidator();
    }

    /**
     * Passes when the shell is not custom or the path field is non-empty.
     */
    protected boolean validateInput() {
        return pathValidator.validate(R.string.required_field, new LocalAliasValidator(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong returns 0 for a missing key, so arguments built by attachConnection
            // look up local id 0 here; subclasses that call setConnection then replace
            // parentGroup.
            Long groupId = args.getLong("group_id");
            hostEditModel.parentGroup = AdapterRegistry.getInstance().getGroupDbAdapter().getItemByLocalId(groupId);
        }
    }

    /**
     * Assumes localProperties is already set, as populateEditors and applyLocalPath ensure.
     */
    public void setColorScheme(String scheme) {
        hostEditModel.localProperties.setColorScheme(scheme);
    }

    /**
     * Stores the path first, so a call made before the views exist still takes effect when
     * populateEditors runs later.
     */
    protected void selectShellPath(String path) {
        hostEditModel.comment = path;

        if (terminalSpinner != null) {
            int selectedPathIndex;
            // Example: the sh hint string selects 0, the bash binary path or an empty path selects
            // 1, and any other path such as "/data/custom/zsh" is put in the field and selects 2.
            if (getString(R.string.path_local_sh_hint).equals(path)) {
                selectedPathIndex = 0;
            } else if (BinaryInstaller.getBinPath(getActivity(), "bash_bin").equals(path) || TextUtils.isEmpty(path)) {
                selectedPathIndex = 1;
            } else {
                pathEditText.setText(path);
                selectedPathIndex = 2;
            }

            // The selection change also fires LocalSpinnerListener, which clears the field for 0
            // and 1 but keeps the custom path for 2.
            terminalSpinner.setSelection(selectedPathIndex);
            // shellType is set here as well as by the listener, so validation sees the right type
            // even before the listener runs.
            shellType = ShellType.fromPosition(selectedPathIndex);
        }
    }

    /**
     * Returns null when the connection has no stored host or the host has no group, leaving the
     * editor without a parent group.
     */
    private GroupDBModel findParentGroup(Connection connection) {
        HostDBModel hostItem = AdapterRegistry.getInstance().getHostsDbAdapter().getItemByLocalId(connection.getId());
        GroupDBModel parentGroup = null;
        if (hostItem != null && hostItem.getGroupId() != null) {
            parentGroup = AdapterRegistry.getInstance().getGroupDbAdapter().getItemByLocalId(hostItem.getGroupId());
        }
        return parentGroup;
    }

    protected void bindViews(View v) {
        aliasEditText = v.findViewById(R.id.alias_edit_text);

        fontEditor = v.findViewById(R.id.local_font_editor_layout);
        // Each editor gets the fragment manager for its dialogs; the null arguments mean no group
        // or parent context is passed in.
        fontEditor.bind(getFragmentManager(), null);

        charsetEditor = v.findViewById(R.id.local_charset_editor_layout);
        charsetEditor.setFragmentAndGroup(getFragmentManager(), null);
        charsetEditor.setUnderlineVisibible(false);

        parentGroupEditor = v.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.setDependencies(getFragmentManager(), null, null);
        // The group editor shares hostEditModel and calls back onGroupApplied, which applies that
        // group's defaults to this form.
        parentGroupEditor.setHostEditModel(hostEditModel);
        parentGroupEditor.setOnGroupAppliedListener(this);

        tagsEditor = v.findViewById(R.id.tags_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        tagsEditor.setHostEditModel(hostEditModel);

        snippetEditor = v.findViewById(R.id.snippet_editor_layout);
        snippetEditor.setFragmentAndParent(getFragmentManager(), null);
        // The cast requires the view's context to be an Activity.
        snippetEditor.setOnClickListener(view -> OnboardingActivity.start((Activity) view.getContext(), 100));

        pathEditText = v.findViewById(R.id.path_local_edit_text);
        terminalSpinner = v.findViewById(R.id.localTerminalSpinner);
    }

    /**
     * Replaces any existing arguments, so a fragment built this way carries only
     * "connection_bundle" and no "group_id".
     */
    protected static Fragment attachConnection(Fragment localFragment, Connection localConnection) {
        Bundle args = new Bundle();
        args.putParcelable("connection_bundle", localConnection);
        localFragment.setArguments(args);
        return localFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated and bound before initViews, which depends on the bound spinner
        // and path field; BaseFragment.wrapContent produces the returned view.
        View v = inflater.inflate(R.layout.local_config_editor_fragment, container, false);
        bindViews(v);
        initViews();
        return wrapContent(v);
    }

    /**
     * Does nothing for a null group.
     */
    public void applyGroupDefaults(GroupDBModel groupModel) {
        if (groupModel != null) {
            groupModel.getTitle();
        }
        if (groupModel != null) {
            // SSH and mixed groups merge through HostItemLoader, Telnet groups through
            // TelnetGroupConfigMerger, and any other type leaves groupProperties null so nothing
            // is applied.
            ConnectionType connectionType = ConnectionTypeResolver.resolve(groupModel.getIdInDatabase());
            ConnectionProperties groupProperties = null;

            switch (connectionType) {
                case ssh:
                    groupProperties = HostItemLoader.getMergedProperties(Long.valueOf(groupModel.getIdInDatabase()));
                    break;
                case telnet:
                    groupProperties = TelnetGroupConfigMerger.getMergedProperties(Long.valueOf(groupModel.getIdInDatabase()));
                    break;
                case both_ssh_telnet:
                    groupProperties = HostItemLoader.getMergedProperties(Long.valueOf(groupModel.getIdInDatabase()));
                    break;
                default:
                    break;
            }

            if (groupProperties != null) {
                // Group values fill only gaps: a charset already on the host wins over the
                // group's.
                if (TextUtils.isEmpty(hostEditModel.localProperties.getCharset())) {
                    charsetEditor.setCharset(groupProperties.getCharset(), true, null);
                }
                // The group's color scheme is applied when the host lacks either a font size or a
                // color scheme.
                if (hostEditModel.localProperties.getFontSize() == null || TextUtils.isEmpty(hostEditModel.localProperties.getColorScheme())) {
                    fontEditor.setFontSizeAndColor(groupProperties.getColorScheme(), true, null);
                }
                // Unlike charset and font, the group's startup snippet is always handed to the
                // snippet editor to merge.
                snippetEditor.setMergeStartupSnippet(groupProperties.getStartupSnippet());
            }
        }
    }

    /**
     * Writes both the model and the visible field, so it needs aliasEditText bound.
     */
    public void setAlias(String alias) {
        this.hostEditModel.alias = alias;
        aliasEditText.setText(alias);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Sets the first menu item's icon to full alpha, matching isHostnameEmpty always returning
        // false.
        menu.getItem(0).getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Runs after onCreate has filled hostEditModel and onCreateView has bound the views, so
        // both data and editors are ready.
        populateEditors();
    }

    public void setLocalProperties(LocalProperties localProperties) {
        hostEditModel.localProperties = localProperties;
    }

    /**
     * Must run before onViewCreated so populateEditors shows the loaded values; subclasses call it
     * from onCreate.
     */
    public void setConnection(Connection connection) {
        // Non-Host connections leave editedGroupId unchanged, so saveHost adds a new host for
        // them.
        if (connection instanceof Host) {
            hostEditModel.editedGroupId = connection.getId();
        }
        setLocalProperties(connection.getLocalProperties());
        hostEditModel.alias = connection.getAlias();
        hostEditModel.tags = TagsEditorLayout.getTagsForConnection(connection);
        // Requires the connection's local properties to be non-null, as getLocalPath is called on
        // them directly.
        hostEditModel.comment = connection.getLocalProperties().getLocalPath();
        hostEditModel.parentGroup = findParentGroup(connection);
        hostEditModel.backspaceType = connection.getBackspaceType();
    }

    @Override
    public void onGroupApplied(GroupDBModel parentGroup) {
        applyGroupDefaults(parentGroup);
    }

    @Override
    public void onReset() {

    }

    /**
     * Always false, so this screen never handles back itself.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean isHostnameEmpty() {
        // A local host's address is always the local hint, so save is never dimmed.
        return false;
    }

    @Override
    public void setupListeners() {
        // The path watcher is added in initViews.
    }
}
