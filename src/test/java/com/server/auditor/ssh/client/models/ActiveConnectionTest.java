/*
 * Builds an ssh host with a key, identity, proxy and startup snippet, wraps it in an
 * ActiveConnection with a failed status, writes that to a Parcel and reads it back, then checks
 * that every nested value survives the round trip. It runs with the plain Application, so the
 * app's own application class does not start.
 */
package com.server.auditor.ssh.client.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A session's connection is handed between the terminal service and the screens in a parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActiveConnectionTest {

    @Test
    public void connectionOfAHostCrossesAParcelWhole() {
        SshKeyDBModel key = new SshKeyDBModel("work", "phrase", "PRIVATE", "PUBLIC");
        // The database id is set so the read-back key can be checked for the same id, 5.
        key.setIdInDatabase(5);
        // The constructor is positional: the assertions below read 2222 back as the URI port and
        // expect mosh on.
        SshProperties ssh = new SshProperties(2222, "Monokai", null, null,
                new Identity("root", "secret", key, false), true, new SnippetItem("ls", 3));
        ssh.setProxy(new Proxy(ProxyType.socks, "proxy.example.org", 1080, null));
        Host host = new Host("example.org", "web", ssh);
        host.setId(9);
        ActiveConnection connection = new ActiveConnection(host);
        connection.setConnectionStatus(ConnectionStatus.failed);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(connection, 0);
        // Rewinding to 0 is needed before reading, since writing leaves the position at the end of
        // the data.
        parcel.setDataPosition(0);
        // The class loader lets the Parcel find ActiveConnection's creator.
        ActiveConnection read = parcel.readParcelable(ActiveConnection.class.getClassLoader());

        assertEquals("web", read.getAlias());
        assertEquals(Long.valueOf(9), read.getHostId());
        assertEquals(ConnectionType.ssh, read.getType());
        assertEquals(ConnectionStatus.failed, read.getConnectionStatus());
        // The URI is built from the identity's username, the host address and the ssh port: root,
        // example.org and 2222.
        assertEquals("ssh://root@example.org:2222", read.getUri().toString());
        assertEquals("PRIVATE", read.getSshProperties().getSshKey().getPrivateKey());
        assertEquals(5, read.getSshProperties().getSshKey().getIdInDatabase());
        assertEquals("proxy.example.org", read.getSshProperties().getProxy().getHost());
        assertEquals("ls", read.getSshProperties().getStartupSnippet().getScript());
        assertTrue(read.getSshProperties().isUseMosh());
        // A connection made from an ssh host carries no telnet properties, and null survives the
        // parcel as null.
        assertNull(read.getTelnetProperties());
    }
}
