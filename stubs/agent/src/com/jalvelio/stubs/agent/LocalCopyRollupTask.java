// Part of the stand-in for the backup agent service: the local copy's rollup, started by a backup with local copy on.
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Brings the local copy folder up to date with the backup store: copies each stored file that it lacks or that differs. */
class LocalCopyRollupTask extends AgentTask {

    private final BackupStore store;
    private final File folder;
    private int copied;
    private long bytes;

    LocalCopyRollupTask(Settings settings, BackupStore store, File folder) {
        super("LocalCopyRollupTask");
        this.store = store;
        this.folder = folder;
        keepLog(new File(settings.get(UserSetting.LOG_DIR)), "Rollup");
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        if (!folder.isDirectory()) {
            throw new Failure("The local copy folder " + folder + " does not exist.");
        }
        List<String> paths = store.originalPaths();
        info("Updating the local copy in " + folder + " from " + paths.size() + " backed-up files");
        for (int i = 0; i < paths.size(); i++) {
            checkCancelled();
            File source = store.fileFor(paths.get(i));
            File target = new File(folder, paths.get(i).substring(1));
            progress(new TaskProgress(i + " of " + paths.size() + " files", i, paths.size()),
                    new TaskProgress(paths.get(i), 0, source.length()));
            if (target.isFile() && target.length() == source.length() && target.lastModified() == source.lastModified()) {
                continue;
            }
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            copied++;
            bytes += source.length();
        }
        progress(new TaskProgress(paths.size() + " files up to date", paths.size(), paths.size()), null);
        info("Local copy up to date: " + copied + " files copied, " + bytes + " bytes");
        return null;
    }

    @Override
    protected String summary() {
        return "Files copied to the local copy: " + copied + "\nBytes copied: " + bytes + "\n";
    }
}
