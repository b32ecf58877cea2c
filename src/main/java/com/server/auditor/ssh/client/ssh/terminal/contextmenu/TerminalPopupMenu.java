/*
 * Builds and places a floating action row for the terminal selection. Callers set the menu,
 * terminal view, selection bounds and anchor height, then call present or show. relayout copies
 * the visible items into PopupPanel, which shows the row beside the selection with a fade and
 * opens ListMenu for the rest. Each ActionItem and ListMenu copies the click listener when built,
 * so it must be set before present to reach the shown items. The constructor registers component
 * callbacks on the context, which release must undo.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmenex.terminal.view.TerminalView;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating toolbar over the terminal selection: a row of the menu's visible items above the
 * selection (below it when there is no room), with the items past the first three in an
 * overflow list.
 */
public class TerminalPopupMenu {

    /**
     * With more than four visible items, the row holds this many plus the overflow button.
     */
    private static final int MAX_ACTION_ITEMS = 3;

    /** Told when the panel's show or hide animation has ended. */
    interface FinishListener {
        void onFinished(boolean finished);
    }

    private final Context context;
    private final Window window;
    private final ConfigurationListener configurationListener;
    final PopupPanel popupPanel;
    /**
     * Set by present and cleared only when relayout actually runs, so a call that returns early
     * leaves the layout owed to the next relayout call.
     */
    boolean relayoutPending;
    /**
     * Never null: setMenuItemClickListener swaps null for a NoOpMenuItemListener, so item views
     * get a listener in every case.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener = new NoOpMenuItemListener();
    private Menu menu;
    private TerminalView terminalView;
    /**
     * Copied in setBounds, so later changes to the caller's Rect do not move the panel.
     */
    private final Rect bounds = new Rect();
    /**
     * Passed to showAt as the extra height added below the selection when the row has to go under
     * it.
     */
    private int anchorY;

    public TerminalPopupMenu(Context context, Window window) {
        this.context = context;
        this.window = window;
        popupPanel = new PopupPanel(context);
        configurationListener = new ConfigurationListener(this);
        context.registerComponentCallbacks(configurationListener);
    }

