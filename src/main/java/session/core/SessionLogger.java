/*
 * Keeps an in-memory log of level and message pairs, hands each new line to an optional listener
 * before storing it, and mirrors it to Timber debug output. The copy-on-write list lets getText
 * iterate while other threads append.
 */
package session.core;

import android.util.Pair;

import java.util.concurrent.CopyOnWriteArrayList;

public class SessionLogger {

    protected CopyOnWriteArrayList<Pair<Integer, String>> lines = new CopyOnWriteArrayList<>();
    protected LogListener listener;

    /**
     * Levels are dropped and every line gets a trailing newline, so two lines "a" and "b" give
     * "a\nb\n", and an empty log gives an empty string.
     */
    public String getText() {
        StringBuilder resultText = new StringBuilder();
        for (Pair<Integer, String> myPair : lines) {
            String line = myPair.second;
            resultText.append(line);
            resultText.append("\n");
        }
        return resultText.toString();
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public void appendLine(int level, String line) {
        Pair<Integer, String> pair = new Pair<>(level, line);

        if (listener != null) {
            listener.onLogLineReceived(pair);
        }

        lines.add(pair);
        timber.log.Timber.d("Level: %d; Message: %s", level, line);
    }

    public void appendInfo(String line) {
        // Info lines are stored with level 0.
        appendLine(0, line);
    }

    public interface LogListener {
        void onLogLineReceived(Pair<Integer, String> line);
    }
}
