/*
 * Shows a popup for choosing between name and date sorting for one list, anchored to the toolbar,
 * and stores the choice in app preferences under a caller-given key. The popup is built on the
 * first show() call and reused after that, and building it highlights the stored option. A click
 * on an option highlights it, stores the new SortType name and then calls the listener. Any click
 * dismisses the popup. restoreSelection reads the same key back and falls back to ByName when
 * nothing is stored.
 */
package com.server.auditor.ssh.client.utils.sort;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.ThemeHelper;

public class SortMenu implements View.OnClickListener {

    /**
     * Sort type used when the preference key has no stored value.
     */
    public static final SortType defaultSortType = SortType.ByName;

    private PopupWindow popupWindow;
    private LinearLayout contentView;
    /**
     * Preference key under which this menu's SortType name is stored, so separate lists can keep
     * separate choices.
     */
    private String sortKey;
    private SortMenuListener listener;
    private AppPreferences preferences = AppSettings.getInstance().getPreferences();

    public SortMenu(Context context, String sortKey, SortMenuListener listener) {
        this.sortKey = sortKey;
        this.listener = listener;
    }

    /**
     * Adds the sort_menu entries to the options menu; the popup itself is built and shown only by
     * show().
     */
    public void inflateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.sort_menu, menu);
    }

    @Override
    public void onClick(View view) {
        // Only the two option ids change the selection; any other view id falls through to the
        // dismissal.
        switch (view.getId()) {
            case R.id.sort_type_by_name:
                highlightOption(view.getId());
                saveSortType(SortType.ByName);
                break;
            case R.id.sort_type_by_date:
                highlightOption(view.getId());
                saveSortType(SortType.ByDate);
                break;
            default:
                break;
        }
        // Clicks can only arrive while the popup built in show() is on screen, so popupWindow is
        // set by the time this runs.
        popupWindow.dismiss();
    }

    public void show(Activity activity) {
        // Nothing is shown without an activity, since both inflation and the toolbar anchor come
        // from it.
        if (activity == null) {
            return;
        }

        // Built once; later calls skip straight to showAtLocation and reuse the same views and
        // highlight.
        if (popupWindow == null || contentView == null) {
            contentView = (LinearLayout) activity
                    .getLayoutInflater()
                    .inflate(R.layout.popup_menu_layout, null);
            contentView.findViewById(R.id.sort_type_by_date).setOnClickListener(this);
            contentView.findViewById(R.id.sort_type_by_name).setOnClickListener(this);

            // Theme id 0 gets black option text, and any other theme id gets white.
            if (AppSettings.getInstance().getThemeId() == 0) {
                ((TextView) contentView.findViewById(R.id.sort_type_by_name)).setTextColor(Color.BLACK);
                ((TextView) contentView.findViewById(R.id.sort_type_by_date)).setTextColor(Color.BLACK);
            } else {
                ((TextView) contentView.findViewById(R.id.sort_type_by_name)).setTextColor(Color.WHITE);
                ((TextView) contentView.findViewById(R.id.sort_type_by_date)).setTextColor(Color.WHITE);
            }


            // The inflated content is wrapped in a wrap_content LinearLayout that becomes the
            // popup's content view.
            LinearLayout parent = new LinearLayout(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            parent.setLayoutParams(layoutParams);

            popupWindow = new PopupWindow(parent,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.addView(contentView);
            // Runs after contentView is assigned, because highlightOption returns early while it
            // is null.
            restoreSelection();

            popupWindow.setOutsideTouchable(true);

            // On API 21 and below, the content gets top padding equal to the status bar height.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

                int heightStatusBar = 0;

                // getIdentifier returns 0 when the dimen is not found, and 25dp is converted to
                // pixels instead; for example, density 2.0 gives 50 px.
                if (resourceId > 0) {
                    heightStatusBar = activity.getResources().getDimensionPixelSize(resourceId);
                } else {
                    float scale = activity.getResources().getDisplayMetrics().density;
                    heightStatusBar = (int) (25 * scale); // fallback status bar height of 25dp
                }

                contentView.setPadding(0, heightStatusBar, 0, 0);
            }

            popupWindow.setAnimationStyle(R.style.SortPopupAnimation);
        }
        // The toolbar only supplies the window; gravity TOP|END with zero offsets places the popup
        // at the top end corner of that window.
        popupWindow.showAtLocation(activity.<View>findViewById(R.id.toolbar),
                Gravity.TOP | Gravity.END,
                0, 0);
    }

    /**
     * Maps the stored name to its option id; valueOf throws IllegalArgumentException if the stored
     * string is not a SortType constant name.
     */
    private void restoreSelection() {
        String sortTypeName = preferences.getString(sortKey, defaultSortType.name());
        SortType sortType = SortType.valueOf(sortTypeName);
        // Stays 0 only if no case matches, and highlightOption ignores 0.
        int optionId = 0;

        switch (sortType) {
            case ByName:
                optionId = R.id.sort_type_by_name;
                break;
            case ByDate:
                optionId = R.id.sort_type_by_date;
                break;
        }

        highlightOption(optionId);
    }

    /**
     * Gives the chosen option the theme's checked background and the other option the unchecked
     * one; any other id changes nothing.
     */
    private void highlightOption(int optionId) {
        // Returns early before the popup content is inflated, or if the layout lacks either
        // option.
        if (contentView == null
                || contentView.findViewById(R.id.sort_type_by_name) == null
                || contentView.findViewById(R.id.sort_type_by_date) == null) {
            return;
        }

        switch (optionId) {
            case R.id.sort_type_by_date:
                contentView.findViewById(optionId).setBackgroundColor(
                        ThemeHelper.resolveThemeColor(
                                contentView.getContext(),
                                R.attr.checkedMenuItemBackground));
                contentView.findViewById(R.id.sort_type_by_name).setBackgroundColor(
                        ThemeHelper.resolveThemeColor(
                                contentView.getContext(),
                                R.attr.uncheckedMenuItemBackground));
                break;
            case R.id.sort_type_by_name:
                contentView.findViewById(optionId).setBackgroundColor(
                        ThemeHelper.resolveThemeColor(
                                contentView.getContext(),
                                R.attr.checkedMenuItemBackground));
                contentView.findViewById(R.id.sort_type_by_date).setBackgroundColor(
                        ThemeHelper.resolveThemeColor(
                                contentView.getContext(),
                                R.attr.uncheckedMenuItemBackground));
                break;
        }
    }

    /**
     * Stores the enum name, the form restoreSelection parses back with valueOf, and only then
     * notifies the listener.
     */
    private void saveSortType(SortType sortType) {
        preferences.edit().putString(sortKey, sortType.name()).apply();
        listener.onSortChanged();
    }

    /**
     * Callback that the owning screen implements to react after a new sort choice is stored.
     */
    public interface SortMenuListener {
        void onSortChanged();
    }
}
