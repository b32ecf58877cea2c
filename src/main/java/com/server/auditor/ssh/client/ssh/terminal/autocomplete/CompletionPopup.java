/*
 * Shows the completion table in a PopupWindow anchored at the terminal cursor. show computes the
 * horizontal offset from the cursor column and the height from the item count. updatePosition then
 * places the popup below the cursor line, or above it when it would not fit. Whenever the popup
 * goes from hidden to shown, a layout listener is added on the terminal view so later layouts call
 * updatePosition again. The style preference picks a light or dark background and is passed to the
 * table before it binds to the inflated rows.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import c.c.terminal.TerminalSettings;
import app.terminal.render.TerminalEmulator;

import com.valmenex.terminal.utils.LayoutUtils;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class CompletionPopup {

    /**
     * Holds the y of the last placement, so a visible popup is moved only when its y changes.
     */
    private int lastY;
    private int xOffset;
    private int itemsHeight;
    private float density;

    private Activity activity;
    private TerminalView view;
    PopupWindow popup;
    private String style;
    private CompletionTable table;

    public CompletionPopup(Activity activity, CompletionTable table) {
        this.activity = activity;
        this.table = table;
        style = AppSettings.getInstance().getPreferences().getString("terminal_style_setting", "Material Light");
        this.table.setStyle(style);
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.completion_popup_layout, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.completion_window_root);
        
        LinearLayout popupRoot = new LinearLayout(this.activity);
        popupRoot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT));
        
        if (style.equals("Material Light"))
            container.setBackgroundResource(R.color.additional_keyboard_btn_pressed_color_light);
        else
            container.setBackgroundResource(R.color.additional_keyboard_background_color_dark);
        
        // The window starts 1 px wide and is switched to wrap-content here and again in show; the
        // ColorDrawable of 0 gives it a transparent background.
        popup = new PopupWindow(popupRoot, 1, LayoutParams.WRAP_CONTENT);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        readDisplayDensity(activity);
        popupRoot.addView(view);

        this.table.bind((TableLayout) container.findViewById(R.id.completion_table));
    }

    private void registerLayoutListener() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new PopupLayoutListener(this));
    }

    final void updatePosition() {
        Rect originativeRect = new Rect();
        view.getGlobalVisibleRect(originativeRect);

        // y starts at the view's visible top plus padding, and the cursor's pixel row is added to
        // give cursorY. For example, with density 2, bottom 1000, cursorY 800, render height 40
        // and itemsHeight 150, y is 840; since 990 exceeds 1000 − 76 = 924, the popup moves up to
        // 800 − 150 = 650.
        int y = originativeRect.top + view.getPaddingTop();
        int height = view.getTerminalSession().getEmulator().getRenderHeight();
        int cursorY = y + view.getTerminalSession().getEmulator().getCursorPixelY();
        y = height + cursorY;

        // show above the cursor line when the list would not fit below it
        if (y + itemsHeight > originativeRect.bottom - (density * 38))
            y = cursorY - itemsHeight;

        int tableLayoutMargin = (int) activity.getResources().getDimension(R.dimen.popup_table_layout_margin);

        // A hidden popup is shown at the position, focuses the table and registers a layout
        // listener. A visible one is updated only if y moved, keeping its size (−1, −1). In both
        // cases x is shifted left by the table margin.
        if (!popup.isShowing() || lastY != y) {
            if (popup.isShowing())
                popup.update(xOffset - tableLayoutMargin, y, -1, -1);
            else {
                popup.showAtLocation(view, Gravity.NO_GRAVITY, xOffset - tableLayoutMargin, y);
                table.focusTable();
                registerLayoutListener();
            }
        }
        lastY = y;
    }

    private void readDisplayDensity(Activity attachedActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) attachedActivity.getSystemService(Activity.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void show(int numItems, TerminalView view) {
        TerminalEmulator emulator = view.getTerminalSession().getEmulator();
        TerminalSettings settings = emulator.getRenderSettings();
        xOffset = LayoutUtils.toPixels(emulator.getCursorPosition().x, settings.getCharWidth()) + view
                .getPaddingLeft();
        // The item height dimen is truncated to whole pixels before multiplying, then density is
        // added once per item. For example, 3 items of 48 px at density 2 give 144 + 6 = 150.
        itemsHeight = (int) ((int) activity.getResources().getDimension(R.dimen.completion_list_item_height) * numItems
                + density * numItems);
        // The view is stored before updatePosition, which reads it.
        this.view = view;
        popup.setWidth(-2);
        updatePosition();
    }
    
    public void dismiss() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }
}
