package com.jalvelio.util.file;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * File tree walks. The filter (nullable = all files) applies to files only; with {@code recursive} every
 * subdirectory is entered, as {@link DirCopier} does.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Passes each file (not directory) under {@code dir} to the callback.
     *
     * @return true if {@code dir} could be listed and every callback returned true
     */
    public static boolean eachFile(File dir, FileIterationCallback cb, boolean recursive, FileFilter filter) {
        return walk(dir, cb, recursive, filter, false);
    }

    /**
     * Like {@link #eachFile}, but when recursive also passes each subdirectory to the callback, before its
     * contents; a false result for a directory skips its contents. {@code dir} itself is not passed.
     * A directory that is gone after its callback (e.g. deleted when empty) is not entered.
     *
     * @return true if {@code dir} could be listed and every callback returned true
     */
    public static boolean eachFilePreOrder(File dir, FileIterationCallback cb, boolean recursive, FileFilter filter) {
        return walk(dir, cb, recursive, filter, true);
    }

    /**
     * Deletes {@code dir} and the directories under it that hold no file, deepest first (a pre-order walk
     * cannot: a directory is still full when it is visited). Symbolic links are not followed.
     *
     * @return true if {@code dir} is gone
     */
    public static boolean deleteEmptyDirs(File dir) {
        File[] entries = dir.listFiles();
        if (entries != null) {
            for (File f : entries) {
                if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                    deleteEmptyDirs(f);
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    private static boolean walk(File dir, FileIterationCallback cb, boolean recursive, FileFilter filter,
                                boolean withDirs) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return false;
        }
        Arrays.sort(entries);
        boolean all = true;
        for (File f : entries) {
            if (f.isDirectory()) {
                if (!recursive) {
                    continue;
                }
                if (withDirs && !cb.executeFile(f)) {
                    all = false;
                } else if (f.isDirectory()) {
                    all &= walk(f, cb, true, filter, withDirs);
                }
            } else if (filter == null || filter.accept(f)) {
                all &= cb.executeFile(f);
            }
        }
        return all;
    }
}
