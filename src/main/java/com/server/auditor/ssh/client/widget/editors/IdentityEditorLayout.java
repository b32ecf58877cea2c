/*
 * Compound Android view for a connection's credentials: a username field, a password field, an
 * optional SSH key row and an optional row for picking a saved identity. Values are either its
 * own, held in identity, or inherited from a parent group through mergeIdentity; inherited values
 * appear as hints beside an inherited-from title row. setIdentity(Identity, boolean, boolean)
 * picks one of three display modes, setSshKeyValue does the same for the key, and getIdentity
 * copies typed text back into identity before returning it. The identity and key pickers open as
 * fragments through fragmentManager, so setFragmentAndGroup must be called before the attach
 * buttons are tapped.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.StyleableIds;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.identities.KeySelectFragment;
import com.server.auditor.ssh.client.identities.IdentitiesFragment;
import com.server.auditor.ssh.client.identities.SelectIdentityFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

/**
 * The two attribute-reading constructors set showKeyLayout (attribute index 0) and
 * showIdentityLayout (index 1) before initViews applies them to the key and identity rows. The
 * one-argument constructor leaves both false, so those rows stay hidden.
 */
public class IdentityEditorLayout extends LinearLayout {

    /**
     * Group whose SSH config supplies the key that detaching falls back to; set by
     * setFragmentAndGroup and cleared by reset.
     */
    private GroupDBModel groupModel;

    /**
     * Own identity, null until it is set, picked or created from field values. When isVisible() is
     * true it is shown by title with the fields hidden, and it is never overwritten from the
     * fields; otherwise its username, password and key are edited inline.
     */
    private Identity identity;
    /**
     * Identity inherited from the group; the identity detach button falls back to it when an own
     * identity is also set.
     */
    private Identity mergeIdentity;
    /**
     * Title of the group that inherited values come from, shown in the inherited-from rows;
     * InheritedTitleWatcher shows no password row while it is empty.
     */
    String groupTitle = "";
    IdentityChangedListener identityChangedListener;

    private ConnectionRemoteProperties defaultProperties =
            new SshProperties(null, null, null, null,
                    new Identity(), null, null);

    private LinearLayout rootView;
    LinearLayout inheritedUsernameLayout;
    LinearLayout inheritedPasswordLayout;
    AppCompatTextView inheritedUsernameTitle;
    AppCompatTextView inheritedPasswordTitle;
    private LinearLayout inheritedKeyLayout;
    private LinearLayout inheritedIdentityLayout;
    private AppCompatTextView inheritedKeyTitle;
    private AppCompatTextView inheritedIdentityTitle;

    private ConstraintLayout usernameLayout;
    MaterialEditText usernameEditText;

    private View identityLabel;
    private View identityDivider;
    private AppCompatTextView identityTextView;
    private RelativeLayout flipIdentityLayout;
    private ImageButton attachIdentityButton;
    private ImageButton detachIdentityButton;

    private LinearLayout passwordAndKeyLayout;
    MaterialEditText passwordEditText;

    private ConstraintLayout keyLayout;
    private AppCompatTextView keyTextView;
    private RelativeLayout flipKeyLayout;
    private ImageView attachKeyButton;
    private ImageView detachKeyButton;

    /**
     * Built on usernameEditText in initViews and shared by all three validate methods.
     */
    private EditTextValidator validator;
    /**
     * identityWatcher is created in initViews and stays attached. The other two are attached only
     * while inherited username or password hints are displayed, and reset detaches them.
     */
    private TextWatcher identityWatcher;
    private TextWatcher usernameWatcher = new IdentityTextWatcher(this);
    private TextWatcher passwordWatcher = new InheritedTitleWatcher(this);

    /**
     * Null until setFragmentAndGroup is called; both picker methods dereference it.
     */
    FragmentManager fragmentManager;
    private final Context context;

    private boolean showKeyLayout;
    private boolean showIdentityLayout;

    public IdentityEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Returns only the own identity's key. An inherited key is never stored there, so this is null
     * while one is merely displayed.
     */
    private SshKeyDBModel getSshKey() {
        SshKeyDBModel key = null;
        if (identity != null) {
            key = identity.getSshKey();
        }
        return key;
    }

    private void setPassword(String password) {
        passwordEditText.setText(password);
    }

