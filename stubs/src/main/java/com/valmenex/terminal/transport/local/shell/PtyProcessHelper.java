// Stand-in for the native pseudo-terminal helper of local shells (PtyProcessHelper, a JNI
// library): starts a process on a new pseudo-terminal with pty4j and hands out a copy (dup) of the
// terminal's master side as a FileDescriptor, which the app reads and writes with file streams.
package com.valmenex.terminal.transport.local.shell;

import com.pty4j.WinSize;
import com.pty4j.unix.Pty;
import com.pty4j.unix.UnixPtyProcess;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PtyProcessHelper {
    private static final Map<Integer, UnixPtyProcess> BY_PID = new ConcurrentHashMap<>();
    private static final Map<FileDescriptor, UnixPtyProcess> BY_DESCRIPTOR = new ConcurrentHashMap<>();

    /** The C library's dup, called through JNA as pty4j calls the C library. */
    private interface LibC extends Library {
        LibC INSTANCE = Native.load(Platform.C_LIBRARY_NAME, LibC.class);

        int dup(int fd);
    }

    private PtyProcessHelper() {
    }

    /**
     * Starts command with the non-empty arguments and the environment's NAME=VALUE entries added
     * to this process's; writes the process id to processId[0]. Null when it can't start.
     */
    public static FileDescriptor createSubprocess(String command, String[] arguments, String[] environment,
                                                  int[] processId) {
        List<String> commandLine = new ArrayList<>();
        commandLine.add(command);
        for (String argument : arguments) {
            if (argument != null && !argument.isEmpty()) {
                commandLine.add(argument);
            }
        }
        Map<String, String> env = new HashMap<>(System.getenv());
        for (String entry : environment) {
            int eq = entry == null ? -1 : entry.indexOf('=');
            if (eq > 0) {
                env.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        List<String> envp = new ArrayList<>();
        env.forEach((name, value) -> envp.add(name + "=" + value));
        try {
            // 80x24 before the program starts: one that reads its size at once (mosh-client) must
            // not find 0x0 ahead of the caller's setPtyWindowSize
            Pty pty = new Pty();
            pty.setWindowSize(new WinSize(80, 24), null);
            UnixPtyProcess process = new UnixPtyProcess(commandLine.toArray(new String[0]),
                    envp.toArray(new String[0]), null, pty, null, false);
            int pid = (int) process.pid();
            BY_PID.put(pid, process);
            processId[0] = pid;
            // the app's streams close the descriptor handed out and pty4j closes its own master
            // (at the latest when the Pty is collected): one number each, so neither closes a
            // number the other has freed and something else (a database) has been given since
            FileDescriptor fd = descriptor(LibC.INSTANCE.dup(process.getPty().getMasterFD()));
            BY_DESCRIPTOR.put(fd, process);
            return fd;
        } catch (Exception e) {
            processId[0] = 0;
            return null;
        }
    }

    public static void setPtyWindowSize(FileDescriptor fd, int rows, int columns, int width, int height) {
        UnixPtyProcess process = BY_DESCRIPTOR.get(fd);
        if (process != null) {
            process.setWinSize(new WinSize(columns, rows, width, height));
        }
    }

    /** Waits for the process to end; its exit code. */
    public static int waitFor(int processId) {
        UnixPtyProcess process = BY_PID.get(processId);
        if (process == null) {
            return -1;
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            return -1;
        } finally {
            BY_PID.remove(processId);
        }
    }

    /** Sends SIGHUP to the process's group. */
    public static void hangupProcessGroup(int processId) {
        UnixPtyProcess process = BY_PID.get(processId);
        if (process != null) {
            process.hangup();
        }
    }

    public static void close(FileDescriptor fd) {
        UnixPtyProcess process = BY_DESCRIPTOR.remove(fd);
        if (process != null) {
            try {
                process.getPty().close();
            } catch (Exception ignored) {
                // closed already
            }
        }
    }

    // java.io.FileDescriptor keeps its number in a private field that only the JDK itself may
    // set; sun.misc.Unsafe sets it without opening java.base.
    private static FileDescriptor descriptor(int number) throws Exception {
        FileDescriptor fd = new FileDescriptor();
        Object unsafe = unsafe();
        long offset = (Long) unsafe.getClass().getMethod("objectFieldOffset", Field.class)
                .invoke(unsafe, FileDescriptor.class.getDeclaredField("fd"));
        unsafe.getClass().getMethod("putInt", Object.class, long.class, int.class).invoke(unsafe, fd, offset, number);
        return fd;
    }

    private static Object unsafe() throws Exception {
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return field.get(null);
    }
}
