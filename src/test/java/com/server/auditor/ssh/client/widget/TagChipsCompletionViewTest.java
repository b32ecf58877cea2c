/*
 * Checks how TagChipsCompletionView turns typed text into TagDBModel chips. A comma ends a tag,
 * performCompletion finishes pending text, and removeObject drops a chip once the main looper
 * runs. Disallowed characters are filtered as they are typed. Each test builds the view in a fresh
 * themed activity.
 */
package com.server.auditor.ssh.client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagChipsCompletionViewTest {

    private TagChipsCompletionView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.TorsanoWhite);
        view = new TagChipsCompletionView(activity, null);
        activity.setContentView(view);
    }

    private String title(int index) {
        // Chips are read back as TagDBModel and compared by title.
        return ((TagDBModel) view.getObjects().get(index)).getTitle();
    }

    @Test
    public void typedTagsBecomeChipsAndRemovedOnesGo() {
        view.getText().append("web");
        view.getText().append(",");
        assertEquals(1, view.getObjects().size());
        assertEquals("web", title(0));

        // Text still being typed becomes a chip when the editor asks for the tags.
        view.getText().append("db");
        view.performCompletion();
        assertEquals(2, view.getObjects().size());
        assertEquals("db", title(1));

        view.removeObject(view.getObjects().get(0));
        // The removal takes effect only after the main looper runs its queued work, so the count
        // is checked after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getObjects().size());
        assertEquals("db", title(0));
    }

    @Test
    public void signsAreDroppedAndEmptyTextMakesNoChip() {
        // With no text, completion adds no chip.
        view.performCompletion();
        assertEquals(0, view.getObjects().size());

        view.getText().append("a-b");
        // The hyphen is removed as it is typed: "a-b" leaves "ab".
        assertEquals("ab", view.getText().toString());
    }
}
