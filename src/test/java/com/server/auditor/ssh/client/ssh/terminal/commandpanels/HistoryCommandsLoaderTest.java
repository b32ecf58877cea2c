/*
 * Gives HistoryCommandsLoader a fixed history of three commands, one repeated, and runs
 * loadInBackground on the test thread. It expects one item per distinct command, in first-seen
 * order, titled by the first word and holding the full command as its script.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.models.SnippetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The side panel's history page lists each command once, titled by its first word. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryCommandsLoaderTest {

    @Test
    public void repeatedCommandsAreListedOnceWithTheirFirstWordAsTitle() {
        HistoryCommandsLoader loader = new HistoryCommandsLoader(RuntimeEnvironment.application,
                () -> Arrays.asList("ls -la /tmp", "git status", "ls -la /tmp"));

        List<SnippetItem> items = loader.loadInBackground();

        assertEquals(2, items.size());
        assertEquals("ls", items.get(0).getTitle());
        assertEquals("ls -la /tmp", items.get(0).getScript());
        // The item for the repeated command is expected to carry id 3.
        assertEquals(3, items.get(0).getId());
        assertEquals("git", items.get(1).getTitle());
    }
}
