// Part of the stand-in for the backup agent service: the backup store, where a backup keeps the files it copied.
package com.jalvelio.stubs.agent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * {@code <state>/store/}: each backed-up file under its original absolute path, e.g. {@code /home/a/b.txt} as
 * {@code store/home/a/b.txt} ({@code C:\x} as {@code store/C/x}). It stands for the storage server, so it lies in
 * the state folder beside {@code server.json}, not in the data folder ({@code db.dir}), which a user may move.
 */
class BackupStore {

    private final File root;

    BackupStore(File stateDir) {
        root = new File(stateDir, "store");
    }

    File root() {
        return root;
    }

    /** Where the store keeps the file with this original path. */
    File fileFor(String originalPath) {
        return fileFor(root(), originalPath);
    }

    /** Where a file with this original path lies under root (the store, a copy of it, or a restore's target). */
    static File fileFor(File root, String originalPath) {
        return new File(root, originalPath.replace(":", "").replace('\\', '/').replaceFirst("^/+", ""));
    }

    /** The original paths of the stored files, sorted. */
    List<String> originalPaths() throws IOException {
        return originalPaths(root().toPath());
    }

    /** The original paths of the files stored under root (the store, or a copy of it), sorted. */
    static List<String> originalPaths(Path root) throws IOException {
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile)
                    .map(file -> "/" + root.relativize(file).toString().replace(File.separatorChar, '/'))
                    .sorted().toList();
        }
    }
}
