/*
 * Builds the single ongoing notification of the session service from a map of open sessions and
 * decides whether the service stays in the foreground. Sessions are added and removed by id, and
 * each change calls update, which rebuilds the notification from the whole map. Nothing is shown
 * until openNotification sets the foreground flag. closeNotification clears the flag but keeps the
 * map, so a later openNotification redraws every session still recorded. All methods synchronize
 * on the helper, so the map and the flag change together across threads.
 */
package com.server.auditor.ssh.client.sessions.storage.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

/**
 * The ongoing notification of the session service: it counts the open sessions and keeps the
 * service in the foreground while any is open.
 */
public class SessionNotificationHelper {
    /**
     * Passed to every startForeground call, so each update replaces the same notification instead
     * of adding another.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "sessions";

    private final Service mService;
    /**
     * Maps session id to its label, the alias or else the host. SparseArray keeps keys sorted, so
     * labels are listed in ascending id order.
     */
    private final SparseArray<String> mSessions = new SparseArray<>();
    /**
     * Gates drawing only; an empty map still drops the foreground whether or not this is set.
     */
    private boolean mForeground;

    public SessionNotificationHelper(Service service) {
        mService = service;
    }

    public synchronized void showSessionNotification(Connection connection, int sessionId,
                                                     OsIconProvider.OsModelType osModelType) {
        // Putting an id that is already present replaces its label rather than adding a second
        // line.
        mSessions.put(sessionId, connection.getAlias() != null ? connection.getAlias() : connection.getHost());
        update();
    }

    public synchronized void removeSessionNotification(Connection connection, int sessionId) {
        // Removing an unknown id changes nothing, but update still runs.
        mSessions.remove(sessionId);
        update();
    }

    public synchronized void openNotification() {
        mForeground = true;
        update();
    }

    public synchronized void closeNotification() {
        mForeground = false;
        // Passing true also removes the notification; the sessions stay recorded.
        mService.stopForeground(true);
    }

    /**
     * Shows the count of open sessions; with none left the service leaves the foreground.
     */
    public synchronized void update() {
        // Checked before the flag, so losing the last session always takes the service out of the
        // foreground.
        if (mSessions.size() == 0) {
            mService.stopForeground(true);
            return;
        }
        if (!mForeground) {
            return;
        }
        NotificationManager manager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and notifications there need one; low importance
        // keeps it silent. Creating the same channel again on later updates does nothing new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mService.getString(R.string.sessions_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(mService, SshNavigationDrawerActivity.class);
        // Tapping the notification opens SshNavigationDrawerActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(mService, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        StringBuilder titles = new StringBuilder();
        // The expanded form lists each open session on a line of its own.
        NotificationCompat.InboxStyle expanded = new NotificationCompat.InboxStyle();
        // For labels "web" and "db", titles becomes "web, db" for the collapsed text, and the
        // inbox style gets one line each.
        for (int i = 0; i < mSessions.size(); i++) {
            if (i > 0) {
                titles.append(", ");
            }
            titles.append(mSessions.valueAt(i));
            expanded.addLine(mSessions.valueAt(i));
        }
        // The expanded list is used only when the user turned this setting on; it defaults to off,
        // which leaves the style null.
        boolean expand = AppSettings.getInstance().getPreferences()
                .getBoolean(mService.getString(R.string.settings_key_expanded_notification), false);
        // The plural title receives the count twice: once to pick the quantity form and once as
        // the format argument.
        Notification notification = new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setStyle(expand ? expanded : null)
                .setSmallIcon(R.drawable.ic_session_notification)
                .setContentTitle(mService.getResources().getQuantityString(R.plurals.sessions_notification_title,
                        mSessions.size(), mSessions.size()))
                .setContentText(titles.toString())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        mService.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }
}
