/*
 * Looks up the session by id on every draw and paints its emulator through a scaled canvas; while
 * the view is marked attached, each draw schedules the next one a second later.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.terminal.render.TerminalEmulator;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import terminal.session.TerminalSession;

/**
 * A small read-only picture of an open session's screen, scaled to the view's width.
 */
public class TerminalPreviewView extends View {
    /**
     * -1 until set; a lookup that finds no session draws nothing.
     */
    private int sessionId = -1;
    private boolean attached;

    public TerminalPreviewView(Context context) {
        super(context);
    }

    public TerminalPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTerminalSessionId(int sessionId) {
        this.sessionId = sessionId;
        invalidate();
    }

    /** While attached, the preview redraws with the session's output. */
    public void setAttachedView(boolean attached) {
        this.attached = attached;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);
        if (session == null) {
            return;
        }
        TerminalEmulator emulator = session.getEmulator();
        // Content width is columns times character width; for example, 80 columns of 10 pixels
        // give 800, so a 400-pixel view scales by 0.5.
        int contentWidth = emulator.getWidth() * emulator.getRenderSettings().getCharWidth();
        if (contentWidth > 0 && getWidth() > 0) {
            float scale = (float) getWidth() / contentWidth;
            // Save and restore keep the scale from affecting later drawing on this canvas.
            canvas.save();
            canvas.scale(scale, scale);
            emulator.draw(canvas, 0, emulator.getHeight() - 1);
            canvas.restore();
        }
        if (attached) {
            // Polls once a second instead of waiting for output; when no session is found, the
            // early return above ends this loop.
            postInvalidateDelayed(1000);
        }
    }
}
