/*
 * Telnet section of the host form, following the same flow as the SSH section but with only port,
 * identity, font and charset editors. applyConfig loads TelnetProperties into the form, and
 * mergeGroup overlays the values a group supplies through TelnetGroupConfigMerger.
 * getTelnetProperties reads the port back and returns null when the form is disabled. The port
 * hint falls back to 23, and TelnetPortTextWatcher shows the group title beside an empty port.
 */
package com.server.auditor.ssh.client.hostform;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.groupconfig.TelnetGroupConfigMerger;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class TelnetHostEditor extends BaseHostEditor<TelnetProperties> {

    /**
     * This is package-private for TelnetPortTextWatcher. It is empty when no group is merged.
     */
    String groupTitle = "";
    private AppCompatTextView inheritedTitleView;
    private LinearLayout inheritedTitleLayout;
    /**
     * This is initialized after the base constructor has already run bindViews, so bindViews must
     * not use it.
     */
    private TextWatcher portWatcher = new TelnetPortTextWatcher(this);

    public TelnetHostEditor(Context context,
                            FragmentManager fragmentManager,
                            GroupDBModel groupDBModel,
                            View rootView) {
        super(context, fragmentManager, groupDBModel, rootView);

    }

    final void showInheritedTitle(String title) {
        inheritedTitleView.setText(title);
        inheritedTitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Besides the port, this also creates or drops the properties. A disabled form yields null,
     * and an enabled form with no properties gets fresh TelnetProperties.
     */
    private void applyPort() {
        if (properties == null) {
            if (!isFormEnabled()) {
                return;
            }
            setProperties(new TelnetProperties());
        } else {
            if (!isFormEnabled()) {
                properties = null;
                return;
            }
        }
        // Empty text stores null, so the group or default port applies; text "2323" stores 2323.
        properties.setPort(!TextUtils.isEmpty(getPortText()) ?
                Integer.parseInt(getPortOrDefault()) : null);
        identityEditor.updateIdentityFromFields();
    }

    private String getPortOrDefault() {
        String enteredPort = portEditText.getText().toString();
        if (TextUtils.isEmpty(enteredPort)) {
            return context.getString(R.string.telnet_port_default_value);
        }
        return enteredPort;
    }

    final void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(View.GONE);
    }

    private boolean isFormEnabled() {
        return isEnabled();
    }

    public TelnetProperties getTelnetProperties() {
        applyPort();
        return properties;
    }

    @Override
    protected void bindViews(View rootView) {
        expandableLayout = (LinearLayout) rootView.findViewById(R.id.expandable_telnet);

        portEditText = (MaterialEditText) rootView.findViewById(R.id.telnet_port_edit_text);
        inheritedTitleLayout = (LinearLayout) rootView.findViewById(R.id.inherited_title_telnet_port_layout);
        inheritedTitleView = (AppCompatTextView) rootView.findViewById(R.id.inherited_telnet_port_title);

        identityEditor = (IdentityEditorLayout) rootView.findViewById(R.id.telnet_identity_editor_layout);
        identityEditor.setFragmentAndGroup(fragmentManager, group);
        identityEditor.setFieldIds(true, R.id.telnet_username_edit_text, R.id.telnet_password_edit_text);
        // The listener writes each identity change into properties, which must exist by then.
        identityEditor.setIdentityChangedListener(new TelnetIdentityChangedListener(this));

        fontEditor = (FontEditorLayout) rootView.findViewById(R.id.telnet_font_editor_layout);
        fontEditor.bind(fragmentManager, group);

        charsetEditor = (CharsetEditorLayout) rootView.findViewById(R.id.telnet_charset_editor_layout);
        charsetEditor.setFragmentAndGroup(fragmentManager, group);
        // The underline is always hidden here, unlike the SSH form, where it follows pro mode.
        charsetEditor.setUnderlineVisibible(false);
    }

    @Override
    public void applyConfig() {
        // Creates empty properties so that mergeGroup and the identity listener have an object to
        // use.
        if (properties == null) {
            properties = new TelnetProperties();
        }
        // A null or 0 port leaves the field empty so the hint shows. A port of 2323 becomes
        // "2323".
        if (properties.getPort() != null && properties.getPort() != 0) {
            setPortText(String.format("%s", properties.getPort()));
        }
        // Runs last; the base class applies font size, font, charset and identity.
        super.applyConfig();
    }

    /**
     * properties must already be set, since the charset and font checks below read it.
     */
    public void mergeGroup(GroupDBModel group) {
        if (group != null) {
            groupTitle = group.getTitle();
        } else {
            groupTitle = "";
        }
        TelnetProperties telnetProperties;
        if (group != null) {
            telnetProperties = TelnetGroupConfigMerger.getMergedProperties(group.getIdInDatabase());
        } else {
            telnetProperties = new TelnetProperties();
        }

        // A group port of 2323 gives hint "2323" and attaches the watcher. A group without a port,
        // or no group, gives "23" and no watcher.
        setPortHint(telnetProperties.getPort() != null ? telnetProperties.getPort() : 23,
                groupTitle,
                group != null && telnetProperties.getPort() != null);

        // Only a null group clears the identity, the watcher and the title; a non-null group
        // resets nothing here.
        if (group == null) {
            identityEditor.reset();
            portEditText.removeTextChangedListener(portWatcher);
            hideInheritedTitle();
        }

        Identity identity = telnetProperties.getIdentity();
        if (identity != null) {
            identity.setGroupTitle(groupTitle);
        }
        identityEditor.setMergeIdentity(identity);

        // The group's charset is used only when the host has none of its own.
        if (TextUtils.isEmpty(properties.getCharset())) {
            charsetEditor.setCharset(telnetProperties.getCharset(), true, group != null ? group.getTitle() : null);
        }

        // The group's font settings apply when either the host's font size or its color scheme is
        // unset.
        if (properties.getFontSize() == null || TextUtils.isEmpty(properties.getColorScheme())) {
            fontEditor.setFontSizeAndColor(telnetProperties.getColorScheme(), true, group != null ? group.getTitle() : null);
        }
    }

    public void setProperties(TelnetProperties properties) {
        this.properties = properties;
    }

    /**
     * The watcher is invoked once with the current text, so the title state is right without
     * waiting for an edit.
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
