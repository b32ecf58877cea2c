/*
 * Applies the app's themes and tints text, menu items and icons to match the current theme id. Ids
 * 0, 1 and 2 are the White, Dark and Black themes named by getThemeName. Most methods read the
 * current id from AppSettings, and any other id usually leaves colors untouched.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class ThemeHelper {
    public static void applyTextColor(Context c, TextView view) {
        // Ids other than 0, 1 and 2 leave the text color unchanged.
        switch (AppSettings.getInstance().getThemeId()) {
            case 0:
                view.setTextColor(ContextCompat.getColor(c, R.color.primary_light_b58));
                break;
            case 1:
                view.setTextColor(ContextCompat.getColor(c, R.color.primary_light_b66));
                break;
            case 2:
                view.setTextColor(ContextCompat.getColor(c, R.color.white_alpha_54));
                break;
        }
    }

    public static void applyTheme(Context c, int them) {
        // Every id other than 0 and 1 falls through to the Black style, so an unknown id never
        // leaves the theme unset.
        switch (them) {
            case 0:
                c.setTheme(R.style.TorsanoWhite);
                break;
            case 1:
                c.setTheme(R.style.TorsanoDark);
                break;
            default:
                c.setTheme(R.style.TorsanoBlack);
                break;
        }
    }

    public static void tintMenuItemIcon(MenuItem item, boolean selected) {
        if (item.getIcon() == null) {
            return;
        }

        final int color;
        // Dark and Black themes tint icons white. The White theme tints them black whether or not
        // the item is selected. Other ids leave the icon as is.
        switch (AppSettings.getInstance().getThemeId()) {
            case 2:
            case 1:
                color = Color.WHITE;
                item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                break;

            case 0:
                if (selected) {
                    color = Color.BLACK;
                    item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    color = Color.BLACK;
                    item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                break;
        }
    }

    public static void tintMenuItem(MenuItem item) {
        // The item must have an icon, since both branches set its color filter without a null
        // check.
        if (!item.isEnabled()) {
            item.getIcon().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            SpannableString newTitle = new SpannableString(item.getTitle());
            // The title is wrapped in a span over its full length so the color applies to all of
            // its text.
            newTitle.setSpan(new ForegroundColorSpan(Color.GRAY), 0, newTitle.length(), 0);
            item.setTitle(newTitle);
        } else {
            int color;
            int theme = AppSettings.getInstance().getThemeId();
            switch (theme) {
                case 0:
                    color = Color.BLACK;
                    break;
                default:
                    // Every theme id other than 0 gets white, so an unknown id is treated as a
                    // dark theme here.
                    color = Color.WHITE;
                    break;
            }
            item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            SpannableString newTitle = new SpannableString(item.getTitle());
            newTitle.setSpan(new ForegroundColorSpan(color), 0, newTitle.length(), 0);
            item.setTitle(newTitle);
        }
    }

    public static void tintMenu(Menu menu, boolean selected) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The unsynced-data item is skipped so its icon keeps its own color. Only the menu's
            // top-level items are visited.
            if (item.getItemId() != R.id.unsynced_data) {
                tintMenuItemIcon(item, selected);
            }
        }
    }

    public static int resolveThemeColor(Context context, int attr) {
        if (context != null) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(attr, typedValue, true);
            // data holds the resolved value, which is a color int when the attribute refers to a
            // color.
            return typedValue.data;
        }

        // A null context gives 0.
        return 0;
    }

    public static String getThemeName(int theme) {
        switch (theme) {
            case 0:
                return "White";
            case 1:
                return "Dark";
            case 2:
                return "Black";
            default:
                return "Unknown";
        }
    }
}