    /**
     * Creates a blank Identity when none exists, even for a null key, so hasIdentity() is true
     * after this call.
     */
    private void setSshKey(SshKeyDBModel sshKey) {
        if (identity == null) {
            identity = new Identity();
        }
        identity.setSshKey(sshKey);
    }

    private void setUsername(String username) {
        usernameEditText.setText(username);
    }

    /**
     * Syncs the fields into identity first. Returns null when there is no identity and neither
     * field holds a value.
     */
    public Identity getIdentity() {
        updateIdentityFromFields();
        return identity;
    }

    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    public String getUsername() {
        return usernameEditText.getText().toString();
    }

    public MaterialEditText getUsernameEditText() {
        return usernameEditText;
    }

    /**
     * Expects a non-null identity. identityWatcher is detached around the programmatic setText
     * calls so it does not receive these writes, and is reattached afterwards. The key is stored
     * as an own key without animation, which notifies identityChangedListener.
     */
    public void setIdentity(Identity identity) {
        usernameEditText.removeTextChangedListener(identityWatcher);
        passwordEditText.removeTextChangedListener(identityWatcher);

        this.identity = identity;
        setUsername(identity.getUsername());
        setPassword(identity.getPassword());
        setSshKeyValue(identity.getSshKey(), false, false,"");

        usernameEditText.addTextChangedListener(identityWatcher);
        passwordEditText.addTextChangedListener(identityWatcher);
    }

    public void setIdentityChangedListener(IdentityChangedListener listener) {
        identityChangedListener = listener;
    }

    /**
     * Records the group identity and its title, then updates the hints. With no own identity, it
     * displays the group identity as inherited only while both fields are empty, and stops there.
     * With an inline own identity, an inline group identity's username and masked password become
     * hints; a null group identity restores the default hints and hides the inherited rows.
     * Nothing further changes for a picked own identity, or for a picked group identity over an
     * inline one.
     */
    public void setMergeIdentity(Identity identity) {
        mergeIdentity = identity;
        if (identity != null) {
            groupTitle = identity.getGroupTitle();
        }

        if (this.identity == null) {
            if ((usernameEditText == null || TextUtils.isEmpty(usernameEditText.getText())) &&
                    (passwordEditText == null || TextUtils.isEmpty(passwordEditText.getText()))) {
                setIdentity(identity, true, false);
            }
            return;
        }

        if (!this.identity.isVisible()) {
            if (identity != null && !identity.isVisible()) {
                if (usernameEditText != null && !TextUtils.isEmpty(identity.getUsername())) {
                    usernameEditText.setHint(identity.getUsername());
                    usernameEditText.addTextChangedListener(usernameWatcher);
                    // Called directly with the current text so the inherited-from row matches the
                    // field at once, instead of after the next keystroke.
                    usernameWatcher.onTextChanged(usernameEditText.getText(), 0, 0, 0);
                }
                if (passwordEditText != null && !TextUtils.isEmpty(identity.getPassword())) {
                    // One bullet per character, so a 6-character inherited password shows as six
                    // bullets.
                    passwordEditText.setHint(maskPassword(identity.getPassword()));
                    passwordEditText.addTextChangedListener(passwordWatcher);
                    passwordWatcher.onTextChanged(passwordEditText.getText(), 0, 0, 0);
                }
                // The group key is displayed only while the own identity has none, so an own key
                // is never replaced by it.
                if (showKeyLayout && getSshKey() == null && identity.getSshKey() != null) {
                    setSshKeyValue(identity.getSshKey(), true, false, identity.getGroupTitle());
                }
            } else if (identity == null) {
                if (usernameEditText != null) {
                    usernameEditText.setHint(R.string.user_edit_hint);
                    usernameEditText.removeTextChangedListener(usernameWatcher);
                    hideLayout(inheritedUsernameLayout);
                }
                if (passwordEditText != null) {
                    passwordEditText.setHint(R.string.password_edit_hint);
                    passwordEditText.removeTextChangedListener(passwordWatcher);
                    hideLayout(inheritedPasswordLayout);
                }
                if (keyTextView != null) {
                    keyTextView.setHint("");
                    hideLayout(inheritedKeyLayout);
                }
            }
        }
    }

    private void hidePasswordAndKeyLayout() {
        passwordAndKeyLayout.setVisibility(GONE);
    }

