/*
 * An Android View that draws a terminal session's emulator and turns hardware keys, IME text,
 * touches and navigation calls into input for that session. The grid size is the measured size
 * minus padding, divided by the character width and line height from TerminalSettings. onMeasure
 * then calls refreshLayout, which calls updateTerminalSize to push that size to the session. Keys
 * flow from onKey to handleKey: processKeyCode sends special keys as terminal sequences, and other
 * keys go through writeKeyEvent to writeKey with Ctrl/Alt flags that clear after one key unless
 * sticky. In copy mode touches go to the selection handler, otherwise to the GestureDetector;
 * setTerminalSession builds that selection handler from the session.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import term.engine.core.KeyMapper;
import term.engine.core.TerminalKey;
import app.terminal.render.TerminalCallbacks;
import app.terminal.render.TerminalEmulator;
import app.terminal.gesture.NavigationListener;
import app.terminal.gesture.TapGestureDispatcher;
import app.terminal.gesture.TapListener;
import app.terminal.gesture.TerminalTouchHandler;
import app.torsano.model.TerminalType;
import app.selection.TerminalSelectionHandler;
import terminal.session.TerminalSession;
import c.c.terminal.TerminalSettings;
import com.valmenex.terminal.utils.LayoutUtils;
import com.valmenex.terminal.utils.common.TerminalUtils;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.ssh.terminal.TerminalPage;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.util.ArrayList;

public class TerminalView extends View implements NavigationListener, View.OnKeyListener {

    /**
     * Invalidated by sendKey after each scroll so it redraws with the view; may be null.
     */
    private com.valmenex.terminal.view.TerminalScrollerView scrollerView;
    /**
     * May be null until setOnTerminalStatusChangedListener; the touch and selection handlers
     * receive it when created and again when it is replaced.
     */
    TerminalStatusListener statusListener;
    private TerminalSettings terminalSettings;
    private TerminalSelectionHandler selectionManager;
    private GestureDetector gestureDetector;
    /**
     * Also installed as this view's OnTouchListener, so it sees touches before onTouchEvent.
     */
    TerminalTouchHandler gestureHandler;
    /**
     * Receives taps from the TapGestureDispatcher built in setupGestureDetector.
     */
    private TapListener sessionListener = new TerminalGestureHandler(this);
    /**
     * Registered on each session in setTerminalSession.
     */
    private TerminalCallbacks emulatorListener = new TerminalClientListener(this);
    /**
     * Whether the next character written by writeKey carries Ctrl or Alt; the matching sticky flag
     * keeps it set after the key is sent.
     */
    private boolean ctrlPressed;
    private boolean altPressed;
    private boolean ctrlSticky;
    private boolean altSticky;
    /**
     * Set by init and cleared by the first updateTerminalSize; resetModifiers only clears the
     * modifier flags while it is set.
     */
    private boolean resetPending;
    private boolean copyMode;
    /**
     * refreshLayout does nothing until this is true; it is also pushed to the emulator as online
     * mode.
     */
    private boolean attached;
    private boolean pinchEnabled;
    /**
     * Scales the font size bounds in changeFontSize and divides the size sent to the session. It
     * stays 0 until setDensityScreen, and with 0 both bounds are 0, so every positive size is
     * rejected.
     */
    private float density;
    TerminalSession session;

    final TerminalSettings getTerminalSettings() {
        return terminalSettings;
    }

    private void resetModifiers() {
        if (resetPending) {
            ctrlPressed = ctrlSticky = altPressed = altSticky = false;
        }
    }

    /**
     * Taps travel from the GestureDetector to the dispatcher and then to sessionListener.
     */
    private void setupGestureDetector() {
        TapGestureDispatcher tapGestureDispatcher = new TapGestureDispatcher();
        tapGestureDispatcher.setListener(sessionListener);
        gestureDetector = new GestureDetector(getContext(), tapGestureDispatcher);
    }

    /**
     * Needs a session with an emulator, since the color scheme comes from it; each call replaces
     * the previous handler and captures the current statusListener.
     */
    private void setupSelectionManager() {
        final CopyModeListener selectionListener = new CopyModeListener(this);

        selectionManager = new TerminalSelectionHandler(getContext(), getTerminalSession().getEmulator().getColorScheme(), statusListener);
        selectionManager.setSelectionCallback(selectionListener);
        selectionManager.attachSession(getTerminalSession());
        selectionManager.setMetrics(getTerminalSettings());
    }

    /**
     * setMode disables gesture handling and forwarding for COPY_MODE and PASTE_MODE; DEFAULT_MODE
     * leaves the touch handler as it was.
     */
    public enum TerminalMode {
        DEFAULT_MODE,
        COPY_MODE,
        PASTE_MODE
    }

    private boolean isCopyMode() {
        return copyMode;
    }

    /**
     * Treats the keyboard as shown when the visible area ends above the screen bottom. For
     * example, with a screen height of 2000, top 0 and visible height 1200, 1200 < 2000 gives
     * true. A null or zero-height rect gives false.
     */
    private boolean isSoftKeyboardVisible() {
        if (isInEditMode()) {
            return false;
        }

        final int screenHeight = LayoutUtils.getScreenRect(getContext()).height();
        Rect rect = LayoutUtils.getVisibleRect(getContext());

        return !(rect == null || rect.height() == 0 || rect.height() + rect.top >= screenHeight);
    }

    final void notifyListenerReady() {
        if (statusListener != null) {
            statusListener.onTerminalReady();
        }
    }

    final void notifyListenerAttached() {
        if (statusListener != null) {
            statusListener.onListenerAttached(this);
        }
    }

    public TerminalView(Context context) {
        super(context);
        init(context);
    }

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TerminalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * resetPending must be true before initWithSettings so its resetModifiers call clears the
     * flags. The key listener sends every key event to onKey.
     */
    private void init(Context ctx) {
        resetPending = true;
        initWithSettings(ctx, null);
        setCopyMode(false);
        setOnKeyListener(this);
    }

    /**
     * Integer division of the padded width. For example, 1080 px with char width 27 gives 40
     * columns. A zero width is reported and gives 1 so the division cannot fail.
     */
    public int getColumns() {
        int charWidth = getTerminalSettings().getCharWidth();

        if (charWidth == 0) {
            TerminalUtils.getInstance().getErrorReporter().setValue("Char width", Integer.toString(charWidth));
            timber.log.Timber.e("Char width %d", Integer.valueOf(charWidth));
            return 1;
        }

        return getTerminalWidth() / charWidth;
    }

    /**
     * Same scheme for height. For example, 1900 px with line height 50 gives 38 rows. A zero line
     * height gives 1, and a negative result from padding larger than the measured height is
     * clamped to 0.
     */
    public int getRows() {
        int charHeight = getTerminalSettings().getLineHeight();

        if (charHeight == 0) {
            TerminalUtils.getInstance().getErrorReporter().setValue("Char height", Integer.toString(charHeight));
            timber.log.Timber.e("Char height %d", Integer.valueOf(charHeight));
            return 1;
        }

        int rows = getTerminalHeight() / charHeight;

        return rows >= 0 ? rows : 0;
    }

    public int getTerminalHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    public TerminalSelectionHandler getTerminalSelectionManager() {
        return selectionManager;
    }

    public TerminalSession getTerminalSession() {
        return session;
    }

    public int getTerminalWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void decreaseFontSize() {
        changeFontSize(-1);
    }

    /**
     * Returns false without resizing when either dimension is 0, for example before the first
     * measure, or when there is no session. Otherwise it returns the session's resize result.
     */
    public boolean updateTerminalSize() {
        resetPending = false;
        final int rows = getRows();
        final int columns = getColumns();

        if (rows == 0 || columns == 0 || !hasSession()) {
            return false;
        }

        return getTerminalSession().resize(rows, columns, getTerminalWidth(), getTerminalHeight());
    }

    public void increaseFontSize() {
        changeFontSize(1);
    }

    public boolean isAltPressed() {
        return altPressed;
    }

    public boolean isCtrlPressed() {
        return ctrlPressed;
    }

    /**
     * Runs on every measure pass once attached, so the listener hears keyboard visibility each
     * time, not only on change. Pending emulator input is committed before resizing, except in
     * copy mode.
     */
    public void refreshLayout() {
        if (!attached) {
            return;
        }
        notifyKeyboardVisibility(isSoftKeyboardVisible());

        if (hasSession()) {
            TerminalEmulator emulator = getTerminalSession().getEmulator();
            if (!emulator.isBufferEmpty() && !isCopyMode()) {
                emulator.commitInput();
            }

            updateTerminalSize();
        }
    }

    /**
     * Lets the input method manager treat this view as a text target so the soft keyboard can
     * attach.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * The visible-password variation keeps most keyboards from offering suggestions or
     * autocorrect, which would alter what reaches the terminal. The Pinyin IME instead gets plain
     * text input.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;

        final String currentInput = Settings.Secure.getString(TorsanoApplication.getAppContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        if ("com.google.android.inputmethod.pinyin/.PinyinIME".equals(currentInput)) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        } else {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        outAttrs.privateImeOptions = "";

        return new TerminalInputConnection(this, this, false);
    }

    /**
     * Skips drawing in the layout editor, without a session, or at zero size. An OutOfMemoryError
     * during rendering is reported and the listener is told; that frame is simply not drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        if (session == null)
            return;

        try {
            final int height = getTerminalHeight();
            final int width = getTerminalWidth();

            if (height == 0 || width == 0) {
                return;
            }

            session.getEmulator().render(canvas, getPaddingTop(), getPaddingLeft());

            // The selection is painted on top of the emulator output, so it must come after
            // render.
            if (isCopyMode() && selectionManager != null && selectionManager.isSelecting()) {
                selectionManager.draw(canvas);
            }
        } catch (OutOfMemoryError ex) {
            TerminalUtils.getInstance().getErrorReporter().report(ex);

            if (statusListener != null) {
                statusListener.onMemoryLow();
            }
        }
    }

    /**
     * Needed so the view can take focus, and with it key events and the soft keyboard, on touch
     * devices.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setFocusableInTouchMode(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Called for both key down and key up; handleKey ignores anything but down and multiple.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // In copy mode any key first drops the current selection.
        if (isCopyMode() && selectionManager != null) {
            selectionManager.clearSelection();
        }

        switch (keyCode) {
            // Returning false lets Back reach the activity instead of the terminal.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                break;
        }

        // super.onKeyDown runs before handleKey, and the key counts as handled if either one
        // handles it.
        boolean handled = super.onKeyDown(keyCode, event);
        return handleKey(keyCode, event)
                || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        refreshLayout();
    }

    /**
     * In copy mode the selection handler gets fresh metrics and the session on every touch before
     * the event. Otherwise taps go to the GestureDetector. Either way the result is the default
     * View handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCopyMode()) {
            if (!hasSession()) {
                return super.onTouchEvent(event);
            }

            if (selectionManager != null && getTerminalSession() != null) {
                selectionManager.setMetrics(getTerminalSettings());
                selectionManager.attachSession(getTerminalSession());
                selectionManager.onTouch(this, event);
            }

            invalidateView(false);
        } else {
            gestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Online mode is updated before attached changes, and only when a session exists; a later
     * setTerminalSession copies attached to the new emulator.
     */
    public void setAttachedView(boolean isAttached) {

        if(hasSession()) {
            getTerminalSession().getEmulator().setOnlineMode(isAttached);
        }

        attached = isAttached;
    }

    public void setCopyMode(boolean copyMode) {
        this.copyMode = copyMode;
    }

    final boolean hasSession() {
        return getTerminalSession() != null;
    }

    public void setDensityScreen(final float screenDensity) {
        density = screenDensity;
    }

    /**
     * Forwarding is always set to the opposite of enabled.
     */
    public void setGestureMode(boolean isEnabled) {
        gestureHandler.setEnabled(isEnabled);
        gestureHandler.setForwardGestures(!isEnabled);
    }

    public void setIsLongPressGranted(boolean isGranted) {
        gestureHandler.setLongPressAllowed(isGranted);
    }

    /**
     * Nothing here turns gestures back on; DEFAULT_MODE leaves them disabled if an earlier call
     * disabled them.
     */
    public void setMode(TerminalMode terminalMode) {
        switch (terminalMode) {
            case DEFAULT_MODE:
                break;
            case COPY_MODE:
            case PASTE_MODE:
                gestureHandler.setEnabled(false);
                gestureHandler.setForwardGestures(false);
                break;
        }
    }

    /**
     * Without these pushes, the selection and touch handlers would keep the listener from their
     * creation, which is null for the touch handler built during construction.
     */
    public void setOnTerminalStatusChangedListener(TerminalStatusListener listener) {
        statusListener = listener;

        if (selectionManager != null) {
            selectionManager.setViewListener(statusListener);
        }

        if (gestureHandler != null) {
            gestureHandler.setKeySender(statusListener);
        }
    }

    public void setPinchIsEnabled(boolean isEnabled) {
        pinchEnabled = isEnabled;
    }

    public void setSwipeDetectorTimerTick(final int timerTick) {
        gestureHandler.setPressDelayLevel(timerTick);
    }

    public void setTerminalScrollerView(com.valmenex.terminal.view.TerminalScrollerView scrollerView) {
        this.scrollerView = scrollerView;
    }

    /**
     * Each new session gets the emulator listener, the current online state and render settings,
     * and a freshly built selection handler.
     */
    public void setTerminalSession(TerminalSession terminalSession) {
        session = terminalSession;

        if(hasSession()) {
            session.setScreenListener(emulatorListener);
            session.getEmulator().setOnlineMode(attached);
        }
        session.getEmulator().setRenderSettings(terminalSettings);

        setupSelectionManager();
    }

    /**
     * Called during construction before a session exists; updateTerminalSize then returns false.
     */
    public void setTerminalSettings(TerminalSettings terminalSettings) {
        this.terminalSettings = terminalSettings;

        if (session != null) {
            session.getEmulator().setRenderSettings(this.terminalSettings);
        }

        updateTerminalSize();
    }

    private void applyDimensions(int columns, int rows) {
        final int oldColumns = getColumns();

        if (rows > oldColumns) {
            notifySizeChanged(columns, rows);
        } else {
            getTerminalSession().resize(columns, rows, getTerminalWidth(), getTerminalHeight());
        }
    }

    /**
     * A long press switches the view into copy mode and starts a selection at the touch point.
     */
    void handleLongPress(MotionEvent e) {
        startTextSelection(e);
    }

    /**
     * setTerminalSettings assigns the field, so terminalSettings is non-null before its line
     * height is read below. The touch handler receives the density and the line height in pixels,
     * for example 20 × 3.0 = 60.0. statusListener is still null at this point.
     */
    private void initWithSettings(Context context, TerminalSettings settings) {
        resetModifiers();
        requestFocus();
        terminalSettings = settings;
        if (terminalSettings == null) {
            setTerminalSettings(new TerminalSettings());
        }

        gestureHandler = new TerminalTouchHandler(this, context, statusListener, getResources().getDisplayMetrics().density, terminalSettings.getLineHeight() * getResources().getDisplayMetrics().density);
        setupGestureDetector();
        setOnTouchListener(gestureHandler);
        setFocusable(true);
    }

    /**
     * Always true, so any non-system key that reaches here counts as consumed.
     */
    private boolean handleKeyEvent(int keyCode, KeyEvent e) {
        writeKeyEvent(keyCode, e);
        return true;
    }

    /**
     * The blink interval setting chooses the chord: 1 means Ctrl alone, 2 means Ctrl+Shift, and
     * any other value never matches. A match makes processKeyCode return false for left and right
     * arrows outside cursor mode, so they are written through KeyMapper instead.
     */
    public boolean matchesControlModifier(KeyEvent event) {
        switch (terminalSettings.getBlinkInterval()) {
            case 1:
                return (event.isCtrlPressed() && !event.isShiftPressed() && !event.isAltPressed());
            case 2:
                return (event.isCtrlPressed() && event.isShiftPressed() && !event.isAltPressed());
            default:
                return false;
        }
    }

    /**
     * Returns true when the key was consumed here, and false so handleKey writes the key as a
     * character. cursorMode selects the application variants of the arrow, Home and End keys.
     */
    private boolean processKeyCode(KeyEvent event) {
        final boolean cursorMode = getTerminalSession().getEmulator().isCursorKeyMode();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ALT_LEFT: {

                // True when any meta bit other than META_ALT_LEFT_ON is set, such as META_ALT_ON.
                if ((event.getMetaState() & ~KeyEvent.META_ALT_LEFT_ON) > 0) {
                    altPressed = true;
                }
                break;
            }
            // Modifier keys return true, and handleKey skips its modifier reset for them, so Ctrl
            // stays set for the next key.
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT: {
                ctrlPressed = true;
                break;
            }
            case KeyEvent.KEYCODE_ENTER: {
                // The cursor row is recorded before the carriage return moves it.
                getTerminalSession().getEmulator().recordCursorYPosition();

                boolean lineFeedMode = getTerminalSession().getEmulator().isLineFeedMode();

                getTerminalSession().sendChars(new char[]{'\r'});

                // In line feed mode Enter sends CR then LF; otherwise CR alone.
                if (lineFeedMode) {
                    getTerminalSession().sendChars(new char[]{'\n'});
                }

                break;
            }
            case KeyEvent.KEYCODE_DEL:
                // Backspace may be sent as Ctrl+H depending on the settings
                if (terminalSettings.isAntiAliased()) {
                    // Ctrl set, Alt not.
                    session.sendKey('H', true, false);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_BackSpace);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (cursorMode) {
                    session.sendKeyEvent(TerminalKey.Key_LeftArrow_APP);
                } else if (matchesControlModifier(event)){
                    return false;
                } else {
                    session.sendKeyEvent(TerminalKey.Key_LeftArrow);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (cursorMode) {
                    session.sendKeyEvent(TerminalKey.Key_RightArrow_APP);
                } else if (matchesControlModifier(event)){
                    return false;
                } else {
                    session.sendKeyEvent(TerminalKey.Key_RightArrow);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (cursorMode) {
                    session.sendKeyEvent(TerminalKey.Key_UpArrow_APP);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_UpArrow);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (cursorMode) {
                    session.sendKeyEvent(TerminalKey.Key_DownArrow_APP);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_DownArrow);
                }
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                if (cursorMode) {
                    session.sendKeyEvent(TerminalKey.Key_Home_APP);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_Home);
                }
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                if (cursorMode) {
                    session.sendKeyEvent(TerminalKey.Key_End_APP);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_End);
                }
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                session.sendKeyEvent(TerminalKey.Key_Delete);
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                session.sendKeyEvent(TerminalKey.Key_Esc);
                break;
            case KeyEvent.KEYCODE_F1:
                session.sendKeyEvent(TerminalKey.Key_F1);
                break;
            case KeyEvent.KEYCODE_F2:
                session.sendKeyEvent(TerminalKey.Key_F2);
                break;
            case KeyEvent.KEYCODE_F3:
                session.sendKeyEvent(TerminalKey.Key_F3);
                break;
            case KeyEvent.KEYCODE_F4:
                session.sendKeyEvent(TerminalKey.Key_F4);
                break;
            // F5 to F10 send VT100 or xterm sequences depending on the session type; F11 and F12
            // always use the xterm ones.
            case KeyEvent.KEYCODE_F5:
                if (session.getTerminalSessionType() == TerminalType.VT100) {
                    session.sendKeyEvent(TerminalKey.Key_F5_VT100);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_F5_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F6:
                if (session.getTerminalSessionType() == TerminalType.VT100) {
                    session.sendKeyEvent(TerminalKey.Key_F6_VT100);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_F6_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F7:
                if (session.getTerminalSessionType() == TerminalType.VT100) {
                    session.sendKeyEvent(TerminalKey.Key_F7_VT100);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_F7_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F8:
                if (session.getTerminalSessionType() == TerminalType.VT100) {
                    session.sendKeyEvent(TerminalKey.Key_F8_VT100);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_F8_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F9:
                if (session.getTerminalSessionType() == TerminalType.VT100) {
                    session.sendKeyEvent(TerminalKey.Key_F9_VT100);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_F9_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F10:
                if (session.getTerminalSessionType() == TerminalType.VT100) {
                    session.sendKeyEvent(TerminalKey.Key_F10_VT100);
                } else {
                    session.sendKeyEvent(TerminalKey.Key_F10_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F11:
                session.sendKeyEvent(TerminalKey.Key_F11_XTERM);
                break;
            case KeyEvent.KEYCODE_F12:
                session.sendKeyEvent(TerminalKey.Key_F12_XTERM);
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                session.sendKeyEvent(TerminalKey.Key_Page_Up);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                session.sendKeyEvent(TerminalKey.Key_Page_Down);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Every character is sent with the current modifiers, and non-sticky modifiers are then
     * cleared and reported as released. For example, after setUseCtrl(true, false) the key 'c' is
     * sent as sendKey('c', true, false), then ctrlPressed becomes false and the listener gets
     * Key_Ctrl false. For a multi-character string the modifiers apply to every character.
     */
    private void writeKey(char[] key) {
        timber.log.Timber.d("--- terminalView writeKey: %s", String.copyValueOf(key));

        for (char charCode : key) {
            getTerminalSession().sendKey(charCode, ctrlPressed, altPressed);
        }

        if (!altSticky && altPressed) {
            altPressed = false;
            notifyModifierChanged(TerminalKey.Key_Alt, altPressed);
        }

        if (!ctrlSticky && ctrlPressed) {
            ctrlPressed = false;
            notifyModifierChanged(TerminalKey.Key_Ctrl, ctrlPressed);
        }
    }

    /**
     * The new size must be within 2 × density to 72 × density, both inclusive. With density 2.0, a
     * size of 144 plus 1 gives 145 > 144 and is rejected. A diff of 0 is rejected as no change.
     */
    private void changeFontSize(int diff) {
        if (session == null)
            return;
        TerminalSettings terminalSettings = getTerminalSettings();
        final int textSize = terminalSettings.getTextSize();
        final int fixedTextSize = diff + textSize;

        if (fixedTextSize == textSize || fixedTextSize > (72 * density) || fixedTextSize < (2 * density)) {
            timber.log.Timber.w("onFontSizeChange()... Incorrect value of size");
            return;
        }

        // setTerminalSettings already resizes, and the terminal is resized again right after.
        terminalSettings.setTextSize(fixedTextSize);
        setTerminalSettings(terminalSettings);
        updateTerminalSize();

        if (session.getInputInterceptor() != null) {
            session.getInputInterceptor().reset();
        }

        invalidateView(true);

        // The session gets the size divided by density and truncated, for example 30 / 2.0 = 15.
        session.setFontSize((int) (fixedTextSize / density));

        if (statusListener != null) {
            statusListener.onFontSizeChanged(this);
        }

        setContentDescription(getTerminalSession().getEmulator().getCurrentLineText());
    }

    /**
     * postInvalidate can be called from any thread, whereas invalidate must run on the UI thread.
     */
    void invalidateView(boolean forceRender) {
        if (forceRender) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    private void notifyKeyboardVisibility(boolean show) {
        if (statusListener != null) {
            statusListener.onKeyboardVisibilityChanged(this, show);
        }
    }

    private void notifyModifierChanged(TerminalKey key, boolean isPressed) {
        if (statusListener != null) {
            statusListener.onModifierKeyChanged(this, key, isPressed);
        }
    }

    /**
     * Also passes the current grid from getRows and getColumns alongside the given size.
     */
    void notifySizeChanged(int columns, int rows) {
        if (statusListener != null) {
            statusListener.onTerminalResized(columns, rows, getRows(), getColumns());
        }
    }

    void notifyTextSelected(ArrayList<String> words, MotionEvent event) {
        if (statusListener != null) {
            statusListener.onTextLongPressed(this, words, event);
        }
    }

    /**
     * An ACTION_MULTIPLE event with KEYCODE_UNKNOWN carries a whole string, as input methods send;
     * other events map to one character through KeyMapper. If anything throws, the key is dropped
     * after printing the trace.
     */
    private void writeKeyEvent(int keyCode, KeyEvent event) {
        try {
            char[] code;

            if (event.getAction() == KeyEvent.ACTION_MULTIPLE && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                code = event.getCharacters().toCharArray();
            } else {
                char pressedKey = KeyMapper.translate(keyCode, event);
                code = new char[]{pressedKey};
            }

            writeKey(code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the flag to the emulator's setFocus and redraws; without a session or emulator it
     * does nothing.
     */
    public void setApplicationKeypad(boolean isApplication) {
        if (session == null || session.getEmulator() == null) {
            return;
        }

        session.getEmulator().setFocus(isApplication);
        invalidateView(true);
    }

    /**
     * Key up events return false. Pending emulator input is committed first so it reaches the
     * session before this key.
     */
    private boolean handleKey(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_MULTIPLE) {
            return false;
        }

        if (!hasSession()) {
            return false;
        }

        TerminalEmulator emulator = getTerminalSession().getEmulator();
        if (!emulator.isBufferEmpty()) {
            emulator.commitInput();
            invalidateView(true);
        }

        // Ctrl comes from the event; Alt comes only from the left Alt meta bit.
        if (event.isCtrlPressed()) {
            ctrlPressed = true;
        }

        if ((event.getMetaState() & KeyEvent.META_ALT_LEFT_ON) > 0) {
            altPressed = true;
        }

        boolean isSpecialKeysHandled = processKeyCode(event);
        // A held Ctrl or Alt goes with the special key it was pressed with, not with the next one.
        if (isSpecialKeysHandled && !KeyEvent.isModifierKey(keyCode)) {
            if (event.isCtrlPressed() && !ctrlSticky) {
                ctrlPressed = false;
            }
            if ((event.getMetaState() & KeyEvent.META_ALT_LEFT_ON) > 0 && !altSticky) {
                altPressed = false;
            }
        }
        // System keys, such as volume, that were not special are left for the system.
        return isSpecialKeysHandled
                || (!event.isSystem()
                && handleKeyEvent(keyCode, event));
    }

    /**
     * pixels is a count: when up is true the emulator buffer scrolls by it, otherwise
     * shiftCursorNonNegative gets it. In copy mode, when the call comes from the selection, the
     * selection scrolls as well. Any input interceptor is reset first.
     */
    public void sendKey(int pixels, boolean up, boolean copy) {
        TerminalSession session = getTerminalSession();
        if (session == null)
            return;
        if (session.getInputInterceptor() != null) {
            session.getInputInterceptor().reset();
        }
        if (isCopyMode() && copy) {
            selectionManager.scrollByLines(pixels, up);
        }
        if (up) {
            session.getEmulator().scrollBufferBy(pixels);
        } else {
            session.getEmulator().shiftCursorNonNegative(pixels);
        }
        if (scrollerView != null) {
            scrollerView.invalidate();
        }
        invalidateView(true);
    }

    /**
     * Copy mode ends and a redraw is requested even when there is no session.
     */
    public void sendText(String line) {
        setCopyMode(false);
        invalidateView(true);
        TerminalSession session = getTerminalSession();
        if (session == null)
            return;
        session.sendText(line);
    }

    /**
     * Only turning a modifier on is reported; turning it off here is silent.
     */
    public void setUseAlt(boolean altPressed, boolean altSticky) {
        this.altPressed = altPressed;
        this.altSticky = altSticky;
        if (this.altPressed) {
            notifyModifierChanged(TerminalKey.Key_Alt, this.altPressed);
        }
    }

    public void setUseCtrl(boolean ctrlPressed, boolean ctrlSticky) {
        this.ctrlPressed = ctrlPressed;
        this.ctrlSticky = ctrlSticky;
        if (this.ctrlPressed) {
            notifyModifierChanged(TerminalKey.Key_Ctrl, this.ctrlPressed);
        }
    }

    /**
     * Commits buffered input first so it reaches the session before this key.
     */
    public void sendKeyCode(TerminalKey keyTerminal) {
        TerminalSession session = getTerminalSession();

        if (session == null) {
            return;
        }

        TerminalEmulator emulator = session.getEmulator();
        if (!emulator.isBufferEmpty()) {
            emulator.commitInput();
            invalidateView(true);
        }

        session.sendKeyEvent(keyTerminal);
    }

    /**
     * After copy mode is set, later touches go through onTouchEvent to the selection handler; this
     * first event starts the selection.
     */
    public void startTextSelection(MotionEvent event) {
        if (getTerminalSession() == null) {
            return;
        }

        setCopyMode(true);
        if (selectionManager != null) {
            selectionManager.setMetrics(getTerminalSettings());
            selectionManager.attachSession(getTerminalSession());
            selectionManager.onTouch(this, event);
        }

        invalidateView(true);
    }

    /* NavigationListener implementation */

    @Override
    public void zoom(float scale) {
        int value = (scale >= 1.0f ? 1 : -1);

        if (pinchEnabled) {
            changeFontSize(value);
        }
    }

    /**
     * A positive dir scrolls the buffer and a negative one goes to shiftCursorNonNegative; for
     * example, −3 gives shiftCursorNonNegative(−3). Afterwards the current line text is posted as
     * a title event, which expects a session.
     */
    @Override
    public void scrollBy(int dir, boolean fromSelection) {
        sendKey(dir, dir > 0, fromSelection);
        EventBusProvider.getBus().post(new TerminalPage.TitleEvent(getTerminalSession().getEmulator().getCurrentLineText()));
    }

    /**
     * Like the other cursor moves below, this picks the application sequence in cursor key mode
     * and expects a session, since the emulator is read before sendKeyCode's null check.
     */
    @Override
    public void moveHome() {
        if (getTerminalSession().getEmulator().isCursorKeyMode()) {
            sendKeyCode(TerminalKey.Key_Home_APP);
        } else {
            sendKeyCode(TerminalKey.Key_Home);
        }
    }

    @Override
    public void end() {
        if (getTerminalSession().getEmulator().isCursorKeyMode()) {
            sendKeyCode(TerminalKey.Key_End_APP);
        } else {
            sendKeyCode(TerminalKey.Key_End);
        }
    }

    @Override
    public void moveUp() {
        if (getTerminalSession().getEmulator().isCursorKeyMode()) {
            sendKeyCode(TerminalKey.Key_UpArrow_APP);
        } else {
            sendKeyCode(TerminalKey.Key_UpArrow);
        }
    }

    @Override
    public void moveDown() {
        if (getTerminalSession().getEmulator().isCursorKeyMode()) {
            sendKeyCode(TerminalKey.Key_DownArrow_APP);
        } else {
            sendKeyCode(TerminalKey.Key_DownArrow);
        }
    }

    @Override
    public void moveLeft() {
        if (getTerminalSession().getEmulator().isCursorKeyMode()) {
            sendKeyCode(TerminalKey.Key_LeftArrow_APP);
        } else {
            sendKeyCode(TerminalKey.Key_LeftArrow);
        }
    }

    @Override
    public void moveRight() {
        if (getTerminalSession().getEmulator().isCursorKeyMode()) {
            sendKeyCode(TerminalKey.Key_RightArrow_APP);
        } else {
            sendKeyCode(TerminalKey.Key_RightArrow);
        }
    }

    /**
     * Page keys send the same sequence whatever the cursor key mode.
     */
    @Override
    public void pageUp() {
        sendKeyCode(TerminalKey.Key_Page_Up);
    }

    @Override
    public void pageDown() {
        sendKeyCode(TerminalKey.Key_Page_Down);
    }

}
