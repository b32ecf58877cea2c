// Stand-in for the native SSH library's SFTP channel (libtermius sftp Sftp): each request runs in
// order on the channel's own thread, which also calls the callbacks; the work is done by Apache
// MINA sshd's SFTP client.
package com.valmenex.torsano.libtermius.sftp;

import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.common.SftpConstants;
import org.apache.sshd.sftp.common.SftpException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Sftp {
    /** Open flags of writeFile, as in the SFTP protocol. */
    public static final int FLAG_READ = 1;
    public static final int FLAG_WRITE = 2;
    public static final int FLAG_APPEND = 4;
    public static final int FLAG_CREATE = 8;
    public static final int FLAG_TRUNCATE = 16;
    public static final int FLAG_EXCLUSIVE = 32;

    private static final int CHUNK = 32 * 1024;

    private final SftpClient client;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sftp");
        t.setDaemon(true);
        return t;
    });

    public Sftp(SftpClient client) {
        this.client = client;
    }

    private interface Work {
        void run() throws Exception;
    }

    private void submit(Work work, IntCallback onError) {
        thread.execute(() -> {
            try {
                work.run();
            } catch (Exception e) {
                onError.onError(errorCode(e));
            }
        });
    }

    private interface IntCallback {
        void onError(int code);
    }

    static int errorCode(Exception e) {
        return e instanceof SftpException ? ((SftpException) e).getStatus() : SftpConstants.SSH_FX_FAILURE;
    }

    /** Paths of listDir and realPath may escape \ ? and * with a backslash. */
    private static String unescape(String path) {
        return path.replaceAll("\\\\(.)", "$1");
    }

    /** The absolute form of a path; an empty path gives the login directory. */
    public void realPath(String path, IReadLinkCallback callback) {
        submit(() -> callback.onSuccess(client.canonicalPath(path.isEmpty() ? "." : unescape(path))),
                callback::onError);
    }

    public void listDir(String path, IListDirCallback callback) {
        submit(() -> {
            List<DirEntry> entries = new ArrayList<>();
            for (SftpClient.DirEntry e : client.readDir(unescape(path))) {
                entries.add(new DirEntry(e.getFilename(), e.getLongFilename(), attributes(e.getAttributes())));
            }
            callback.onSuccess(entries.toArray(new DirEntry[0]));
        }, callback::onError);
    }

    public void stat(String path, IStatCallback callback) {
        submit(() -> callback.onSuccess(attributes(client.stat(path))), callback::onError);
    }

    public void mkdir(String path, IGeneralCallback callback) {
        submit(() -> {
            client.mkdir(path);
            callback.onSuccess();
        }, callback::onError);
    }

    public void rmdir(String path, IGeneralCallback callback) {
        submit(() -> {
            client.rmdir(path);
            callback.onSuccess();
        }, callback::onError);
    }

    public void unlink(String path, IGeneralCallback callback) {
        submit(() -> {
            client.remove(path);
            callback.onSuccess();
        }, callback::onError);
    }

    public void rename(String oldPath, String newPath, IGeneralCallback callback) {
        submit(() -> {
            client.rename(oldPath, newPath);
            callback.onSuccess();
        }, callback::onError);
    }

    /** Sets the permission bits, e.g. 0644. */
    public void chmod(String path, int mode, IGeneralCallback callback) {
        submit(() -> {
            client.setStat(path, new SftpClient.Attributes().perms(mode));
            callback.onSuccess();
        }, callback::onError);
    }

    public IFileStreamController readFile(String path, IReadFileCallback callback) {
        return new IFileStreamController() {
            private volatile boolean closed;

            @Override
            public void start() {
                submit(() -> {
                    try (InputStream in = client.read(path)) {
                        byte[] buffer = new byte[CHUNK];
                        int n;
                        while (!closed && (n = in.read(buffer)) > 0) {
                            byte[] chunk = new byte[n];
                            System.arraycopy(buffer, 0, chunk, 0, n);
                            callback.onData(chunk);
                        }
                    }
                    if (!closed) {
                        callback.onEnd();
                    }
                }, callback::onError);
            }

            @Override
            public void write(byte[] data) {
                throw new UnsupportedOperationException("A reader takes no data");
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    /** flags: FLAG constants; the file is opened on the first write or at close. */
    public IFileStreamController writeFile(String path, int flags, IWriteFileCallback callback) {
        return new IFileStreamController() {
            private OutputStream out;
            private boolean failed;

            private OutputStream open() throws Exception {
                if (out == null) {
                    EnumSet<SftpClient.OpenMode> modes = EnumSet.noneOf(SftpClient.OpenMode.class);
                    SftpClient.OpenMode[] all = {SftpClient.OpenMode.Read, SftpClient.OpenMode.Write,
                            SftpClient.OpenMode.Append, SftpClient.OpenMode.Create,
                            SftpClient.OpenMode.Truncate, SftpClient.OpenMode.Exclusive};
                    for (int i = 0; i < all.length; i++) {
                        if ((flags & (1 << i)) != 0) {
                            modes.add(all[i]);
                        }
                    }
                    out = client.write(path, modes);
                }
                return out;
            }

            private void fail(int code) {
                failed = true;
                callback.onError(code);
            }

            @Override
            public void start() {
                submit(this::open, this::fail);
            }

            @Override
            public void write(byte[] data) {
                submit(() -> {
                    if (!failed) {
                        open().write(data);
                        callback.onWritten(data.length);
                    }
                }, this::fail);
            }

            @Override
            public void close() {
                submit(() -> {
                    if (!failed) {
                        open().close();
                        callback.onClosed();
                    }
                }, this::fail);
            }
        };
    }

    public void close() {
        thread.execute(() -> {
            try {
                client.close();
            } catch (Exception ignored) {
                // closing a channel that is gone already
            }
        });
        thread.shutdown();
    }

    private static FileAttributes attributes(SftpClient.Attributes a) {
        int perms = a.getPermissions();
        int type;
        switch (perms & 0170000) {
            case 0100000: type = FileAttributes.TYPE_FILE; break;
            case 0040000: type = FileAttributes.TYPE_DIRECTORY; break;
            case 0020000: type = FileAttributes.TYPE_CHAR_DEVICE; break;
            case 0060000: type = FileAttributes.TYPE_BLOCK_DEVICE; break;
            case 0010000: type = FileAttributes.TYPE_FIFO; break;
            case 0120000: type = FileAttributes.TYPE_SYMLINK; break;
            case 0140000: type = FileAttributes.TYPE_SOCKET; break;
            default: type = FileAttributes.TYPE_UNKNOWN;
        }
        return new FileAttributes(type, a.getSize(), perms & 07777,
                a.getModifyTime() == null ? 0 : a.getModifyTime().toMillis() / 1000);
    }
}
