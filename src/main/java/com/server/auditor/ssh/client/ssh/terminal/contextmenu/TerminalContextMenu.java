/*
 * Drives the terminal's text-selection popup menu. It creates a TerminalPopupMenu, registers
 * itself as that menu's item click listener, positions the popup from the selection handler's
 * handle bounds, and turns each chosen item into a call on the action callback. The Copy or Paste
 * mode decides which handle anchors the popup and which menu group is visible. viewMode tracks the
 * terminal mode until dismiss resets it. setMenu, setSelection and setCallback must be called
 * before setMode, the enter methods or any item click, because those use them.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import app.selection.TerminalSelectionHandler;

import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;

import org.apache.commons.lang3.Validate;

public class TerminalContextMenu implements MenuItem.OnMenuItemClickListener
{
    public enum ContextMenuMode {
        Copy,
        Paste
    }

    private TerminalPopupMenu popup;
    private TerminalActionCallback callback;
    private TerminalSelectionHandler selection;
    private Menu menu;

    private ContextMenuMode mode = ContextMenuMode.Copy;

    private TerminalView.TerminalMode viewMode = TerminalView.TerminalMode.DEFAULT_MODE;

    public TerminalContextMenu(Context context, Window window)
    {
        popup = new TerminalPopupMenu(context, window);
        popup.setMenuItemClickListener(this);
    }

    private void refreshPopup()
    {
        // Copy mode anchors the popup on the start handle and Paste mode on the other one.
        boolean start = (mode == ContextMenuMode.Copy);
        Rect bounds = selection.getHandleBounds(start);
        popup.setAnchorY(selection.getHandleHeight());
        popup.setBounds(bounds);
        popup.present();
    }

    public void setMenu(Menu menu)
    {
        this.menu = menu;
        this.popup.setMenu(menu);
    }

    public void dismiss()
    {
        popup.dismiss();
        viewMode = TerminalView.TerminalMode.DEFAULT_MODE;
    }

    public TerminalView.TerminalMode getViewMode()
    {
        return viewMode;
    }

    public TerminalSelectionHandler getSelection()
    {
        return selection;
    }

    public void show()
    {
        popup.show();
    }

    public void enterCopyMode() {
        refreshPopup();
        viewMode = TerminalView.TerminalMode.COPY_MODE;
    }

    public void enterPasteMode() {
        refreshPopup();
        viewMode = TerminalView.TerminalMode.PASTE_MODE;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Throws a NullPointerException when no callback has been set.
        Validate.notNull(callback);

        StringBuilder text = new StringBuilder();

        int id = item.getItemId();

        switch (id)
        {
            case R.id.copy:
                // copyText fills the builder with the selected text and returns the count that is
                // passed along as chars.
                int chars = selection.copyText(text);
                callback.copy(chars, text);
                break;

            case R.id.google:
                chars = selection.copyText(text);
                callback.searchGoogle(chars, text.toString());
                break;

            case R.id.serverfault:
                chars = selection.copyText(text);
                callback.searchServerFault(chars, text.toString());
                break;

            case R.id.paste:
                callback.paste();
                break;

            case R.id.select_all:
                // Select all here only moves the selection handles to the cursor.
                selection.positionHandlesAtCursor();
                break;
        }
        // Always returns false, so the click is never reported as consumed.
        return false;
    }

    public void setTerminalView(TerminalView view)
    {
        popup.setTerminalView(view);
    }

    public void setSelection(TerminalSelectionHandler selection)
    {
        this.selection = selection;
    }

    public void setCallback(TerminalActionCallback callback)
    {
        this.callback = callback;
    }

    public void setMode(ContextMenuMode mode)
    {
        this.mode = mode;
        menu.setGroupVisible(R.id.copy_menu, mode == ContextMenuMode.Copy);
        menu.setGroupVisible(R.id.paste_menu, mode == ContextMenuMode.Paste);
    }

    /**
     * After release, popup is null, so no other method that touches it may be called.
     */
    public void release()
    {
        popup.dismiss();
        popup.release();
        popup = null;
    }
}