    static TextView createItemView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // 12 dp in pixels: at density 2 this gives 24 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setSingleLine(true);
        return tv;
    }

    public void setMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        menuItemClickListener = listener != null ? listener : new NoOpMenuItemListener();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setTerminalView(TerminalView terminalView) {
        this.terminalView = terminalView;
    }

    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
    }

    public void setAnchorY(int anchorY) {
        this.anchorY = anchorY;
    }

    /** Lays the items out again and shows the panel at the current bounds. */
    public void present() {
        // Forces a relayout even after one has run, so new bounds or items are applied to an open
        // panel.
        relayoutPending = true;
        relayout();
    }

    public void show() {
        // While the panel is open this does nothing, keeping the current layout and position.
        if (!isShowing()) {
            present();
        }
    }

    void relayout() {
        // Nothing is shown without a menu, a view, or a window token for that view, since the
        // popup is placed on the view's window. In that case relayoutPending stays set.
        if (!relayoutPending || menu == null || terminalView == null || terminalView.getWindowToken() == null) {
            return;
        }
        relayoutPending = false;
        popupPanel.layoutItems(visibleItems());
        popupPanel.showAt(terminalView, bounds, anchorY);
    }

    public boolean isShowing() {
        return popupPanel.popupWindow.isShowing();
    }

    public void dismiss() {
        popupPanel.dismiss();
    }

    public void release() {
        // Until this is called, the context keeps the listener, and through it this menu,
        // registered.
        context.unregisterComponentCallbacks(configurationListener);
    }

    private List<MenuItem> visibleItems() {
        List<MenuItem> items = new ArrayList<>();
        // Keeps the menu's order and skips hidden items.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        return items;
    }

    /** The window holding the row of actions, or the overflow list while it is open. */
    class PopupPanel {
        final LinearLayout panel;
        final PopupWindow popupWindow;
        final ListMenu overflow;
        /**
         * Both start as no-op listeners, so they are never null.
         */
        FinishListener showListener = finished -> { };
        FinishListener hideListener = finished -> { };
        private final List<View> actionViews = new ArrayList<>();
        /**
         * Set by showAt from which half of the terminal view the selection's centre lies in.
         */
        private boolean leftAligned = true;

        PopupPanel(Context context) {
            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.HORIZONTAL);
            // A dark background with alpha 0xEE, so nearly opaque.
            panel.setBackgroundColor(0xEE303030);
            popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // With clipping off, the window may be placed at coordinates past the screen edges
            // instead of being pushed inside.
            popupWindow.setClippingEnabled(false);
            overflow = new ListMenu(context);
        }

        void layoutItems(List<MenuItem> items) {
            panel.removeAllViews();
            actionViews.clear();
            // Four visible items all fit in the row. Five give three in the row and two in the
            // overflow, so the overflow never holds a single item.
            int count = items.size() > MAX_ACTION_ITEMS + 1 ? MAX_ACTION_ITEMS : items.size();
            for (int i = 0; i < count; i++) {
                addAction(new ActionItem(items.get(i)));
            }
            if (count < items.size()) {
                // subList is a view of the list that visibleItems builds fresh on each relayout.
                overflow.setItems(items.subList(count, items.size()));
                ActionItem more = new ActionItem(null);
                // The overflow button's action is set here because ActionItem(null) leaves it
                // empty.
                more.action = () -> showOverflow(true);
                addAction(more);
            }
        }

        private void addAction(ActionItem item) {
            panel.addView(item.view);
            // actionViews keeps the row's views so showOverflow(false) can put them back without
            // rebuilding them.
            actionViews.add(item.view);
        }

        /** Puts the list of the remaining items in place of the row, or the row back. */
        void showOverflow(boolean show) {
            panel.removeAllViews();
            if (show) {
                panel.addView(overflow.listView);
            } else {
                for (View view : actionViews) {
                    panel.addView(view);
                }
            }
        }

        void showAt(View anchor, Rect selection, int anchorHeight) {
            int[] origin = new int[2];
            anchor.getLocationInWindow(origin);
            panel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Centres the panel on the selection, but never left of the view's own left edge. A
            // selection centred at 40 with a 200-wide panel gives an offset of 0, not -60.
            int x = origin[0] + Math.max(0, selection.centerX() - panel.getMeasuredWidth() / 2);
            int y = origin[1] + selection.top - panel.getMeasuredHeight();
            // With too little room above, the row goes under the selection, lower by anchorHeight.
            // For example, with view top 100, selection top 20 and panel height 50, y is 70, which
            // is above 100. The row then moves to 100 + selection.bottom + anchorHeight.
            if (y < origin[1]) {
                y = origin[1] + selection.bottom + anchorHeight;
            }
            leftAligned = selection.centerX() < anchor.getWidth() / 2;
            if (popupWindow.isShowing()) {
                // Width and height of -1 keep the current size. An open window is only moved, so
                // the fade-in runs only when it first shows.
                popupWindow.update(x, y, -1, -1);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                showPanel();
            }
        }

        void showPanel() {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(150);
            animation.setAnimationListener(new PanelShowListener(this));
            // An AlphaAnimation changes only how the panel is drawn during its 150 ms; onShown and
            // onHidden set the matching view alpha.
            panel.startAnimation(animation);
        }

        void hidePanel() {
            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(150);
            animation.setAnimationListener(new PanelHideListener(this));
            panel.startAnimation(animation);
        }

        void onShown() {
            panel.setAlpha(1f);
        }

        void onHidden() {
            panel.setAlpha(0f);
        }

        void dismiss() {
            if (popupWindow.isShowing()) {
                // Unlike the show and hide fades, this animates the view's real alpha, which stays
                // at 0 afterwards. Nothing happens when the window is not showing.
                panel.animate().alpha(0f).setDuration(150).setListener(new RemoveViewsListener(this));
            }
        }

        boolean isLandscape() {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        boolean isTablet() {
            // A smallest screen width of 600 dp or more counts as a tablet.
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        boolean isLeftAligned() {
            return leftAligned;
        }
    }

    /** One action of the row: a menu item (tagged on its view), or the overflow button. */
    class ActionItem {
        final TextView view;
        Runnable action;
        MenuItem.OnMenuItemClickListener actionListener;
        MenuItem.OnMenuItemClickListener clickListener;

        ActionItem(MenuItem item) {
            view = createItemView(context);
            // A null item builds the overflow button instead of a menu item action.
            if (item != null) {
                view.setText(item.getTitle());
                view.setContentDescription(item.getTitle());
                view.setTag(item);
                // A copy of the listener current now; a listener set later does not reach this
                // view.
                clickListener = menuItemClickListener;
                view.setOnClickListener(new TagClickListener(this));
            } else {
                view.setText("\u22ee");
                actionListener = menuItemClickListener;
                view.setOnClickListener(new ActionClickListener(this));
            }
        }
    }

    /** The overflow list; its header leads back to the row. */
    class ListMenu {
        final ListView listView;
        final MenuItemAdapter adapter;
        final int minWidth;
        MenuItem.OnMenuItemClickListener clickListener;
        Runnable runAction;

        ListMenu(Context context) {
            listView = new ListView(context);
            // 120 dp in pixels, for example 360 px at density 3.
            minWidth = (int) (120 * context.getResources().getDisplayMetrics().density);
            adapter = new MenuItemAdapter(this, context, 0, context);
            TextView back = createItemView(context);
            back.setText("\u2039");
            back.setOnClickListener(new RunClickListener(this));
            // Not selectable. As a header it takes position 0, so the positions passed to the item
            // click listener are one past the adapter index.
            listView.addHeaderView(back, null, false);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ListItemClickListener(this));
            // Puts the action row back in place of this list.
            runAction = () -> popupPanel.showOverflow(false);
        }

        void setItems(List<MenuItem> items) {
            // Takes the listener again on every layout, so the overflow uses the one current at
            // the last relayout.
            clickListener = menuItemClickListener;
            adapter.clear();
            adapter.addAll(items);
        }
    }
}
