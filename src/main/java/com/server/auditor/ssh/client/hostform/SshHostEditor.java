/*
 * SSH section of the host form. It binds the SSH-only editors (snippet, proxy, chaining hosts,
 * environment variables, agent forwarding, mosh) on top of the shared ones. applyConfig loads a
 * host's SshProperties into the editors, mergeGroup overlays the values inherited from a group,
 * and getSshProperties reads the form back. Proxy and mosh hide each other both when toggled and
 * when a config is loaded. The port hint comes from the group or defaults to 22, and
 * SshPortTextWatcher shows the group's title next to an empty port when that group supplies a
 * port.
 */
package com.server.auditor.ssh.client.hostform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;
import com.server.auditor.ssh.client.widget.editors.AgentForwardingEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ChainingHostsEditorLayout;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;

public class SshHostEditor extends BaseHostEditor<SshProperties> {
    protected EnvironmentVariablesEditorLayout environmentVariablesEditor;
    /**
     * This is package-private so SshPortTextWatcher can read it. It is empty when no group is
     * merged, which keeps the inherited title hidden.
     */
    String groupTitle = "";
    private AppCompatTextView inheritedPortTitle;
    private LinearLayout inheritedPortLayout;
    /**
     * This is initialized only after the base constructor has run bindViews, so bindViews must not
     * use it. mergeGroup attaches it to the port field and removes it again.
     */
    private TextWatcher portWatcher = new SshPortTextWatcher(this);
    private SnippetEditorLayout snippetEditor;
    private ProxyEditorLayout proxyEditor;
    private ChainingHostsEditorLayout chainingHostsEditor;
    private AgentForwardingEditorLayout agentForwardingEditor;
    private MoshEditorLayout moshEditor;

    public SshHostEditor(Context context,
                         FragmentManager fragmentManager,
                         GroupDBModel groupDBModel,
                         View rootView) {
        super(context, fragmentManager, groupDBModel, rootView);
    }

    /**
     * There are four cases. No properties and a disabled form leaves null. No properties and an
     * enabled form creates fresh ones. Existing properties and a disabled form drops them to null,
     * so the caller gets null. Existing properties and an enabled form updates them in place.
     */
    private void saveProperties() {
        if (properties == null) {
            if (!isFormEnabled()) {
                return;
            }
            setProperties(new SshProperties());
        } else {
            if (!isFormEnabled()) {
                properties = null;
                return;
            }
        }
        // Empty port text stores null, and text "2222" stores 2222.
        properties.setPort(!TextUtils.isEmpty(getPortText()) ?
                Integer.parseInt(getPortOrDefault()) : null);
        properties.setIdentity(identityEditor.getIdentity());
        agentForwardingEditor.applyToConfig();
        moshEditor.saveMoshSettings();
        identityEditor.updateIdentityFromFields();
    }

    private String getPortOrDefault() {
        String enteredPort = portEditText.getText().toString();
        if (TextUtils.isEmpty(enteredPort)) {
            return context.getString(R.string.ssh_port_default_value);
        }
        return enteredPort;
    }

    final void hideInheritedTitle() {
        inheritedPortLayout.setVisibility(View.GONE);
    }

    public boolean isFormEnabled() {
        return isEnabled();
    }

    /**
     * This only acts for a logged-in user in pro mode. Otherwise the chaining editor keeps its
     * current enabled state.
     */
    public void setChainingHostsEnabled(boolean enabled) {
        if (AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().isProMode()) {
            if (chainingHostsEditor != null) {
                chainingHostsEditor.setEnabled(enabled);
            }
        }
    }

    /**
     * Reads the form back into properties first. It returns null when the form is disabled.
     */
    public SshProperties getSshProperties() {
        saveProperties();
        return properties;
    }

