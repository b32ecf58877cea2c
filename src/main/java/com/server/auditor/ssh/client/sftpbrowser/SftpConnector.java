/*
 * Builds a file manager for a connection and hands it to an SftpConnectionListener. S3 gets a
 * session over a client bound to one bucket. Local connections get a session over the device file
 * system, built on the UI thread. Ssh and telnet types reuse a connected session already held by
 * the session manager, or ask the manager to connect one and report back through
 * SessionConnectListener. The Activity is required and is used here to post the local case to the
 * UI thread.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.app.Activity;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.torsano.libtermius.wrappers.LocalFileSystemSessionTransport;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.sftp.aws.S3Endpoint;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.utils.DeviceInfo;

import java.net.URI;

import app.sftp.s3.S3SftpSession;
import logging.core.Logger;
import terminal.session.TerminalSession;

public class SftpConnector{

    Activity activity;
    /**
     * Computed once at class load; its host names the built-in local connection.
     */
    public static final URI hostUri = DeviceInfo.getLocalUri();
    /**
     * Shared connection that stands for this device, with /system/bin/sh as its shell.
     */
    public static final Connection LOCAL_CONNECTION = new Host(hostUri.getHost(), "Local", new LocalProperties("/system/bin/sh"));
    /**
     * Set by connectSftp and passed to the SftpManager when a connected session already exists; it
     * stays null if the lookup throws.
     */
    TerminalSession terminalSession;


    public SftpConnector(Activity activity) {
        Logger.debug("create new SFTP manager");
        this.activity = activity;
        // Checked after the assignment, so a null activity fails at construction instead of later
        // inside connect.
        if(activity==null)
            throw new NullPointerException();
    }

    /**
     * An empty access key or secret fails at once with a generic message, before any client is
     * built. Otherwise the client is made for the given region, adjusted by S3Endpoint.apply, and
     * the S3 manager is reported synchronously on the caller's thread.
     */
    public void connectS3(BasicAWSCredentials credetntials, Bucket bucket, String region, final SftpConnectionListener listener){
        if(TextUtils.isEmpty(credetntials.getAWSAccessKeyId()) || TextUtils.isEmpty(credetntials.getAWSSecretKey())) {
            listener.onConnectionError("Sorry, connection failed");
            return;
        }
        AmazonS3Client client = S3Endpoint.apply(new AmazonS3Client(credetntials,
                com.amazonaws.services.s3.model.Region.fromValue(region).toAWSRegion()));
        FileSystemSession session = createS3Session(client,bucket);
        AbstractFileManager transferManager = new S3SftpManager(session, bucket.getName());
        listener.onConnected(transferManager);
    }

    /**
     * A null connection or listener throws IllegalArgumentException. Ssh, both_ssh_telnet and
     * telnet go through connectSftp; local builds its session on the UI thread, so onConnected
     * arrives later on that thread. A type not listed here matches no case, and the listener gets
     * no callback.
     */
    public void connect(final Connection connection, final long torsanoSessionId, final SftpConnectionListener listener) {
        if (connection == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("SftpConnectionListener cannot be null");
        }
        switch (connection.getType()) {
            case ssh:
            case both_ssh_telnet:
            case telnet:
                connectSftp(listener,connection, torsanoSessionId);
                break;
            case local:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileSystemSession session = createLocalSession();
                        SftpManager transferManager = new SftpManager(session, connection.getId(),connection);
                        listener.onConnected(transferManager);
                    }
                });
                break;
        }
    }



    private FileSystemSession createLocalSession() {
        LocalFileSystemSessionTransport transport = new LocalFileSystemSessionTransport();
        FileSystemSession session = new FileSystemSession(transport);
        return session;
    }

    private FileSystemSession createS3Session(AmazonS3Client client, Bucket bukcet) {
        S3SftpSession transport = new S3SftpSession(client, bukcet);
        FileSystemSession session = new FileSystemSession(transport);
        return session;
    }

    private void connectSftp(final SftpConnectionListener listener, final Connection connection, long terminalSessionId) {
        // The session manager takes int ids, so the long ids are narrowed here.
        final FileSystemSession session = SessionManager.getInstance().getLibTorsanoSftpSession((int)connection.getId());
        try {
            // Cleared first so that a failed lookup leaves null rather than the session from an
            // earlier call.
            terminalSession = null;
            terminalSession = SessionManager.getInstance().getTerminalSession((int) terminalSessionId);
        }catch (Exception e){e.printStackTrace();}
        // A connected session is reused at once; otherwise the connect is delegated and the
        // listener is handed to SessionConnectListener.
        if (session != null && session.isConnected()) {
            SftpManager transferManager = new SftpManager(session, connection.getId(),connection, terminalSession);
            listener.onConnected(transferManager);
        } else {
            SessionConnectListener sessionConnListener = new SessionConnectListener(this, connection, listener);
            SessionManager.getInstance().connectSftpSession(connection, (int) connection.getId(), sessionConnListener);
        }


    }

}
