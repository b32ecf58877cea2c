/*
 * Shows the color scheme chosen for a connection and opens a FontSettingsDialog when the row or
 * its button is tapped. setConfig supplies the ConnectionProperties that the dialog flow reads and
 * writes. bind supplies the FragmentManager and an optional group used to look up inherited
 * defaults, and both calls must come before a tap. Defaults come from the group's merged values
 * when a group is bound, and from app preferences otherwise. After a save, FontSettingsCallback
 * writes the new values into properties and calls setFontSizeAndColor to refresh the title.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.appearance.FontSettingsDialog;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import c.c.terminal.ScreenStates;

public class FontEditorLayout extends ConstraintLayout {
    /**
     * Package-visible so that FontSettingsCallback can write the saved size and scheme directly.
     */
    ConnectionProperties properties;

    private ConstraintLayout root;
    private AppCompatTextView colorSchemeTitle;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView inheritedColorSchemeTitle;
    private Button fontSettingsButton;
    private Context context;
    private FragmentManager fragmentManager;
    private AppPreferences settings;
    private GroupDBModel group;

    public FontEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public FontEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FontEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews() {
        root = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.font_editor_item_layout, this);
        colorSchemeTitle = (AppCompatTextView) root.findViewById(R.id.color_scheme_title);
        inheritedTitleLayout = (LinearLayout) root.findViewById(R.id.inherited_title_color_scheme_layout);
        inheritedColorSchemeTitle = (AppCompatTextView) root.findViewById(R.id.inherited_color_scheme_title);
        fontSettingsButton = (Button) root.findViewById(R.id.font_settings_button);
        // The theme attribute is read as an int and applied as the button's text color.
        TypedArray attributes = fontSettingsButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
        int valueStateList = attributes.getInt(0, 0);
        fontSettingsButton.setTextColor(valueStateList);
        // One listener serves both the whole row and the button, so either one opens the dialog.
        OpenSettingsClickListener openSettingsClickListener = new OpenSettingsClickListener();
        root.setOnClickListener(openSettingsClickListener);
        fontSettingsButton.setOnClickListener(openSettingsClickListener);
        settings = AppSettings.getInstance().getPreferences();
    }

    /**
     * Passes the connection's own scheme and size as the current selection and the inherited
     * defaults as the saved values, with the font size control hidden.
     */
    private void openFontSettings() {
        FontSettingsDialog fontSettingsDialog = new FontSettingsDialog();
        fontSettingsDialog.setSaveListener(new FontSettingsCallback(this));
        fontSettingsDialog.setSelectedColorScheme(properties.getColorScheme());
        fontSettingsDialog.setSelectedFontSize(properties.getFontSize());
        fontSettingsDialog.setSavedColorScheme(getCurrentDefaultColorScheme());
        fontSettingsDialog.setHideFontSize(true);
        fontSettingsDialog.setSavedFontSize(getCurrentDefaultFontSize());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fontSettingsDialog);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    private String getCurrentDefaultColorScheme() {
        // With a bound group, the merged scheme for its database id wins. A null or empty result
        // falls back to the color_scheme_settings preference, and then to the terminal's default
        // scheme.
        String savedColorScheme = group != null ? properties.getMergedColorScheme(group.getIdInDatabase()) : null;
        return TextUtils.isEmpty(savedColorScheme) ? settings.getString("color_scheme_settings", ScreenStates.getDefaultColorScheme()) : savedColorScheme;
    }

    private Integer getCurrentDefaultFontSize() {
        // A missing or non-positive merged size falls back to the fontSize preference. For
        // example, no group and a stored "12" give 12, while a stored non-number gives 8.
        Integer mergeFontSizeValue = group != null ? properties.getMergeFontSize(group.getIdInDatabase()) : null;
        if (mergeFontSizeValue == null || mergeFontSizeValue <= 0) {
            String savedFontSize = settings.getString("fontSize", "8");
            try {
                mergeFontSizeValue = Integer.parseInt(savedFontSize);
            } catch (NumberFormatException e) {
                mergeFontSizeValue = Integer.parseInt("8");
            }
        }
        return mergeFontSizeValue;
    }

    public <T extends ConnectionProperties> void setConfig(T config) {
        properties = config;
    }

    /**
     * colorScheme is the scheme to display, and groupColorScheme is the inherited one that goes
     * into the label.
     */
    public void setFontSizeAndColor(String colorScheme, boolean isAttachedToAnyGroup, String groupColorScheme) {
        String defaultColorScheme = getCurrentDefaultColorScheme();
        SpannableStringBuilder mainTitle = new SpannableStringBuilder();
        // The inherited label shows when the connection has no scheme of its own, or when its own
        // scheme equals colorScheme. Differing schemes hide it. A null colorScheme leaves its
        // visibility unchanged, and having no group hides it.
        if (isAttachedToAnyGroup && groupColorScheme != null) {
            if (properties.getColorScheme() == null && colorScheme != null) {
                showInheritedTitle(groupColorScheme);
            } else if (properties.getColorScheme() != null && colorScheme != null) {
                if (TextUtils.equals(colorScheme, properties.getColorScheme())) {
                    showInheritedTitle(groupColorScheme);
                } else {
                    hideInheritedTitle();
                }
            }
        } else {
            hideInheritedTitle();
        }

        // Without a scheme of its own, the title is the given scheme, or the default when that is
        // empty, tinted across its full length. For example, an empty given scheme with default
        // "X" gives a tinted "X".
        if (TextUtils.isEmpty(properties.getColorScheme())) {
            TypedArray attributes = fontSettingsButton.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
            int valueStateList = attributes.getInt(0, 0);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(valueStateList);
            mainTitle.append(TextUtils.isEmpty(colorScheme) ? defaultColorScheme : colorScheme);
            mainTitle.setSpan(colorSpan, 0, TextUtils.isEmpty(colorScheme) ? defaultColorScheme.length() : colorScheme.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // A scheme set on the connection itself is shown as plain, untinted text.
            mainTitle.append(properties.getColorScheme());
        }
        fontSettingsButton.setText(mainTitle);
    }

    private void showInheritedTitle(String groupColorScheme) {
        inheritedColorSchemeTitle.setText(groupColorScheme);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    private class OpenSettingsClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            openFontSettings();
        }
    }

    /**
     * Must be called before a tap. The group may be null, and then defaults come only from
     * preferences.
     */
    public void bind(FragmentManager fragmentManager, GroupDBModel group) {
        this.fragmentManager = fragmentManager;
        this.group = group;
    }
}
