// Part of the stand-in for the backup agent service: /restore (files, restore) and /snapshot (export, import).
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.dto.restore.RestoreRequest;

import java.io.File;

class RestoreEndpoints {

    private static final String TITLE = "Restore";

    private final Settings settings;
    private final Tasks tasks;
    private final BackupStore store;
    private final RestoreSources sources;

    RestoreEndpoints(File stateDir, Settings settings, Tasks tasks) {
        this.settings = settings;
        this.tasks = tasks;
        store = new BackupStore(stateDir);
        sources = new RestoreSources(stateDir, store);
    }

    void register(Router router) {
        router.get("/restore/files", request -> sources.list());
        router.post("/restore", request -> {
            RestoreRequest restore = request.body(RestoreRequest.class);
            File root = sources.root(restore.getSource());
            if (root == null) {
                throw HttpError.invalid(TITLE, "There is no restore source " + restore.getSource() + ".");
            }
            if (restore.getPaths() == null || restore.getPaths().isEmpty()) {
                throw HttpError.invalid(TITLE, "Choose the files to restore.");
            }
            File target = null;
            if (restore.getTarget() != null) {
                if (restore.getTarget().isBlank()) {
                    throw HttpError.invalid(TITLE, "Choose the folder to restore to.");
                }
                target = new File(restore.getTarget().trim());
                if (!target.isAbsolute() || !target.isDirectory()) {
                    throw HttpError.invalid(TITLE, "The folder " + target + " does not exist.");
                }
            }
            File logDir = new File(settings.get(UserSetting.LOG_DIR));
            return tasks.start(new RestoreTask(logDir, root, restore.getPaths(), target));
        });
        router.post("/snapshot/export", request -> tasks.start(new SnapshotExportTask(store, folder(request))));
        router.post("/snapshot/import", request -> tasks.start(new SnapshotImportTask(sources, folder(request))));
    }

    private static File folder(Request request) {
        return new File(request.requireQuery("path")).getAbsoluteFile();
    }
}
