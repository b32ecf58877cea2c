/*
 * Prepares file listings for display and transfer. sortFiles reorders a list in place: directories
 * first, then symlinks, then regular files, with an optional hiding of dot-entries and a leading
 * ".." entry. The other methods walk the local filesystem with java.io.File. listRecursive
 * flattens a directory tree into relative names, toFileModel builds an ls-style FileModel for a
 * local file, and totalSize adds up the byte counts, descending into directories.
 */
package app.torsano.sftp;

import android.annotation.SuppressLint;
import android.os.Build;

import app.torsano.model.SortMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FileUtils {

    /**
     * Rewrites fileLs in place. path decides whether a ".." row is put at the top, and p selects
     * both the sort key and whether hidden entries are kept.
     */
    public static void sortFiles(List<FileModel> fileLs, String path, SortMode p) {
        List<FileModel> dirs = new ArrayList<>();
        List<FileModel> links = new ArrayList<>();
        List<FileModel> files = new ArrayList<>();
        List<FileModel> hiddenFiles = new ArrayList<>();

        FileModel dotdirModel = null;
        FileModel dotModel = null;

        // Each entry goes into exactly one of dirs, links or files. Dot-named entries are also
        // recorded in hiddenFiles, so they can be removed later regardless of their type.
        for (FileModel m : fileLs) {
            if (m.getFileName().startsWith(".")) {
                hiddenFiles.add(m);
            }
            if (m.getFileName().equals(".")) {
                dotModel = m;
            }
            if (m.getFileName().equals("..")) {
                dotdirModel = m;
            }
            if (m.isDirectory()) {
                dirs.add(m);
            } else if (m.isSymlink()) {
                links.add(m);
            } else {
                files.add(m);
            }
        }

        // The caller's own list is cleared and refilled, so any references to it see the new
        // order.
        fileLs.clear();

        switch (p) {
            case Abc_show: case Abc_hide:
                Collections.sort(dirs); // Sort directories
                Collections.sort(links); // Sort links
                Collections.sort(files); // Sort files
                fileLs.addAll(dirs); // Add dirs
                fileLs.addAll(links);
                fileLs.addAll(files); // Then files
                break;
            // Only regular files are ordered by size. Directories and links stay in name order
            // even in size mode.
            case Size_show: case Size_hide:
                Collections.sort(files, new FileSizeComparator());
                Collections.sort(dirs);
                Collections.sort(links);
                fileLs.addAll(dirs);
                fileLs.addAll(links);
                fileLs.addAll(files);
                break;
        }

        // Removing these first means a real ".." is never duplicated when it is added back below.
        // Removing a null (when the entry is absent) changes nothing.
        fileLs.remove(dotModel);
        fileLs.remove(dotdirModel);

        // Hidden modes drop every dot-prefixed entry, "..", included. The step below still puts
        // ".." back.
        switch (p) {
            case Abc_hide: case Size_hide:
                fileLs.removeAll(hiddenFiles);
                break;
        }

        // For any path other than null or "/", a ".." row goes to index 0. The listing's own ".."
        // is reused if it had one; otherwise a new directory entry of size 0 is made.
        if ((path != null) && !path.equals("/")) {
            fileLs.add(0, dotdirModel == null ? new FileModel("..", "",
                    0, true, 0) : dotdirModel);
        }
    }

    /**
     * Returns a pre-order flattening: each directory appears before its contents. Child names are
     * made relative to path by prefixing the parent's name. For example, with path "/sd" and an
     * entry "docs", a child "a.txt" becomes "docs/a.txt", and the recursion resolves
     * "/sd/docs/sub" for a subdirectory.
     */
    public static List<FileModel> listRecursive(String path, List<FileModel> fileLs) {
        List<FileModel> result = new ArrayList<>();
        for (FileModel model : fileLs) {
            if (!model.isDirectory()) {
                result.add(model);
                continue;
            }
            result.add(model);

            List<FileModel> fileList = new ArrayList<>();
            List<FileModel> subFiles = new ArrayList<>();

            File f = new File(String.format("%s/%s", path, model.getFileName()));

            // listFiles returns null when the path is not a listable directory. The directory
            // itself is kept, but its contents are skipped.
            if (f.listFiles() == null) {
                // cannot be listed
                continue;
            }

            File[] subF = f.listFiles();
            for(File sf : subF) {
                fileList.add(FileUtils.toFileModel(sf));
            }


            for (FileModel fileModel : fileList) {
                // Self and parent entries are skipped so they never recurse back up the tree.
                if (".".equals(fileModel.getFileName()) || "..".equals(fileModel.getFileName())) {
                    continue;
                }
                fileModel.setFileName(String.format("%s/%s", model.getFileName(), fileModel.getFileName()));
                subFiles.add(fileModel);
            }

            result.addAll(listRecursive(path, subFiles));
        }

        return result;
    }

    /**
     * Fakes an ls -l line so that FileModel.getPart can parse it. Only the owner's permission bits
     * are filled, and mode adds 0400, 0200 and 0100 for read, write and execute. For example, a
     * readable, writable, non-executable file gives "-rw-" and mode 0600. The link count slot
     * holds the child count for a directory, or 1 for a file. Owner and group are "-", and the
     * date is formatted in UTC.
     */
    @SuppressLint("NewApi")
    public static FileModel toFileModel(File f) {
        StringBuilder perms = new StringBuilder();
        int mode = 0;

        if (f.isDirectory()) {
            perms.append('d');
        } else {
            perms.append('-');
        }


        if (f.canRead()) {
            perms.append('r');
            mode += 0400;
        } else {
            perms.append('-');
        }

        if (f.canWrite()) {
            perms.append('w');
            mode += 0200;
        } else {
            perms.append('-');
        }

        // File.canExecute exists only from API level 9. On older levels the execute bit is always
        // shown as "-".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (f.canExecute()) {
                perms.append('x');
                mode += 0100;
            } else {
                perms.append('-');
            }
        } else {
            perms.append('-');
        }

        // A directory whose listing fails reports 0 children.
        if (f.isDirectory()) {
            perms.append(" ").append(f.listFiles() != null
                            ? f.listFiles().length
                            : 0
            ).append(" ");
        } else {
            perms.append(" ").append(1).append(" ");
        }

        perms.append(" ").append("-").append(" ").append(" ").append("-")
                .append(" ").append("  ").append(f.length()).append("  ");

        Date last = new Date(f.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        perms.append(sdf.format(last));

        return new FileModel(f.getName(), perms.toString(), f.length(), f.isDirectory(), mode);
    }

    /**
     * Directory entries are measured by walking the local filesystem under path. Other entries use
     * the size stored in their FileModel.
     */
    public static long totalSize(String path, List<FileModel> files) {
        long total = 0;
        for(FileModel file : files) {
            total += file.isDirectory()
                    ? directorySize(String.format("%s/%s", path, file.getFileName()))
                    : file.getSize();
        }
        return total;
    }

    /**
     * Adds file lengths recursively. A path that cannot be listed counts as 0 bytes.
     */
    private static long directorySize(String path) {
        File[] p = new File(path).listFiles();
        long total = 0;
        if (p == null) return total;
        for (File f : p) {
            total += f.isDirectory() ? directorySize(f.getAbsolutePath()) : f.length();
        }
        return total;
    }

}
