// Stand-in for the native SSH library's SFTP file attributes (libtermius sftp FileAttributes).
package com.valmenex.torsano.libtermius.sftp;

public class FileAttributes {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_CHAR_DEVICE = 2;
    public static final int TYPE_BLOCK_DEVICE = 3;
    public static final int TYPE_FIFO = 4;
    public static final int TYPE_SYMLINK = 5;
    public static final int TYPE_SOCKET = 6;
    public static final int TYPE_UNKNOWN = 7;

    private final int type;
    private final long size;
    private final int mode;
    private final long modifiedTime;

    public FileAttributes(int type, long size, int mode, long modifiedTime) {
        this.type = type;
        this.size = size;
        this.mode = mode;
        this.modifiedTime = modifiedTime;
    }

    /** One of the TYPE constants. */
    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    /** The permission bits, e.g. 0755. */
    public int getMode() {
        return mode;
    }

    /** Seconds since 1970. */
    public long getModifiedTime() {
        return modifiedTime;
    }
}
