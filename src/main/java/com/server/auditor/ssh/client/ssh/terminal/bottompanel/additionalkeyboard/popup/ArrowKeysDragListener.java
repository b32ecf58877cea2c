/*
 * Lets the user drag the arrow keys popup by its grid. The press point inside the grid is kept as
 * an offset, and each move puts the popup's top-left at the finger's screen position minus that
 * offset. Each new position is saved so ArrowKeysPopup.showAt reopens the popup there.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.view.MotionEvent;
import android.view.View;

// Drags the arrow keys popup and remembers where it was left.
class ArrowKeysDragListener implements View.OnTouchListener {
    final ArrowKeysPopup arrowPopup;
    int downX;
    int downY;
    int moveX = 0;
    int moveY = 0;

    ArrowKeysDragListener(ArrowKeysPopup arrowKeysPopup) {
        this.arrowPopup = arrowKeysPopup;
        this.downX = 0;
        this.downY = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            this.downX = (int) motionEvent.getX();
            this.downY = (int) motionEvent.getY();
            return true;
        }
        if (motionEvent.getAction() == 2) {
            // If the press was not seen here, the first move supplies the offset. A press exactly
            // at (0, 0) is handled the same way.
            if (this.downX == 0 && this.downY == 0) {
                this.downX = (int) motionEvent.getX();
                this.downY = (int) motionEvent.getY();
            }
            // Pressing at (40, 30) in the grid and moving to raw (500, 900) puts the popup at
            // (460, 870).
            this.moveX = ((int) motionEvent.getRawX()) - this.downX;
            this.moveY = ((int) motionEvent.getRawY()) - this.downY;
            this.arrowPopup.popupWindow.update(this.moveX, this.moveY, -1, -1, true);
            this.arrowPopup.preferences.edit().putInt("arrow_keys_x_position_popup", this.moveX).putInt("arrow_keys_y_position_popup", this.moveY).apply();
            return true;
        }
        if (motionEvent.getAction() == 1) {
            this.downX = 0;
            this.downY = 0;
            return false;
        }
        return false;
    }
}