    /**
     * Runs when the key is detached. If the group's SSH config has a key, that key is displayed as
     * inherited and the own key is cleared. With no group, no config id, or a config without a
     * key, the own key becomes null. If the lookup returns null properties, nothing changes.
     */
    private void applyGroupSshConfig() {
        if (groupModel != null && groupModel.getSshConfigId() != null) {
            SshProperties sshProperties = AdapterRegistry.getInstance().getSshConfigDbAdapter()
                    .getApplicationModel(groupModel.getSshConfigId());
            if (sshProperties != null) {
                SshKeyDBModel sshKey = sshProperties.getSshKey();
                if (sshKey != null) {
                    setSshKeyValue(sshKey, true, true, groupModel.getTitle());
                    // The inherited branch of setSshKeyValue leaves the buttons alone, so they are
                    // flipped here. The own key is now null, so the flip runs reversed, back to
                    // the attach button.
                    updateSshKeyButtons(true);
                } else {
                    setSshKeyValue(null, false, true,"");
                }
            }
        } else {
            setSshKeyValue(null, false, true,"");
        }
    }

    private void initViews() {
        // Inflating with this as root and attachToRoot true returns this layout itself, so the
        // cast holds and every lookup searches the inflated children.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.identity_editor_item_layout, this);
        inheritedUsernameLayout = (LinearLayout) rootView.findViewById(R.id.inherited_title_username_layout);
        inheritedPasswordLayout = (LinearLayout) rootView.findViewById(R.id.inherited_title_password_layout);
        inheritedKeyLayout = (LinearLayout) rootView.findViewById(R.id.inherited_title_key_layout);
        inheritedIdentityLayout = (LinearLayout) rootView.findViewById(R.id.inherited_title_identity_layout);
        inheritedIdentityTitle = (AppCompatTextView) rootView.findViewById(R.id.inherited_identity_title);
        inheritedKeyTitle = (AppCompatTextView) rootView.findViewById(R.id.inherited_key_title);
        inheritedUsernameTitle = (AppCompatTextView) rootView.findViewById(R.id.inherited_username_title);
        inheritedPasswordTitle = (AppCompatTextView) rootView.findViewById(R.id.inherited_password_title);
        usernameLayout = (ConstraintLayout) rootView.findViewById(R.id.username_layout);
        usernameEditText = (MaterialEditText) rootView.findViewById(R.id.username_edit_text);
        identityLabel = rootView.findViewById(R.id.identity_label);
        identityDivider = rootView.findViewById(R.id.identity_divider);
        identityTextView = (AppCompatTextView)  rootView.findViewById(R.id.identity_text_view);
        flipIdentityLayout = (RelativeLayout) rootView.findViewById(R.id.flip_animation_identity_layout);
        attachIdentityButton = (ImageButton) rootView.findViewById(R.id.attach_identity_button);
        detachIdentityButton = (ImageButton) rootView.findViewById(R.id.detach_identity_button);
        passwordAndKeyLayout = (LinearLayout) rootView.findViewById(R.id.password_and_key_layout);

        passwordEditText = (MaterialEditText) rootView.findViewById(R.id.password_edit_text);
        identityWatcher = new IdentityFieldsWatcher(this);
        // Attached here and kept for the view's lifetime; only setIdentity(Identity) detaches it,
        // and only briefly.
        usernameEditText.addTextChangedListener(identityWatcher);
        passwordEditText.addTextChangedListener(identityWatcher);

        keyLayout = (ConstraintLayout) rootView.findViewById(R.id.key_layout);
        keyTextView = (AppCompatTextView) rootView.findViewById(R.id.key_text_view);
        flipKeyLayout = (RelativeLayout) rootView.findViewById(R.id.flip_animation_key_layout);
        attachKeyButton = (ImageView) rootView.findViewById(R.id.attach_key_button);
        detachKeyButton = (ImageView) rootView.findViewById(R.id.detach_key_button);

        // Uses the flags that the attribute constructors set before calling initViews.
        flipIdentityLayout.setVisibility(showIdentityLayout ? View.VISIBLE : View.GONE);
        keyLayout.setVisibility(showKeyLayout ? VISIBLE : GONE);

        AttachDetachClickListener clickListener = new AttachDetachClickListener();
        attachIdentityButton.setOnClickListener(clickListener);
        detachIdentityButton.setOnClickListener(clickListener);
        // A tap anywhere on the key row goes through the same listener as the buttons.
        keyLayout.setOnClickListener(clickListener);
        attachKeyButton.setOnClickListener(clickListener);
        detachKeyButton.setOnClickListener(clickListener);

        validator = new EditTextValidator(usernameEditText);
    }

