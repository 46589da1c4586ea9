// Part of the stand-in for the backup agent service: restores files from a restore source.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Copies the files from the source to their original path, or under the target folder when one is given. */
class RestoreTask extends AgentTask {

    /** Lets the GUI see the restore running. */
    private static final long FILE_MILLIS = 50;

    private final File source;
    private final List<String> paths;
    private final File target;
    private int restored;

    RestoreTask(File logDir, File source, List<String> paths, File target) {
        super("RestoreTask");
        this.source = source;
        this.paths = paths;
        this.target = target;
        keepLog(logDir, "Restore");
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        info("Restoring " + paths.size() + " files to " + where());
        int missing = 0;
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            progress("Restoring " + path, i, paths.size());
            pause(FILE_MILLIS);
            File from = BackupStore.fileFor(source, path);
            File to = target == null ? new File(path) : BackupStore.fileFor(target, path);
            if (!from.isFile()) {
                warn("Not in the backup: " + path);
                missing++;
                continue;
            }
            Files.createDirectories(to.getParentFile().toPath());
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            restored++;
        }
        progress("Done", paths.size(), paths.size());
        if (missing > 0) {
            throw new Failure(missing + " of " + paths.size() + " files could not be restored.");
        }
        return null;
    }

    @Override
    protected String summary() {
        return "Files restored: " + restored + " of " + paths.size() + "\nRestored to: " + where() + "\n";
    }

    private String where() {
        return target == null ? "their original place" : target.getPath();
    }
}
