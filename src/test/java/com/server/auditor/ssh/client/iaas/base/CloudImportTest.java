/*
 * Drives the AWS host import end to end under Robolectric against a local EC2 stub serving four
 * instances in three zones and a local sync server. Both stubs are found through system properties
 * set before the app is prepared. Each test starts at the navigation drawer, follows the profile's
 * import link into CloudServersActivity, and polls the main looper until background work shows in
 * the UI. The first test reads the listed rows, selects two, imports them and checks the database
 * and the sync server. The others check the error for an unknown access key and that the
 * DigitalOcean action closes the screen at once.
 */
package com.server.auditor.ssh.client.iaas.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.aws.buckets.ImportSuccessFragment;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.loginregistration.AccountLoginTest;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.CloudSyncTest;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.SyncServiceRun;
import com.torsano.stubs.ec2.Ec2Client;
import com.torsano.stubs.ec2server.Ec2Server;
import com.torsano.stubs.syncserver.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Cloud host import from the profile screen: EC2 instances listed by the EC2 stand-in, grouped by
 * zone, saved as hosts in one AWS group and synced; a wrong key is flagged.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudImportTest {

    /**
     * One account is used both to register and sign in and to look up what the sync server stored
     * for it.
     */
    private static final String EMAIL = "aws@example.com";

    /**
     * The EC2 and sync stubs are started fresh before each test and stopped after it; the drawer
     * is the activity the import screen is launched from.
     */
    private Ec2Server ec2;
    private SyncServer sync;
    private SshNavigationDrawerActivity drawer;

    @Before
    public void start() throws Exception {
        // Port 0 lets the stub take a free port, read back through getEndpoint(). "AKIDTEST" is
        // the access key the success test types; the wrong-key test types a different one.
        ec2 = Ec2Server.start(0, "AKIDTEST");
        // Only "web" has a public IP and DNS name, so its imported address is the DNS name while
        // "cache" keeps its private IP.
        ec2.addInstance("web", "t2.micro", "us-east-1a", "10.0.0.1", "54.0.0.1", "ec2-54-0-0-1.compute-1.amazonaws.com");
        ec2.addInstance("db", "t2.small", "us-east-1b", "10.0.0.2", null, null);
        ec2.addInstance("cache", "t2.micro", "us-east-1a", "10.0.0.3", null, null);
        // This instance is in eu-west-1, a different region from the others, and the listing is
        // expected to leave it out.
        ec2.addInstance("eu", "t2.micro", "eu-west-1a", "10.1.0.1", null, null);
        // Both properties are set ahead of AppHost.prepare() and the drawer's creation.
        System.setProperty(Ec2Client.ENDPOINT_PROPERTY, ec2.getEndpoint());
        sync = SyncServer.start(0);
        System.setProperty(SyncConstants.BASE_URL_PROPERTY, sync.getBaseUrl());
        AppHost.prepare();
        drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    @After
    public void stop() {
        ec2.stop();
        sync.stop();
        // System properties are JVM-wide, so they are cleared to keep a stopped stub's address
        // from reaching later tests.
        System.clearProperty(Ec2Client.ENDPOINT_PROPERTY);
        System.clearProperty(SyncConstants.BASE_URL_PROPERTY);
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 s. Each pass idles the main looper so results
     * posted from background threads are delivered; the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs in, taps the profile's "Import AWS hosts" and types the keys into the screen it starts. */
    private CloudServersActivity openAwsImport(String accessKey) throws Exception {
        // The same password is used to register and then sign in, so the profile screen is shown
        // for a signed-in account.
        AccountLoginTest.register(EMAIL, "secret-5");
        CloudSyncTest.signIn(EMAIL, "secret-5");
        UserProfileFragment profile = new UserProfileFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the findViewById
        // below.
        drawer.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, profile).commitNow();
        profile.getView().findViewById(R.id.importAWSLinLay).performClick();
        // The click only records the start request; the import activity is then built from that
        // intent so it receives the intent's action and extras.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        CloudServersActivity activity = Robolectric.buildActivity(CloudServersActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editForAccessKey)).setText(accessKey);
        ((EditText) activity.findViewById(R.id.editForSecretKey)).setText("secret");
        // The click sends the listing request; the caller waits for its outcome.
        activity.findViewById(R.id.import_button).performClick();
        return activity;
    }

    /**
     * Returns whatever fragment currently fills content_frame; a successful listing puts an
     * ImportSuccessFragment there.
     */
    private static Fragment content(Activity activity) {
        return ((CloudServersActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void instancesOfTheRegionAreListedByZoneImportedIntoOneAwsGroupAndSynced() throws Exception {
        CloudServersActivity activity = openAwsImport("AKIDTEST");
        // Waits up to about 15 s for the listing to replace the key form.
        waitFor(() -> content(activity) instanceof ImportSuccessFragment);

        // Each row sits under its own zone's header; the eu-west-1 instance is not listed.
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        // An explicit measure and layout with a tall fixed size makes the RecyclerView create a
        // child view for every row before they are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        List<String> shown = new ArrayList<>();
        String zone = null;
        // Header rows carry text1 and set the current zone. Instance rows carry a title and a
        // footer that must mention the zone of the last header seen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView header = row.findViewById(R.id.text1);
            if (header != null) {
                zone = header.getText().toString();
                continue;
            }
            String title = ((TextView) row.findViewById(R.id.header_text)).getText().toString();
            assertTrue(title, ((TextView) row.findViewById(R.id.footer_text)).getText().toString().contains(zone));
            shown.add(title);
            // Every row except "db" is clicked to select it, so only "web" and "cache" should be
            // imported.
            if (!"db".equals(title)) {
                row.findViewById(R.id.clickable_layout).performClick();
            }
        }
        // us-east-1a's "web" and "cache" come before us-east-1b's "db"; "eu" is absent.
        assertEquals(Arrays.asList("web", "cache", "db"), shown);

        // The same button now saves the selected rows and closes the screen with a result.
        activity.findViewById(R.id.import_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        AdapterRegistry registry = AdapterRegistry.getInstance();
        List<GroupDBModel> groups = registry.getGroupDbAdapter().getItemListWhichNotDeleted();
        // Both selected hosts go into a single group titled with the app's AWS string.
        assertEquals(1, groups.size());
        assertEquals(activity.getString(R.string.aws), groups.get(0).getTitle());
        List<String> addresses = new ArrayList<>();
        for (HostDBModel host : registry.getHostsDbAdapter().getItemListWhichNotDeleted()) {
            // Each saved host must point at that group's database id.
            assertEquals(Long.valueOf(groups.get(0).getIdInDatabase()), host.getGroupId());
            addresses.add(host.getAddress());
        }
        // "web" is saved under its public DNS name; "cache" has none and is saved under its
        // private IP 10.0.0.3.
        assertEquals(Arrays.asList("ec2-54-0-0-1.compute-1.amazonaws.com", "10.0.0.3"), addresses);

        // The app skips a sync within 5 s of the last one: ask again until the hosts are up.
        for (int i = 0; i < 60 && sync.getObjects(EMAIL, "host_set").size() < 2; i++) {
            // Up to 60 rounds of 250 ms, about 15 s; each round asks for a full sync and drains
            // the queued sync work.
            Thread.sleep(250);
            registry.getSyncServiceHelper().startFullSync();
            SyncServiceRun.drain();
        }
        // Both hosts and their one group must reach the sync server.
        assertEquals(2, sync.getObjects(EMAIL, "host_set").size());
        assertEquals(1, sync.getObjects(EMAIL, "group_set").size());
    }

    @Test
    public void aWrongKeyFlagsTheKeys() throws Exception {
        // An access key the stub was not started with.
        CloudServersActivity activity = openAwsImport("AKIDOTHER");
        EditText access = activity.findViewById(R.id.editForAccessKey);
        // The failure is shown as an error on the access-key field, not as a screen change.
        waitFor(() -> access.getError() != null);
        assertEquals(activity.getString(R.string.error_wrong_access_secret), String.valueOf(access.getError()));
        // A rejected key leaves the host table empty.
        assertTrue(AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().isEmpty());
    }

    @Test
    public void digitalOceanHasNoImportScreen() {
        Intent intent = new Intent(drawer, CloudServersActivity.class);
        // With this action the activity finishes during setup, so no import screen is shown.
        intent.setAction("action_do");
        assertTrue(Robolectric.buildActivity(CloudServersActivity.class, intent).setup().get().isFinishing());
    }
}
