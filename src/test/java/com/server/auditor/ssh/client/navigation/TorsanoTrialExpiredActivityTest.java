/*
 * Tests the plan chooser that TorsanoTrialExpiredActivity.companion.start opens: the pager of
 * plans, that subscription taps with nothing to buy store no purchase token and open no thanks
 * screen, that the team page leads to TeamCreationActivity, and that the thanks screen sends a
 * logged-out user to registration. Each step takes the intent a shadow recorded as started and
 * builds the next activity from it. The @Before hook clears the companion's trial-expired flag,
 * which is static and would otherwise carry over between tests.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TorsanoTrialExpiredActivityTest {

    @Before
    public void noPlansScreenIsPending() {
        TorsanoTrialExpiredActivity.companion.setTrialExpired(false);
    }

    @Test
    public void choosePlanShowsThePlansAndAnUnpaidPurchaseUnlocksNothing() {
        // A bare Activity is enough to launch from, since only the intent it records is used.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TorsanoTrialExpiredActivity.companion.start(host, true,
                EventTracker.ChoosePlanSource.SNIPPETS_SCREEN);
        // Under Robolectric, starting an activity only records the intent; the test builds the
        // activity from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TorsanoTrialExpiredActivity.class.getName(), intent.getComponent().getClassName());

        TorsanoTrialExpiredActivity activity =
                Robolectric.buildActivity(TorsanoTrialExpiredActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Basic, premium and team; the screen opens on premium.
        ViewPager pager = activity.findViewById(ViewIds.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 is the middle of the three pages.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.premium_plan_group).getVisibility());

        // The billing stand-in holds no purchase and sells nothing.
        activity.findViewById(ViewIds.yearly_subscription).performClick();
        activity.findViewById(ViewIds.monthly_subscription).performClick();
        ShadowLooper.idleMainLooper();

        // The purchase token is read straight from preferences; the null default means no token
        // was saved.
        assertNull(AppSettings.getInstance().getPreferences().getString("sa_pro_purchase_tooken", null));
        // Either INVISIBLE or GONE passes: the restore button must just not be shown.
        assertNotEquals(View.VISIBLE, activity.findViewById(ViewIds.restore_subscription_button).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Some other activity may have been started; only the thanks screen is ruled out, and an
        // intent with no component counts as not that screen.
        if (next != null) {
            assertNotEquals(ThanksForSubscribing.class.getName(), next.getComponent() == null
                    ? null : next.getComponent().getClassName());
        }
        // With nothing bought, the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theTeamPlanOpensTeamCreationWithItsControls() {
        AppHost.prepare();
        SshNavigationDrawerActivity drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        TorsanoTrialExpiredActivity.companion.start(drawer, true, EventTracker.ChoosePlanSource.SNIPPETS_SCREEN);
        TorsanoTrialExpiredActivity plans = Robolectric.buildActivity(TorsanoTrialExpiredActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        ViewPager pager = plans.findViewById(ViewIds.view_pager);
        // Index 2 is the team page.
        pager.setCurrentItem(2);
        // Forty rounds of 50 ms give two seconds of looper time, and each computeScroll advances
        // the pager's scroller as a draw pass would.
        for (int i = 0; i < 40; i++) {
            // The pager's scroll runs from its draw passes, then the plan's colours fade in.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }

        // Drains every recorded start, so the next read returns only the intent the team button
        // produces.
        while (shadowOf(plans).getNextStartedActivity() != null) { }
        plans.findViewById(ViewIds.team_plan_button).performClick();
        Intent intent = shadowOf(plans).getNextStartedActivity();
        assertEquals(TeamCreationActivity.class.getName(), intent.getComponent().getClassName());
        TeamCreationActivity team = Robolectric.buildActivity(TeamCreationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView responsible = team.findViewById(ViewIds.i_am_responsible_button);
        // The button has a click listener and visible text, not just a layout entry.
        assertTrue(responsible.hasOnClickListeners());
        assertFalse(responsible.getText().toString().isEmpty());
    }

    @Test
    public void thanksForSubscribingSendsALoggedOutUserToRegistration() {
        AppHost.prepare();
        SshNavigationDrawerActivity drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        ThanksForSubscribing.start(drawer);
        ThanksForSubscribing thanks = Robolectric.buildActivity(ThanksForSubscribing.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();

        TextView button = thanks.findViewById(ViewIds.finish_button);
        assertFalse(button.getText().toString().isEmpty());
        button.performClick();

        // The next intent carries the registration action rather than naming a class.
        assertEquals("sa_action_registration", shadowOf(thanks).getNextStartedActivity().getAction());
        // The thanks screen closes itself after sending the user on.
        assertTrue(thanks.isFinishing());
    }
}
