/*
 * Checks that AutoCompleter, set as the session's input interceptor, offers completions for typed
 * text. The text counts only once the terminal output echoes it after the prompt. Only dictionary
 * entries starting with the typed prefix are returned, higher rating first.
 */
package core.console.terminal.autocomplete;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.completion.LineSegment;
import com.terminal.completion.engine.api.CompletionManager;
import terminal.session.SessionHarness;

/** Typed text, once echoed after the prompt, is completed from the dictionaries, best rated first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoCompleterTest {

    @Test
    public void echoedPrefixAfterThePromptGetsSuggestions() throws Exception {
        // Ratings are 1, 5 and 3. "grep" has the highest rating but doesn't start with "gi", so it
        // is left out.
        CompletionManager.getInstance().setBaseDictionary(() -> Arrays.asList(
                new LineSegment("git status", 1), new LineSegment("grep", 5), new LineSegment("git commit", 3)));
        AtomicReference<PositionListener> results = new AtomicReference<>();
        SessionHarness h = new SessionHarness(40, 5);
        try {
            // onResults stores the result for the assertions, and onNoResults ignores the case.
            h.session.setInputInterceptor(new AutoCompleter(new AutoCompleter.Callback() {
                @Override
                public void onResults(PositionListener result) {
                    results.set(result);
                }

                @Override
                public void onNoResults() {
                }
            }));
            h.session.sendText("gi");
            // The echo arrives after a shell-style prompt ending in "$ ". The completer has to
            // take "gi" from after it.
            h.receive("user@host:~$ gi");
            SessionHarness.await(() -> results.get() != null);
            assertEquals("gi", results.get().getPrefix());
            // "git commit" (rating 3) comes before "git status" (rating 1).
            assertEquals("[git commit, git status]", results.get().getSuggestions().toString());
        } finally {
            h.close();
        }
    }
}
