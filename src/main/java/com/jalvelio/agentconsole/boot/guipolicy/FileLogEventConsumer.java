/*
 * Appends log lines to a file and rotates it by size. Every call to accept first counts the entry
 * and, every logRotateMonitorRate entries, moves an oversized file to a single ".0" sibling. The
 * writer is then reopened lazily on the next write. There is no synchronization, so calls must be
 * serialized.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

class FileLogEventConsumer implements Consumer<String> {

    private final Path logfile;
    private final Path rotatedLogfile;
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes.
     */
    private int maxLogFileSizeBytes = 16 * 1024 * 1024;
    /**
     * File size is checked once per this many entries; the value must be non-zero, because it is
     * used as a modulus.
     */
    private int logRotateMonitorRate = 64;
    private PrintStream cachedWriter;
    private boolean initialisedWriter;
    private int logEntryCount;
    private Thread shutdownThread;

    FileLogEventConsumer(Path logfile) {
        Preconditions.checkNotNull(logfile);
        this.logfile = logfile;
        rotatedLogfile = getRotatedLogFile(logfile);
    }

    /**
     * Inserts ".0" before the last extension, for example "policy.log" becomes "policy.0.log" and
     * "policy" becomes "policy.0"; a path without a parent resolves against ".".
     */
    private static Path getRotatedLogFile(Path logfile) {
        String rotatedFilename;
        String filename = logfile.getFileName().toString();
        int lastDot = filename.lastIndexOf('.');
        if (lastDot < 0) {
            rotatedFilename = filename + ".0";
        }
        else {
            rotatedFilename = filename.substring(0, lastDot) + ".0" + filename.substring(lastDot);
        }
        Path parent = logfile.getParent();
        if (null == parent) {
            parent = Paths.get(".");
        }
        return parent.resolve(rotatedFilename);
    }

    @Override
    public void accept(String s) {
        // Checking before writing means that, after a rotation, this entry already goes into a
        // fresh file.
        checkLogFileSize();
        getWriter().println(s);
    }

    int getMaxLogFileSize() {
        return maxLogFileSizeBytes;
    }

    void setMaxLogFileSize(int maxLogFileSizeBytes) {
        this.maxLogFileSizeBytes = maxLogFileSizeBytes;
    }

    int getLogRotateMonitorRate() {
        return logRotateMonitorRate;
    }

    void setLogRotateMonitorRate(int logRotateMonitorRate) {
        this.logRotateMonitorRate = logRotateMonitorRate;
    }

    /**
     * Clearing the flag makes the next accept reopen the file in append mode.
     */
    void close() {
        if (null != cachedWriter) {
            cachedWriter.close();
            cachedWriter = null;
        }
        initialisedWriter = false;
    }

    private void checkLogFileSize() {
        // Pre-increment makes the check run on entries 64, 128 and so on with the default rate.
        if (0 == ++logEntryCount % logRotateMonitorRate) {
            try {
                // Rotation needs the size to exceed the limit strictly; I/O errors are only
                // printed, and logging carries on.
                if (Files.exists(logfile) && Files.size(logfile) > maxLogFileSizeBytes) {
                    rotateLogFile();
                }
            } catch (IOException ex) {
                System.err.printf("Error rotating log file %s: %s (%s)%n", logfile, ex.getClass().getName(), ex.getMessage());
            }
        }
    }

    private void rotateLogFile() throws IOException {
        if (null != cachedWriter) {
            cachedWriter.close();
            cachedWriter = null;
        }
        initialisedWriter = false;
        // REPLACE_EXISTING overwrites any older rotated file, so at most one previous generation
        // is kept.
        Files.move(logfile, rotatedLogfile, StandardCopyOption.REPLACE_EXISTING);
    }

    private PrintStream getWriter() {
        if (!initialisedWriter) {
            // The flag is set before the attempt, so a failed open is not retried on every call,
            // and output stays on stderr until close or rotation resets it.
            initialisedWriter = true;
            try {
                cachedWriter = new PrintStream(Files.newOutputStream(logfile, StandardOpenOption.APPEND, StandardOpenOption.CREATE));
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                cachedWriter.println("# Startup @ " + df.format(new Date()));
                // The hook is registered only once and closes whichever writer is cached when the
                // JVM shuts down.
                installCleanupThread();
            } catch (IOException ex) {
                cachedWriter = System.err;
                cachedWriter.printf("Error creating log file %s: %s (%s)%n", logfile, ex.getClass().getName(), ex.getMessage());
                cachedWriter.println("Logging to stderr");
            }
        }
        return cachedWriter;
    }

    private void installCleanupThread() {
        if (null == shutdownThread) {
            shutdownThread = new Thread(() -> {
                if (null != cachedWriter) {
                    cachedWriter.close();
                }
            });
            Runtime.getRuntime().addShutdownHook(shutdownThread);
        }
    }

}