    @Override
    protected void bindViews(View rootView) {
        expandableLayout = (LinearLayout) rootView.findViewById(R.id.expandable_ssh);

        portEditText = (MaterialEditText) rootView.findViewById(R.id.ssh_port_edit_text);
        inheritedPortLayout = (LinearLayout) rootView.findViewById(R.id.inherited_title_port_layout);
        inheritedPortTitle = (AppCompatTextView) rootView.findViewById(R.id.inherited_port_title);

        identityEditor = (IdentityEditorLayout) rootView.findViewById(R.id.ssh_identity_editor_layout);
        identityEditor.setFragmentAndGroup(fragmentManager, group);
        identityEditor.setFieldIds(true, R.id.ssh_username_edit_text, R.id.ssh_password_edit_text);
        // The listener writes into properties when it fires, so properties must already exist
        // (applyConfig creates them) before the identity can change.
        identityEditor.setIdentityChangedListener(identity -> properties.setIdentity(identity));

        chainingHostsEditor = (ChainingHostsEditorLayout) rootView.findViewById(R.id.ssh_chaining_hosts_editor_layout);
        chainingHostsEditor.setFragmentManager(fragmentManager);


        snippetEditor = (SnippetEditorLayout) rootView.findViewById(R.id.ssh_snippet_editor_layout);
        snippetEditor.setFragmentAndParent(fragmentManager, group);

        proxyEditor = (ProxyEditorLayout) rootView.findViewById(R.id.ssh_proxy_editor_layout);
        proxyEditor.setFragmentAndParent(fragmentManager, group);
        // The lambda reads moshEditor only when it fires, so it works even though moshEditor is
        // bound further down. Enabling a proxy hides the mosh editor.
        proxyEditor.setOnProxyEnabledListener(enabled -> moshEditor.setVisibility(enabled ? View.GONE : View.VISIBLE));

        environmentVariablesEditor = (EnvironmentVariablesEditorLayout) rootView.findViewById(R.id.ssh_environment_variables);
        environmentVariablesEditor.setFragmentManager(fragmentManager);

        fontEditor = (FontEditorLayout) rootView.findViewById(R.id.ssh_font_editor_layout);
        fontEditor.bind(fragmentManager, group);

        charsetEditor = (CharsetEditorLayout) rootView.findViewById(R.id.ssh_charset_editor_layout);
        charsetEditor.setFragmentAndGroup(fragmentManager, group);
        // The charset underline is shown only in pro mode.
        charsetEditor.setUnderlineVisibible(AppSettings.getInstance().isProMode());

        agentForwardingEditor = (AgentForwardingEditorLayout) rootView.findViewById(R.id.agent_forwarding_editor_layout);

        moshEditor = (MoshEditorLayout) rootView.findViewById(R.id.mosh_editor_layout);
        // This mirrors the proxy listener: enabling mosh hides the proxy layout.
        moshEditor.setOnMoshEnabledListener(enabled -> proxyEditor.setVisibilityProxyLayout(enabled ? View.GONE : View.VISIBLE));

        // Without pro mode these editors open the onboarding screen for their feature
        if (!AppSettings.getInstance().isProMode()) {
            snippetEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 100));
            agentForwardingEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 101));
            chainingHostsEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 102));
            proxyEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 103));
            environmentVariablesEditor.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 107));
        }
    }

    public void setHost(String host) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setHost(host);
        }
    }

    void showInheritedTitle(String title) {
        inheritedPortTitle.setText(title);
        inheritedPortLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyConfig() {
        // Creates empty properties when none were set, so that mergeGroup, the identity listener
        // and the editors below all have an object to work with.
        if (properties == null) {
            properties = new SshProperties();
        }

        // A null or 0 port leaves the field untouched so the hint shows through. A port of 2222
        // puts "2222" into the field.
        if (properties.getPort() != null && properties.getPort() != 0) {
            setPortText(String.format("%s", properties.getPort()));
        }

        snippetEditor.setConfig(properties);
        snippetEditor.setStartupSnippet(properties.getStartupSnippet(), false, false, "");

        proxyEditor.setConfig(properties);
        proxyEditor.setProxy(properties.getProxy(), false, false, "");

        moshEditor.setConfig(properties);

        agentForwardingEditor.setConfig(properties);

        // The mutual exclusion is set here from the loaded state directly, rather than through the
        // listeners set up in bindViews.
        proxyEditor.setVisibilityProxyLayout(moshEditor.isMoshChecked() ? View.GONE : View.VISIBLE);
        moshEditor.setVisibility(proxyEditor.hasProxy() ? View.GONE : View.VISIBLE);

        environmentVariablesEditor.setConfig(properties);
        environmentVariablesEditor.setVariables(properties.getEnvironmentVariables());

        // This runs last. The base class then applies font size, font, charset and identity.
        super.applyConfig();
    }

    /**
     * Overlays the values a group supplies. It reads properties.getCharset() and getFontSize(), so
     * properties must already be set, for example by applyConfig. Passing null clears the
     * group-derived state: empty title, empty merged properties, hint 22, reset editors and no
     * port watcher.
     */
    public void mergeGroup(GroupDBModel group) {
        if (group != null) {
            groupTitle = group.getTitle();
        } else {
            groupTitle = "";
        }
        SshProperties sshProperties;
        if (group != null) {
            sshProperties = HostItemLoader.getMergedProperties(group.getIdInDatabase());
        } else {
            sshProperties = new SshProperties();
        }

        // With a group whose port is 2200, the hint is "2200" and the watcher turns on. A group
        // with no port gives hint "22" and no watcher, and so does no group.
        setPortHint(sshProperties.getPort() != null ? sshProperties.getPort() : 22,
                groupTitle,
                group != null && sshProperties.getPort() != null);

        if (group != null) {
            agentForwardingEditor.setMergedConfig(sshProperties, groupTitle);
            moshEditor.setMergeConfig(sshProperties, groupTitle);
        } else {
            moshEditor.reset();
            agentForwardingEditor.resetState();
            identityEditor.reset();
            // Detaching the watcher stops an emptied port field from showing a previous group's
            // title.
            portEditText.removeTextChangedListener(portWatcher);
            hideInheritedTitle();
        }

        Identity identity = sshProperties.getIdentity();
        if (identity != null) {
            // This mutates the merged identity so it carries the group title into the identity
            // editor.
            identity.setGroupTitle(groupTitle);
        }

        identityEditor.setMergeIdentity(identity);

        // The group's charset is shown only when the host has none of its own. It is passed with
        // true and the group title, unlike the false and null used in the base applyConfig.
        if (TextUtils.isEmpty(properties.getCharset())) {
            charsetEditor.setCharset(sshProperties.getCharset(), true, group != null ? group.getTitle() : null);
        }

        // The group's font settings apply when either the host's font size or its color scheme is
        // unset.
        if (properties.getFontSize() == null || TextUtils.isEmpty(properties.getColorScheme())) {
            fontEditor.setFontSizeAndColor(sshProperties.getColorScheme(), true, group != null ? group.getTitle() : null);
        }

        snippetEditor.setMergeStartupSnippet(sshProperties.getStartupSnippet());

        proxyEditor.setMergeProxy(sshProperties.getProxy());
    }

    public void setChainingHost(ChainingHost chainingHost) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setChainingHost(chainingHost);
        }
    }

    public void setEditedHost(Host host) {
        chainingHostsEditor.setEditedHost(host);
    }

    public void setChainingVisibility(int visibility) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setVisibility(visibility);
        }
    }

    public void setProperties(SshProperties properties) {
        this.properties = properties;
    }

    /**
     * The hint always shows the resolved port. With showWarning, the watcher is attached and then
     * invoked once with the current text, so the title state matches the field right away instead
     * of waiting for the next edit.
     */
    private void setPortHint(int defaultHint, String title, boolean showWarning) {
        groupTitle = title;
        if (portEditText != null) {
            portEditText.setHint(Integer.toString(defaultHint));
            if (showWarning) {
                portEditText.addTextChangedListener(portWatcher);
                portWatcher.onTextChanged(portEditText.getText(), 0, 0, 0);
            }
        }
    }
}