    private boolean hasIdentity() {
        return identity != null;
    }

    /**
     * A key counts as a value only when the key row is shown.
     */
    private boolean hasAnyValue() {
        if (showKeyLayout) {
            return (!TextUtils.isEmpty(getUsername()) || (!TextUtils.isEmpty(getPassword())
                    || getSshKey() != null));
        }
        return (!TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getPassword()));
    }

    private void showPasswordAndKeyLayout() {
        passwordAndKeyLayout.setVisibility(VISIBLE);
    }

    /**
     * Replaces content_frame with the picker and adds the transaction to the back stack, so Back
     * returns to this editor. The picked identity goes to an IdentitySelectionHandler built on
     * this layout.
     */
    private void showIdentityPicker() {
        IdentitiesFragment identitiesFragment = new SelectIdentityFragment();
        identitiesFragment.setPickListener(new IdentitySelectionHandler(this));
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, identitiesFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Works like the identity picker, but for keys; the pick goes to an SshKeySelectionHandler
     * built on this layout.
     */
    private void showKeyPicker() {
        IdentitiesFragment keySelectFragment = new KeySelectFragment();
        keySelectFragment.setPickListener(new SshKeySelectionHandler(this));
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, keySelectFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * A picked identity is left untouched, and an inline identity is overwritten from the fields
     * and the own key. With no identity, one is created only when hasAnyValue is true. Example:
     * username "root", empty password and no key give new Identity("root", "", null, false).
     */
    public void updateIdentityFromFields() {
        if (hasIdentity()) {
            if (!identity.isVisible()) {
                identity.setUsername(getUsername());
                identity.setPassword(getPassword());
                identity.setSshKey(getSshKey());
            }
        } else if (hasAnyValue()){
            identity = new Identity(getUsername(), getPassword(), getSshKey(), false);
        }
    }

    /**
     * Runs on the username field through the shared validator; the error message is chosen by
     * string id.
     */
    public boolean validateFormat() {
        return validator.validate(R.string.error_incorrect_format, new IdentityFieldValidator(this));
    }

    /**
     * The && short-circuits, so the format check runs, and its message can appear, only after the
     * required check passes.
     */
    public boolean validateRequiredFields() {
        return validator.validate(R.string.required_field, new RequiredFieldValidator(this))
                && validator.validate(R.string.error_incorrect_format, new UsernameFormatValidator(this));
    }

    /**
     * Uses the validate overloads that take no message id.
     */
    public boolean validateNonEmpty() {
        return validator.validate(new NonEmptyValidator(this)) &&
                validator.validate(new IdentityStringValidator(this));
    }

    public void setFragmentAndGroup(FragmentManager fragmentManager, GroupDBModel groupModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupModel;
    }

    /**
     * Turns Android's saving and restoring of the two fields' state on or off.
     */
    public void setFieldsSaveEnabled(boolean enabled) {
        usernameEditText.setSaveEnabled(enabled);
        passwordEditText.setSaveEnabled(enabled);
    }

    public IdentityEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Reads indices 0 and 1 of StyleableIds.IdentityEditorLayout, both defaulting to false,
        // and recycles the TypedArray right after.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.IdentityEditorLayout);
        showKeyLayout = a.getBoolean(0, false);
        showIdentityLayout = a.getBoolean(1, false);
        a.recycle();

        initViews();
    }

    /**
     * Animated: a flip from the attach button to the detach button, reversed when there is no own
     * key. Unanimated: visibility is set directly, and the attach button shows exactly when the
     * own key is null.
     */
    private void updateSshKeyButtons(boolean shouldAnimate) {
        if (shouldAnimate) {
            FlipAnimation flipAnimation = new FlipAnimation(attachKeyButton, detachKeyButton);
            if (getSshKey() == null) {
                flipAnimation.reverse();
            }
            flipKeyLayout.startAnimation(flipAnimation);
        } else {
            attachKeyButton.setVisibility(getSshKey() == null ? VISIBLE : GONE);
            detachKeyButton.setVisibility(getSshKey() == null ? GONE : VISIBLE);
        }
    }

    /**
     * Android stores view state by id, so distinct ids keep two editors on one screen from
     * restoring each other's text.
     */
    public void setFieldIds(boolean selection, int usernameId, int passwordId) {
        setFieldsSaveEnabled(selection);
        usernameEditText.setId(usernameId);
        passwordEditText.setId(passwordId);
    }

    // When inherited, the identity's values are shown as hints instead of being stored.
    public void setIdentity(Identity identity, boolean inherited, boolean shouldAnimate) {
        // Editing is blocked only for a picked identity. Three modes follow. Null shows empty
        // fields with default hints and hides the identity title and inherited rows. A picked
        // identity hides password and key and shows its title, as a hint when inherited. An inline
        // identity shows the fields, filled when it is own and as hints when inherited.
        boolean editEnabled = (identity == null) || !identity.isVisible();

        // The fields are emptied first in every mode, so a previous identity's text never stays
        // under new hints or a new title.
        setUsername("");
        setPassword("");
        passwordEditText.setEnabled(editEnabled);
        usernameEditText.setEnabled(editEnabled);

        if (identity == null) {
            showPasswordAndKeyLayout();
            usernameEditText.setHint(R.string.user_edit_hint);
            passwordEditText.setHint(R.string.password_edit_hint);
            identityLabel.setVisibility(GONE);
            identityDivider.setVisibility(GONE);
            identityTextView.setVisibility(GONE);
            identityTextView.setText("");
            usernameEditText.setVisibility(VISIBLE);
            hideLayout(inheritedUsernameLayout);
            hideLayout(inheritedPasswordLayout);
            hideLayout(inheritedIdentityLayout);
        } else if (identity.isVisible()) {
            hidePasswordAndKeyLayout();
            identityLabel.setVisibility(VISIBLE);
            identityDivider.setVisibility(VISIBLE);
            identityTextView.setVisibility(VISIBLE);
            usernameEditText.setVisibility(GONE);
            // Falls back to the username when the identity's title is empty.
            CharSequence title = getIdentityTitle(identity);
            if (inherited) {
                identityTextView.setHint(title);
                showInheritedValue(inheritedIdentityLayout, inheritedIdentityTitle, identity.getGroupTitle());
            } else {
                identityTextView.setText(title);
            }
        } else {
            showPasswordAndKeyLayout();
            if (inherited) {
                if (!TextUtils.isEmpty(identity.getUsername())) {
                    usernameEditText.setHint(identity.getUsername());
                    usernameEditText.addTextChangedListener(usernameWatcher);
                    usernameWatcher.onTextChanged(usernameEditText.getText(), 0, 0, 0);
                }
                if (!TextUtils.isEmpty(identity.getPassword())) {
                    passwordEditText.setHint(maskPassword(identity.getPassword()));
                    passwordEditText.addTextChangedListener(passwordWatcher);
                    passwordWatcher.onTextChanged(passwordEditText.getText(), 0, 0, 0);
                }
            } else {
                setUsername(identity.getUsername());
                setPassword(identity.getPassword());
            }
            if (showKeyLayout) {
                setSshKeyValue(identity.getSshKey(), inherited, false, identity.getGroupTitle());
            }
        }
        // Only a non-inherited call replaces identity and notifies the listener. For a
        // non-inherited null the fields were just cleared, so getIdentity() finds no value and the
        // listener receives null.
        if (!inherited) {
            this.identity = identity;
            if (identityChangedListener != null) {
                identityChangedListener.onIdentityChanged(getIdentity());
            }
        } else {
            if (showKeyLayout) {
                if (identity == null) {
                    // A null key with inherited true takes the else branch of setSshKeyValue,
                    // which clears the key text, hint and tag without storing anything in
                    // identity.
                    setSshKeyValue(null, true, false, "");
                }
            }
        }
        updateIdentityButtons(identity, shouldAnimate);
    }

    /**
     * Clears the group and detaches the inherited-value watchers; hints, fields and own identity
     * keep their current state.
     */
    public void reset() {
        groupModel = null;
        usernameEditText.removeTextChangedListener(usernameWatcher);
        passwordEditText.removeTextChangedListener(passwordWatcher);
    }

    private CharSequence getIdentityTitle(Identity identity) {
        CharSequence title = identity.getTitle();
        return (TextUtils.isEmpty(title) ? identity.getUsername() : title);
    }

    /**
     * Appends one U+2022 bullet per character, so "abc" becomes three bullets. Callers check for
     * an empty password first, and a null one would throw.
     */
    private CharSequence maskPassword(String password) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            sb.append("\u2022");
        }
        return sb.toString();
    }

    public IdentityEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.IdentityEditorLayout, defStyleAttr, 0);
        showKeyLayout = a.getBoolean(0, false);
        showIdentityLayout = a.getBoolean(1, false);
        a.recycle();

        initViews();
    }

    /**
     * Animated: null runs the flip reversed, to the attach button; a picked identity runs it
     * forward, to the detach button; an inline identity returns without animating. Unanimated: the
     * detach button shows only for a picked identity.
     */
    private void updateIdentityButtons(Identity identity, boolean shouldAnimate) {
        if (shouldAnimate) {
            FlipAnimation flipAnimation = new FlipAnimation(attachIdentityButton, detachIdentityButton);
            if (identity == null) {
                flipAnimation.reverse();
            } else if (!identity.isVisible()) {
                return;
            }
            flipIdentityLayout.startAnimation(flipAnimation);
        } else {
            if (identity == null || !identity.isVisible()) {
                attachIdentityButton.setVisibility(VISIBLE);
                detachIdentityButton.setVisibility(GONE);
            } else {
                attachIdentityButton.setVisibility(GONE);
                detachIdentityButton.setVisibility(VISIBLE);
            }
        }
    }

    // An inherited key is shown only as a hint and is not stored in the identity.
    final void setSshKeyValue(SshKeyDBModel sshKey, boolean inherited, boolean shouldAnimate, String groupTitle) {
        // The own identity's key is cleared (none is made when there is no own identity), and the
        // tag set to null, so the inherited key is never saved as ours.
        if (inherited && sshKey != null) {
            keyTextView.setTag(null);
            if (identity != null) {
                setSshKey(null);
            }
            keyTextView.setText("");
            keyTextView.setHint(sshKey.toString());
            showInheritedValue(inheritedKeyLayout, inheritedKeyTitle, groupTitle);
        } else {
            // Reached for any own key and for a null key, inherited or not. A non-inherited call
            // stores the key, creating an identity if needed, and notifies the listener; an
            // inherited null only clears the display.
            keyTextView.setHint("");
            hideLayout(inheritedKeyLayout);
            if (!inherited) {
                setSshKey(sshKey);
                if (identityChangedListener != null) {
                    identityChangedListener.onIdentityChanged(getIdentity());
                }
            }
            if (keyTextView != null) {
                if (sshKey == null) {
                    keyTextView.setText("");
                } else {
                    keyTextView.setText(sshKey.toString());
                }
                // The tag holds the displayed own key, or null when there is none.
                keyTextView.setTag(sshKey);
            }
            // The buttons are updated only in this branch; callers that show an inherited key
            // update them themselves.
            updateSshKeyButtons(shouldAnimate);
        }
    }

    void showInheritedValue(LinearLayout titleLayout, AppCompatTextView titleTextView,
                            String title) {
        titleTextView.setText(title);
        titleLayout.setVisibility(VISIBLE);
    }

    void hideLayout(LinearLayout layout) {
        layout.setVisibility(GONE);
    }

    public interface IdentityChangedListener {
        void onIdentityChanged(Identity identity);
    }

    /**
     * One listener serves all five clickable views and dispatches on view id.
     */
    private class AttachDetachClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.attach_identity_button:
                    showIdentityPicker();
                    break;
                case R.id.detach_identity_button:
                    // If exactly one of the own and group identities is set, the own identity is
                    // cleared to the empty state with an animated flip. If both are set, the own
                    // identity is cleared and the group identity is displayed as inherited,
                    // without animation. If neither is set, nothing happens.
                    if ((identity == null && mergeIdentity != null) || (identity != null && mergeIdentity == null)) {
                        setIdentity(null, false, true);
                    } else if (identity != null && mergeIdentity != null) {
                        setIdentity(null, false, false);
                        setIdentity(mergeIdentity, true, false);
                    }
                    break;
                case R.id.key_layout:
                    // With an own key, a tap on the row does nothing; removing the key goes
                    // through the detach button.
                    if (getSshKey() == null) {
                        showKeyPicker();
                        break;
                    }
                    break;
                case R.id.attach_key_button:
                    showKeyPicker();
                    break;
                case R.id.detach_key_button:
                    // Detaching the key falls back to the key in the group's SSH config.
                    applyGroupSshConfig();
                    break;
                default:
                    break;
            }
        }
    }

}
