/*
 * Hook for autocomplete on typed input, told when output has been processed and able to read the
 * cursor through a CursorProvider.
 */
package app.terminal.core.input;

/**
 * Sees typed input before it goes to the transport (autocomplete). onChar returning true keeps
 * the character from being sent.
 */
public interface InputInterceptor {
    boolean onChar(char ch, int cursorIndex);

    void onChars(char[] chars, int cursorIndex);

    void onOutputProcessed();

    void setCursorProvider(CursorProvider provider);

    void reset();
}
