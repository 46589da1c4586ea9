package com.jalvelio.util.file;

import java.io.File;

/**
 * Called for each file visited by {@link FileUtils} and for each file copied by {@link DirCopier}.
 */
@FunctionalInterface
public interface FileIterationCallback {

    /**
     * @return true to go on; false for a directory means "do not descend into it" (see {@link FileUtils})
     */
    boolean executeFile(File f);
}
