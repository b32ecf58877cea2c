/*
 * Shared base for the host form's protocol sections. It holds the port field, the identity,
 * charset and font editors, and the properties object of type T that they edit. The constructor
 * reads the preferences, calls the subclass bindViews to look up the views, and then builds the
 * port validator around the port field, so bindViews must assign portEditText. Subclasses set
 * properties, call applyConfig to push them into the editors, run isValid before reading the
 * values back, and read them back through their own getter.
 */
package com.server.auditor.ssh.client.hostform;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

public abstract class BaseHostEditor<T extends ConnectionRemoteProperties> {

    protected final AppPreferences dataStore;

    protected Context context;

    protected LinearLayout expandableLayout;

    protected MaterialEditText portEditText;

    protected IdentityEditorLayout identityEditor;

    protected CharsetEditorLayout charsetEditor;

    protected FontEditorLayout fontEditor;

    protected T properties;
    private EditTextValidator portValidator;

    /**
     * This is a plain flag. The subclass getters check it to decide whether to keep or drop the
     * properties.
     */
    protected boolean enabled;

    protected FragmentManager fragmentManager;
    protected GroupDBModel group;

    public BaseHostEditor(Context context,
                          FragmentManager fragmentManager,
                          GroupDBModel groupDBModel,
                          View rootView) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.group = groupDBModel;

        this.dataStore = AppSettings.getInstance().getPreferences();

        // bindViews runs here, inside the base constructor and before any subclass field
        // initializers. A subclass bindViews must therefore not depend on its own initialized
        // fields, such as a port watcher.
        bindViews(rootView);
        // This must follow bindViews, because the validator wraps portEditText, which stays null
        // until bindViews assigns it.
        createPortValidator();
    }

    protected abstract void bindViews(View rootView);

    protected String getPortText() {
        return portEditText.getText().toString();
    }

    protected void createPortValidator() {
        portValidator = new EditTextValidator(portEditText);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * An empty port is accepted and means "use the inherited or default port". Text that does not
     * parse as an int fails validation; negative numbers pass this check.
     */
    public boolean isValid() {
        // The check short-circuits, so a failed identity format skips the port validator. Port
        // examples: "" passes, "22" passes, "65535" passes, "65536" fails, and "abc" fails through
        // the NumberFormatException branch.
        return identityEditor.validateFormat() &&
                portValidator.validate(
                        R.string.error_incorrect_port,
                        (text) -> {
                            try {
                                return TextUtils.isEmpty(text) || (Integer.valueOf(text) < 65536);
                            } catch (NumberFormatException e) {
                                return false;
                            }
                        }
                );
    }

    protected void applyConfig() {
        Integer fontSize = properties.getFontSize();
        // A font size of 0 is stored as unset
        if (fontSize != null && fontSize == 0) {
            fontSize = null;
        }
        // This writes the normalized value back into the model, so a stored 0 becomes null in
        // properties itself and not just in the editor.
        properties.setFontSize(fontSize);
        fontEditor.setConfig(properties);
        charsetEditor.setConfig(properties);
        // These setters get false and no title here. mergeGroup calls them with true and the group
        // title for values taken from a group.
        fontEditor.setFontSizeAndColor(
                properties.getColorScheme(),
                false,
                null);
        charsetEditor.setCharset(
                properties.getCharset(),
                false,
                null);
        identityEditor.setIdentity(
                properties.getIdentity(),
                false,
                false);
    }

    protected void setPortText(String portValue) {
        portEditText.setText(portValue);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
