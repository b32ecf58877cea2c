// Stand-in for the native SSH library's SFTP directory entry (libtermius sftp DirEntry).
package com.valmenex.torsano.libtermius.sftp;

public class DirEntry {
    private final String name;
    private final String longName;
    private final FileAttributes attributes;

    public DirEntry(String name, String longName, FileAttributes attributes) {
        this.name = name;
        this.longName = longName;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    /** The server's ls -l style line. */
    public String getLongName() {
        return longName;
    }

    public FileAttributes getFileAttributes() {
        return attributes;
    }
}
