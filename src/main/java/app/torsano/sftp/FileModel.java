/*
 * Holds one remote or local directory entry: its name, size, mode, directory and symlink flags,
 * and an ls-style long listing line. The long line is split into tokens lazily, on the first
 * getPart call. The tokens are then cached, along with the joined owner and date strings built
 * from them. Instances sort by file name through compareTo, which is what Collections.sort uses in
 * FileUtils.
 */
package app.torsano.sftp;

import android.text.TextUtils;

import com.valmenex.torsano.libtermius.sftp.DirEntry;
import com.valmenex.torsano.libtermius.sftp.FileAttributes;

import java.util.List;

public class FileModel implements Comparable<Object> {

    private boolean directory;

    private long size;

    private String fileName;

    private String longName;

    private int mode;

    /**
     * Null until getPart runs. The array is sized to the raw split, so any slots after the
     * non-empty tokens stay null.
     */
    private String[] tokens;

    private boolean symlink;

    public FileModel(String fileName, String longName, FileAttributes attributes) {
        // type 1 marks a directory, type 5 a symlink
        this(fileName, longName, attributes.getSize(), attributes.getType()
                == 1,
                attributes.getMode(), attributes.getType()
                == 5);
    }

    /**
     * Builds a non-symlink entry. FileUtils uses this for local files and for the synthetic ".."
     * entry.
     */
    public FileModel(String fileName, String estr, long size, boolean directory, int mode) {
        this(fileName, estr, size, directory, mode, false);
    }

    public FileModel(String fileName, String longName, long size, boolean isDirectory, int mode, boolean link) {
        this.fileName = fileName;
        this.longName = longName;
        this.size = size;
        this.directory = isDirectory;
        this.mode = mode;
        this.symlink = link;
    }

    public static FileModel fromDirEntry(DirEntry entry) {
        return new FileModel(entry.getName(), entry.getLongName(), entry.getFileAttributes());
    }

    /**
     * Cache for tokens 1 to 3 joined by spaces. It is only valid once tokens has been filled.
     */
    private String ownerInfo;

    /**
     * Reached only through getPart, after tokens has been built.
     */
    private String getOwnerInfo() {
        if(ownerInfo == null) {
            ownerInfo = tokens[1] + " " + tokens[2] + " " + tokens[3];
        }
        return ownerInfo;
    }

    private String dateInfo;

    private String getDateInfo() {
        if(dateInfo == null) {
            dateInfo = tokens[5] + " " + tokens[6] + " " + tokens[7];
        }
        return dateInfo;
    }

    /**
     * Splits longName on single spaces and packs the non-empty pieces to the front. Part 0 is
     * token 0, part 1 is tokens 1 to 3, part 2 is token 4, and part 3 is tokens 5 to 7. For
     * example, FileUtils' line "-rw-  1   -   -    512  Mon dd yyyy" gives "-rw-", "1 - -", "512"
     * and "Mon dd yyyy". Any other p, and any exception (such as a null longName or too few
     * slots), yields an empty string.
     */
    public String getPart(int p) {
        try {
            if(tokens == null) {
                String[] rawTokens = longName.split("\\ ");
                int counter = 0;
                tokens = new String[rawTokens.length];
                for (String raw : rawTokens) {
                    if(!TextUtils.isEmpty(raw)) {
                        tokens[counter] = raw;
                        ++counter;
                    }
                }
            }

            switch (p) {
                case 0:
                    return tokens[0];
                case 1:
                    return getOwnerInfo();
                case 2:
                    return tokens[4];
                case 3:
                    return getDateInfo();
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int compareTo(Object another) {
        if (!(another instanceof FileModel)) {
            throw new ClassCastException("a decendent of FileModel must be given.");
        }

        return this.fileName.compareTo(((FileModel) another).getFileName());
    }

    public long getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    public int getMode() {
        return mode;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSymlink() {
        return symlink;
    }

    /**
     * Adds an entry to the given list for each DirEntry and returns that same list.
     */
    public static List<FileModel> appendEntries(List<DirEntry> entries, List<FileModel> files) {
        for(DirEntry entry : entries) {
            files.add(FileModel.fromDirEntry(entry));
        }
        return files;
    }

    /**
     * listRecursive uses this to prefix a child's name with its parent directory's relative path.
     */
    public void setFileName(String s) {
        fileName = s;
    }
}
