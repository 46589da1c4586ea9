package com.jalvelio.util.file;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Copies the files of a directory into an existing directory, visiting the same files as
 * {@link FileUtils#eachFile} with the same filter and recursion. The callback is told of each copied
 * (source) file; its result is ignored.
 */
public class DirCopier {

    private final File from;
    private final File to;
    private final FileFilter filter;
    private final boolean recursive;
    private final FileIterationCallback callback;

    public DirCopier(File from, File to, FileFilter filter, boolean recursive, FileIterationCallback callback) {
        this.from = from;
        this.to = to;
        this.filter = filter;
        this.recursive = recursive;
        this.callback = callback;
    }

    public void copy() throws IOException {
        copy(from, to);
    }

    private void copy(File src, File dst) throws IOException {
        File[] entries = src.listFiles();
        if (entries == null) {
            throw new IOException("Cannot list " + src.getAbsolutePath());
        }
        Arrays.sort(entries);
        for (File f : entries) {
            File target = new File(dst, f.getName());
            if (f.isDirectory()) {
                // never copy the target into itself when it lies inside the source
                if (recursive && !f.equals(to)) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot create " + target.getAbsolutePath());
                    }
                    copy(f, target);
                }
            } else if (filter == null || filter.accept(f)) {
                Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                           StandardCopyOption.COPY_ATTRIBUTES);
                if (callback != null) {
                    callback.executeFile(f);
                }
            }
        }
    }
}
