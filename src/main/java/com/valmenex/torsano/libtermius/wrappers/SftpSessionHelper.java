package com.valmenex.torsano.libtermius.wrappers;

import android.util.SparseArray;

import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

/**
 * Keeps the open SFTP sessions by session id.
 */
public class SftpSessionHelper extends SessionHelper<FileSystemSession> {
    final SparseArray<FileSystemSession> mSftpSessions = new SparseArray<>();

    public FileSystemSession getSession(int sessionId) {
        return mSftpSessions.get(sessionId);
    }

    public void putSession(int sessionId, FileSystemSession session) {
        mSftpSessions.put(sessionId, session);
        notifyConnectionsChanged();
    }

    public List<Integer> getSessionIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mSftpSessions.size(); i++) {
            ids.add(mSftpSessions.keyAt(i));
        }
        return ids;
    }

    /**
     * Disconnects the session; with removeSession it is also forgotten.
     */
    public void disconnectSession(int sessionId, boolean removeSession) {
        FileSystemSession session = mSftpSessions.get(sessionId);
        if (session != null) {
            try {
                session.disconnect();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (removeSession) {
            mSftpSessions.remove(sessionId);
        }
        notifyConnectionsChanged();
    }

    public void disconnectAllSessions() {
        for (Integer id : getSessionIds()) {
            disconnectSession(id, true);
        }
    }
}
