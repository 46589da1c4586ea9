// Part of the stand-in for the backup agent service: adds a snapshot folder as a restore source.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.time.Instant;

/** The RestoreSourcePreparationTask: checks the folder's snapshot manifest and files, then registers the folder. */
class SnapshotImportTask extends AgentTask {

    private final RestoreSources sources;
    private final File folder;

    SnapshotImportTask(RestoreSources sources, File folder) {
        super("RestoreSourcePreparationTask");
        this.sources = sources;
        this.folder = folder;
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        progress("Reading the snapshot in " + folder, 0, 2);
        File manifestFile = new File(folder, RestoreSources.MANIFEST);
        if (!manifestFile.isFile()) {
            throw new Failure("There is no snapshot in " + folder + ": " + RestoreSources.MANIFEST + " is missing.");
        }
        RestoreSources.Manifest manifest = AgentStub.load(manifestFile, RestoreSources.Manifest.class, null);
        int found = BackupStore.originalPaths(RestoreSources.snapshotStore(folder).toPath()).size();
        if (found < manifest.files()) {
            throw new Failure("The snapshot in " + folder + " is incomplete: " + found + " of " + manifest.files()
                    + " files are there.");
        }
        progress("Adding the snapshot as a restore source", 1, 2);
        checkCancelled();
        sources.addSnapshot(folder);
        progress("Done", 2, 2);
        info("The snapshot of " + Instant.ofEpochMilli(manifest.created()) + " with " + found
                + " files is now a restore source.");
        return null;
    }
}
