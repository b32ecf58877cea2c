package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TorsanoTrialExpiredActivityTest {

    @Test
    public void choosePlanShowsThePlansAndAnUnpaidPurchaseUnlocksNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TorsanoTrialExpiredActivity.companion.start(host, true,
                EventTracker.ChoosePlanSource.SNIPPETS_SCREEN);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TorsanoTrialExpiredActivity.class.getName(), intent.getComponent().getClassName());

        TorsanoTrialExpiredActivity activity =
                Robolectric.buildActivity(TorsanoTrialExpiredActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Basic, premium and team; the screen opens on premium.
        ViewPager pager = activity.findViewById(ViewIds.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.premium_plan_group).getVisibility());

        // The billing stand-in holds no purchase and sells nothing.
        activity.findViewById(ViewIds.yearly_subscription).performClick();
        activity.findViewById(ViewIds.monthly_subscription).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(AppSettings.getInstance().getPreferences().getString("sa_pro_purchase_tooken", null));
        assertNotEquals(View.VISIBLE, activity.findViewById(ViewIds.restore_subscription_button).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            assertNotEquals(ThanksForSubscribing.class.getName(), next.getComponent() == null
                    ? null : next.getComponent().getClassName());
        }
        assertFalse(activity.isFinishing());
    }
}
