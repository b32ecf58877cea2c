/*
 * Edits the charset of a ConnectionProperties object through a button that opens CharsetDialog.
 * setConfig and setFragmentAndGroup must run before setCharset or a tap, because both read config
 * and the dialog needs the fragment manager. setCharset decides whether the inherited label shows,
 * sets the button text and, for merged state, copies the given charset into config. The dialog
 * gets the group's merged charset, or UTF-8, as its default.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.appearance.CharsetDialog;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;

public class CharsetEditorLayout extends ConstraintLayout {

    private ConstraintLayout rootLayout;
    private LinearLayout inheritedLayout;
    private AppCompatTextView inheritedTitle;
    private AppCompatTextView fieldLabel;
    private Button charsetButton;
    private View divider;
    private FragmentManager fragmentManager;
    /**
     * Optional. When it is null, the default charset skips the group lookup.
     */
    private GroupDBModel group;
    private ConnectionProperties config;

    private final Context context;

    public CharsetEditorLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void showInheritedCharset(String inheritedText) {
        inheritedTitle.setText(inheritedText);
        inheritedLayout.setVisibility(View.VISIBLE);
    }

    private void hideInheritedCharset() {
        inheritedLayout.setVisibility(View.GONE);
    }

    private void initView() {
        rootLayout = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.charset_editor_item_layout, this);

        fieldLabel = rootLayout.findViewById(R.id.charset_field_label);
        inheritedLayout = rootLayout.findViewById(R.id.inherited_title_charset_layout);
        inheritedTitle = rootLayout.findViewById(R.id.inherited_charset_title);
        charsetButton = (Button) rootLayout.findViewById(R.id.charset_settings_button);
        divider = rootLayout.findViewById(R.id.divider_layout);
        CharsetClickListener charsetClickListener = new CharsetClickListener();
        rootLayout.setOnClickListener(charsetClickListener);
        charsetButton.setOnClickListener(charsetClickListener);
    }

    public void setFragmentAndGroup(FragmentManager fragmentManager, GroupDBModel group) {
        this.fragmentManager = fragmentManager;
        this.group = group;
    }

    /**
     * Uses the group's merged charset when a group is known. Falls back to UTF-8 when there is no
     * group or the lookup gives null or an empty string.
     */
    protected String getCurrentDefaultCharset() {
        String charset = null;

        if (group != null) {
            charset = config.getMergedCharset(group.getIdInDatabase());
        }

        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }

        return charset;
    }

    public void setCharset(String charset, boolean isOwnConfig, String inheritedText) {
        // The label stays hidden for merged state or missing text. For own state it shows only
        // when charset differs from config's charset: KOI8-R against an empty config charset shows
        // it, while both empty hides it. A null charset leaves the label as it was.
        if (!isOwnConfig
                || inheritedText == null) {
            hideInheritedCharset();
        } else {
            if (charset != null) {
                if (TextUtils.isEmpty(charset) && TextUtils.isEmpty(config.getCharset())) {
                    hideInheritedCharset();
                } else {
                    if (!TextUtils.equals(charset, config.getCharset())) {
                        showInheritedCharset(inheritedText);
                    } else {
                        hideInheritedCharset();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(config.getCharset())) {
            charsetButton.setText(config.getCharset());
            TypedArray attrs = charsetButton.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutTitleColor
            });
            charsetButton.setTextColor(attrs.getInt(0, 0));
        } else {
            charsetButton.setText("UTF-8");
            TypedArray attrs = charsetButton.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutTitleColor
            });
            charsetButton.setTextColor(attrs.getInt(0, 0));
        }

        // The final button text comes from the charset argument. Null or empty shows UTF-8, and
        // anything else is shown as is.
        if (TextUtils.isEmpty(charset)) {
            charsetButton.setText("UTF-8");
            TypedArray attrs = charsetButton.getContext().obtainStyledAttributes(new int[] {
                    R.attr.clickableLayoutTitleColor
            });
            charsetButton.setTextColor(attrs.getInt(0, 0));
        } else {
            charsetButton.setText(charset);
            if (isOwnConfig) {
                TypedArray attrs = charsetButton.getContext().obtainStyledAttributes(new int[] {
                        R.attr.clickableLayoutTitleColor
                });
                charsetButton.setTextColor(attrs.getInt(0, 0));
            } else {
                TypedArray attrs = charsetButton.getContext().obtainStyledAttributes(new int[] {
                        R.attr.clickableLayoutTitleColor
                });
                charsetButton.setTextColor(attrs.getInt(0, 0));
            }
        }

        // For merged state the shown charset is written into config, so a later getCharset returns
        // it. Own state leaves config untouched.
        if (!isOwnConfig) {
            config.setCharset(charset);
        }
    }

    /**
     * Generic only so any ConnectionProperties subtype can be passed; it is stored as the base
     * type.
     */
    public <T extends ConnectionProperties> void setConfig(T config) {
        this.config = config;
    }

    /**
     * Shows or removes the divider under the row. GONE also frees its layout space.
     */
    public void setUnderlineVisibible(boolean visibible) {
        if (visibible) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the row and the button, so a tap on either opens the dialog.
     */
    private class CharsetClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            openCharsetDialog();
        }
    }

    /**
     * The dialog starts from config's own charset, which may be empty, and offers
     * getCurrentDefaultCharset as its default. A CharsetCallback bound to this layout is passed as
     * its callback.
     */
    protected void openCharsetDialog() {
        CharsetDialog charsetDialog = new CharsetDialog();
        CharsetCallback callback = new CharsetCallback(this);
        charsetDialog.prepare(config.getCharset(), callback);
        charsetDialog.setDefaultCharset(getCurrentDefaultCharset());
        charsetDialog.open(fragmentManager);
    }

}
