/*
 * Base for the floating key panels of the terminal's extra keyboard. It reads the saved terminal
 * style, measures the display and builds a PopupWindow whose content is a key grid. A subclass
 * calls initPopup from its constructor with its size and layout, then fills gridView. Until then
 * popupWindow is null, so isShowing, showAt and dismiss throw. showAt records the pressed key so
 * the dismiss listener can release it. Key events on the content view go to the terminal view
 * given to setTerminalView.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AdditionalKeyboardPopup {
    /**
     * These are static, so all popups share one set of display values, and each new popup
     * overwrites them when it is constructed.
     */
    protected static int bottomLimit;
    protected static float density;
    protected static int screenWidth;
    protected Context context;
    protected List<String> keys = new ArrayList();
    protected KeyTextView keyView;
    protected View contentView;
    protected GridView gridView;
    protected Point popupOffset = new Point();
    protected PopupWindow popupWindow;
    protected TerminalView terminalView;
    protected String styleName;

    /**
     * This runs before any subclass constructor body, so density, screenWidth and styleName are
     * ready for the size calculations there. The context must be an Activity, or the cast in
     * measureScreen throws.
     */
    public AdditionalKeyboardPopup(Context context) {
        this.context = context;
        loadStyle();
        measureScreen();
    }

    private void attachDismissListener() {
        this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    private void measureScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        Rect rect = new Rect();
        ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // This keeps one 38 dp key row above the bottom of the visible frame: density 2 and a
        // frame bottom of 1800 px give 1800 - 76 = 1724.
        bottomLimit = (int) (rect.bottom - density * 38.0f);
    }

    private void loadStyle() {
        this.styleName = AppSettings.getInstance().getPreferences().getString("terminal_style_setting", "Material Light");
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    public void showAt(View view) {
        this.keyView = (KeyTextView) view;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        this.popupOffset.x = rect.left;
        // The popup's bottom edge meets the key's top edge: a key at y 1500 and a popup 228 px
        // high give y 1272.
        this.popupOffset.y = rect.top - this.popupWindow.getHeight();
        this.popupWindow.showAtLocation(view, 0, this.popupOffset.x, this.popupOffset.y);
    }

    public void dismiss() {
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    protected void initPopup(int width, int height, int layoutRes) {
        this.popupWindow = new PopupWindow(this.context);
        this.popupWindow.setWidth(width);
        this.popupWindow.setHeight(height);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setInputMethodMode(0);
        this.popupWindow.setSoftInputMode(0);
        if (this.styleName.equals("Material Light")) {
            this.popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.keyboard_popup_panel_trans_background_light));
        } else {
            this.popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.keyboard_popup_panel_trans_background_dark));
        }
        this.contentView = LayoutInflater.from(this.context).inflate(layoutRes, null);
        this.popupWindow.setContentView(this.contentView);
        this.gridView = (GridView) this.contentView.findViewById(R.id.grid_view_keys);
        attachDismissListener();
        // The content view must be focusable in touch mode to take key events, which
        // PopupKeyListener then handles.
        this.popupWindow.getContentView().setFocusableInTouchMode(true);
        this.popupWindow.getContentView().setOnKeyListener(new PopupKeyListener(this));
    }

    public void setTerminalView(TerminalView terminalView) {
        this.terminalView = terminalView;
    }
}
