// Part of the stand-in for the backup agent service: writes a snapshot of the backup store into a folder.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Copies the backup store into {@code <folder>/store} and writes the snapshot's manifest beside it. */
class SnapshotExportTask extends AgentTask {

    private final BackupStore store;
    private final File folder;

    SnapshotExportTask(BackupStore store, File folder) {
        super("SnapshotExportTask");
        this.store = store;
        this.folder = folder;
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        if (!folder.isDirectory()) {
            throw new Failure("The folder " + folder + " does not exist.");
        }
        List<String> paths = store.originalPaths();
        info("Writing a snapshot of " + paths.size() + " backed-up files to " + folder);
        File copy = RestoreSources.snapshotStore(folder);
        for (int i = 0; i < paths.size(); i++) {
            progress("Copying " + paths.get(i), i, paths.size());
            checkCancelled();
            File to = BackupStore.fileFor(copy, paths.get(i));
            Files.createDirectories(to.getParentFile().toPath());
            Files.copy(store.fileFor(paths.get(i)).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
        AgentStub.save(new File(folder, RestoreSources.MANIFEST), new RestoreSources.Manifest(getTime(), paths.size()));
        progress("Done", paths.size(), paths.size());
        info("Snapshot written: " + paths.size() + " files.");
        return null;
    }
}
