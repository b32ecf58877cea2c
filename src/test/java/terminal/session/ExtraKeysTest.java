package terminal.session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.terminal.core.KeyEvent;

/** The extra-keys row's keys reach the transport as their characters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExtraKeysTest {

    @Test
    public void extraKeysSendTheirCharactersAndControlCodes() throws Exception {
        SessionHarness h = new SessionHarness(20, 5);
        try {
            h.session.handleKey(new KeyEvent("ls"));
            for (KeyEvent.Key key : KeyEvent.Key.values()) {
                h.session.handleKey(new KeyEvent(key));
            }
            SessionHarness.await(() -> h.transport.written().equals("ls\t:./ $-?\u0003\u000c\u0018\u001a"));
        } finally {
            h.close();
        }
    }
}
