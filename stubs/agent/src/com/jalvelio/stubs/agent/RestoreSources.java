// Part of the stand-in for the backup agent service: the restore sources, the backup store and the imported snapshots.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.browse.BrowseEntry;
import com.jalvelio.dto.restore.RestoreSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backup store is the source {@link RestoreSource#BACKUP}; each imported snapshot is the source named by its
 * folder (listed in snapshots.json), whose {@code store/} is a copy of the backup store described by
 * {@link #MANIFEST}.
 */
class RestoreSources {

    static final String MANIFEST = "snapshot.json";

    /** The content of a snapshot's manifest: when it was written and how many files its store holds. */
    record Manifest(long created, int files) {
    }

    private final BackupStore store;
    private final File file;

    RestoreSources(File stateDir, BackupStore store) {
        this.store = store;
        file = new File(stateDir, "snapshots.json");
    }

    synchronized List<RestoreSource> list() throws IOException {
        List<RestoreSource> sources = new ArrayList<>();
        sources.add(new RestoreSource(RestoreSource.BACKUP, files(store.root())));
        for (String folder : snapshots()) {
            sources.add(new RestoreSource(folder, files(snapshotStore(new File(folder)))));
        }
        return sources;
    }

    /** The folder holding the source's files under their original paths; null for an unknown source. */
    synchronized File root(String name) throws IOException {
        if (RestoreSource.BACKUP.equals(name)) {
            return store.root();
        }
        return snapshots().contains(name) ? snapshotStore(new File(name)) : null;
    }

    synchronized void addSnapshot(File folder) throws IOException {
        List<String> snapshots = snapshots();
        if (!snapshots.contains(folder.getPath())) {
            snapshots.add(folder.getPath());
            AgentStub.save(file, snapshots);
        }
    }

    static File snapshotStore(File folder) {
        return new File(folder, "store");
    }

    private List<String> snapshots() throws IOException {
        return new ArrayList<>(Arrays.asList(AgentStub.load(file, String[].class, new String[0])));
    }

    private static List<BrowseEntry> files(File root) throws IOException {
        return BackupStore.originalPaths(root.toPath()).stream().map(path -> {
            File stored = BackupStore.fileFor(root, path);
            return new BrowseEntry(path, false, true, stored.length(), stored.lastModified());
        }).toList();
    }
}
