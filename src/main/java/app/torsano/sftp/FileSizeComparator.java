/*
 * Orders files largest first by comparing their sizes.
 */
package app.torsano.sftp;

import java.util.Comparator;

final class FileSizeComparator implements Comparator<FileModel> {
    @Override public int compare(FileModel o1, FileModel o2) {
        // signum turns the long difference into -1, 0 or 1 before the int cast, and negating it
        // puts larger sizes first.
        return (int)-Math.signum(o1.getSize() - o2.getSize());
    }
}
