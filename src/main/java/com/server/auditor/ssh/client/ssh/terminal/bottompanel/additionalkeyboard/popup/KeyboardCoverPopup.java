/*
 * A full-width popup holding a key grid that sits in the space the soft keyboard takes. Its height
 * follows the gap below the visible window frame. That gap is measured on construction, after each
 * show, and on every global layout of the anchor's view tree once listenLayoutChanges is called.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.server.auditor.ssh.client.R;

public class KeyboardCoverPopup extends PopupWindow {
    private View anchorView;
    private Context context;

    public KeyboardCoverPopup(View view, Context context, KeyGroupAdapter keyGroupAdapter, int keyWidth) {
        super(context);
        this.anchorView = view;
        this.context = context;
        GridView gridView = (GridView) ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.keyboard_cover_grid, null);
        gridView.setAdapter(keyGroupAdapter);
        gridView.setColumnWidth(keyWidth);
        setContentView(gridView);
        // State 5 asks for the soft keyboard to stay visible for this popup's window.
        setSoftInputMode(5);
        adjustForKeyboard();
    }

    private int getScreenHeight() {
        // API 17 and newer read the display height, and older versions use the height of the
        // anchor's root view.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
        return this.anchorView.getRootView().getHeight();
    }

    // Sizes the popup to the space taken by the soft keyboard, if one is shown.
    final void adjustForKeyboard() {
        Rect rect = new Rect();
        this.anchorView.getWindowVisibleDisplayFrame(rect);
        // A 2000 px screen with a visible bottom of 1200 gives 800, so the popup becomes full
        // width by 800 px.
        int screenHeight = getScreenHeight() - rect.bottom;
        // A gap of 100 px or less counts as no keyboard, and the previous size is kept.
        if (screenHeight > 100) {
            setSize(-1, screenHeight);
        }
    }

    public void listenLayoutChanges() {
        this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void showAtBottom() {
        // Gravity 80 pins the popup to the bottom, and the size is measured again once it is
        // shown.
        showAtLocation(this.anchorView, 80, 0, 0);
        adjustForKeyboard();
    }
}
