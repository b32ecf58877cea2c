package com.server.auditor.ssh.client.iaas.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.Tag;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.aws.buckets.AwsImportFragment;
import com.server.auditor.ssh.client.aws.buckets.ImportSuccessFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

/** Cloud host import: the profile's AWS EC2 screen, and the chosen instances saved as hosts. */
@RunWith(RobolectricTestRunner.class)
public class CloudImportTest {

    @Before
    public void start() {
        AppHost.prepare();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
    }

    private static ActivityController<CloudServersActivity> open(String action) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CloudServersActivity.class);
        intent.setAction(action);
        return Robolectric.buildActivity(CloudServersActivity.class, intent).setup();
    }

    private static Instance instance(String name, String dns, String ip) {
        return new Instance().withInstanceType("t2.micro").withPlacement(new Placement("us-east-1a"))
                .withPublicDnsName(dns).withPrivateIpAddress(ip).withTags(new Tag("Name", name));
    }

    private static Fragment content(Activity activity) {
        return ((CloudServersActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theListedInstancesAreSavedAsHostsInTheAwsGroup() {
        CloudServersActivity activity = open("action_aws").get();
        AwsImportFragment form = (AwsImportFragment) content(activity);
        // What the EC2 listing hands back: one instance with a public name, one with only a private address.
        List<Instance> listed = Arrays.asList(instance("web", "ec2-1.compute.example", "10.0.0.1"),
                instance("db", "", "10.0.0.2"));
        form.onLoadFinished(null, listed);
        shadowOf(Looper.getMainLooper()).idle();

        ImportSuccessFragment chooser = (ImportSuccessFragment) content(activity);
        chooser.onOptionsItemSelected(new RoboMenuItem(R.id.select_all));
        activity.findViewById(R.id.import_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        assertEquals(2, hosts.size());
        for (Host host : hosts) {
            assertEquals(activity.getString(R.string.aws), host.getGroup().getTitle());
            assertTrue(host.getHost(), Arrays.asList("ec2-1.compute.example", "10.0.0.2").contains(host.getHost()));
        }
    }

    @Test
    public void anUnreachableEndpointFlagsTheKeys() throws Exception {
        CloudServersActivity activity = open("action_aws").get();
        EditText access = activity.findViewById(R.id.editForAccessKey);
        EditText secret = activity.findViewById(R.id.editForSecretKey);
        access.setText("AKIAEXAMPLE");
        secret.setText("secret");
        activity.findViewById(R.id.import_button).performClick();
        for (int i = 0; i < 200 && access.getError() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.error_wrong_access_secret), String.valueOf(access.getError()));
        assertTrue(AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().isEmpty());
    }

    @Test
    public void digitalOceanHasNoImportScreen() {
        assertTrue(open("action_do").get().isFinishing());
    }
}
