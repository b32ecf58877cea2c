/*
 * Unpacks a zipped bash binary, bundled as a raw resource, into the app's files/bin directory and
 * marks it executable. install compares a stored version number with the built-in one and also
 * checks that the binary file exists. installBinary copies the resource to a zip file, extracts
 * it, moves the binary up out of its version subdirectory, deletes the leftovers and runs chmod.
 * The version is saved only when installBinary returns true. Errors are logged to Crashlytics
 * rather than thrown.
 */
package com.server.auditor.ssh.client.utils.binary;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TorsanoApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BinaryInstaller {

    /**
     * Set by install and read by isOutdated and saveVersion, so it is null until install has run.
     */
    private static AppPreferences preferences;

    public static void install(Context context) {
        preferences = AppSettings.getInstance().getPreferences();

        // Installs when the stored version is below 1 (a missing key reads as 0) or when
        // bin/bash_bin is absent, so deleting the file brings about a fresh install.
        if (isOutdated("com.server.auditor.ssh.client.BASH_BIN_VERSION_KEY", 1) || !binaryExists(context, "bash_bin")) {
            // The archive is written as bin/bash.zip and is expected to extract under bin/bash.
            // The final file is bin/bash_bin.
            if (installBinary(context, "bash.zip", "/bash", "bash_bin", R.raw.bash)) {
                saveVersion("com.server.auditor.ssh.client.BASH_BIN_VERSION_KEY", 1);
            }
        }
    }

    private static boolean installBinary(Context context, String zipFileName, String binDir, String binFileName, int resourceId) {
        // All work happens in files/bin, the same directory that getBinDirectory and getBinPath
        // resolve.
        File targetDir = new File(context.getFilesDir(), "bin");
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                Crashlytics.logException(new FileNotFoundException("Can't create dir for binaries"));
                return false;
            }
        }

        InputStream is = context.getResources().openRawResource(resourceId);
        try {
            // Copies the raw resource to disk because unzip reads the archive from a file path.
            FileOutputStream fos = new FileOutputStream(targetDir + "/" + zipFileName);
            copyStream(is, fos);
            is.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }

        // Unzip the bundled archive
        if (!unzip(targetDir.getAbsolutePath(), zipFileName)) {
            return false;
        }
        // Remove zip
        deleteRecursively(targetDir + "/" + zipFileName);
        // Find binary and move it to /bin
        String versionDir = BinaryVersionProvider.getInstance().getVersionDir();
        // The source path is bin/bash plus versionDir plus bash_bin, joined by plain
        // concatenation, so versionDir has to start and end with a separator. moveFile reports no
        // failure here; the chmod step that follows works on the expected destination path.
        moveFile(targetDir.getAbsolutePath() + binDir + versionDir, binFileName, targetDir.getAbsolutePath() + "/");
        // Remove unneeded directories
        deleteRecursively(targetDir.getAbsolutePath() + binDir);
        // Make executable
        if (!makeExecutable(new File(targetDir + "/" + binFileName).getAbsolutePath())) {
            return false;
        }
        return true;
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * non-empty directory. Only the result for the top-level path is returned.
     */
    private static boolean deleteRecursively(String filename) {
        File file = new File(filename);

        if (file.isDirectory()) {

            final String[] files = file.list();
            for (int itemIndex = 0; itemIndex < files.length; itemIndex++) {
                deleteRecursively(new File(file, files[itemIndex]).getAbsolutePath());
            }
        }
        return file.delete();
    }

    private static boolean binaryExists(Context context, String filename) {
        String path = getBinPath(context, filename);
        return new File(path).exists();
    }

    private static void saveVersion(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String getBinDirectory(Context context) {
        return new File(context.getFilesDir(), "bin").getAbsolutePath();
    }

    public static String getBinPath(Context context, String filename) {
        return String.format("%s/%s", getBinDirectory(context), filename);
    }

    /**
     * Extracts every entry of targetDir/zipFileName into targetDir. Directories are created only
     * for directory entries, so a file entry whose parent has not been created yet fails, and the
     * method returns false.
     */
    private static boolean unzip(String targetDir, String zipFileName) {
        try {
            InputStream is = new FileInputStream(targetDir + "/" + zipFileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(targetDir + "/" + filename);
                    fmd.mkdirs();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(targetDir + "/" + filename);

                // Each read returns at most 1024 bytes and returns -1 at the end of the current
                // entry, not the end of the archive.
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies in 1024-byte chunks until the end of the stream. The caller closes both streams.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Moves by copying and then deleting the source. inputPath and outputPath are joined directly
     * with inputFile, so both must end with a separator. On any exception after the output stream
     * opened, the partial copy is deleted and the error is logged, not thrown.
     */
    private static void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in;
        OutputStream out = null;
        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete the original file
            new File(inputPath + inputFile).delete();
        } catch (Exception e) {
            if (out != null) {
                new File(outputPath + inputFile).delete();
            }
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Looks for chmod first in /system/bin and then in /system/xbin, and returns false if neither
     * exists. Mode 755 gives the owner read, write and execute and everyone else read and execute.
     */
    private static boolean makeExecutable(String binPath) {
        try {
            File exec = new File("/system/bin/chmod");
            if (!exec.exists()) {
                exec = new File("/system/xbin/chmod");
                if (!exec.exists()) {
                    return false;
                }
            }

            java.lang.Process process = Runtime.getRuntime().exec(exec.getPath() + " 755 " + binPath);
            // Blocks the calling thread until chmod exits. An exit code above zero, or any
            // exception, gives false.
            int retCode = process.waitFor();
            if (retCode > 0) {
                return false;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }

        return true;
    }

    /**
     * A key that was never saved reads as 0, so any version of 1 or more counts as outdated on a
     * first run.
     */
    private static boolean isOutdated(String key, int currentValue) {
        int savedValue = preferences.getInt(key, 0);
        return savedValue < currentValue;
    }

    /**
     * Only builds the files/terminfo path from the application context; nothing here creates the
     * directory.
     */
    public static String getTerminfoPath() {
        return new File(TorsanoApplication.getAppContext().getFilesDir(), "terminfo").getAbsolutePath();
    }
}
