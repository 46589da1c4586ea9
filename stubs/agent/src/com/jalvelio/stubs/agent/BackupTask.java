// Part of the stand-in for the backup agent service: a backup, which copies the selected files into the backup store.
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.format.BytesToSize;
import com.jalvelio.dto.localcopy.LocalCopyTransferModel;
import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Copies the selection's files into the {@link BackupStore}; with local copy on, then starts the rollup. */
class BackupTask extends AgentTask {

    private final AgentStub agent;
    private int files;
    private long bytes;

    BackupTask(AgentStub agent) {
        super("BackupTask");
        this.agent = agent;
        keepLog(new File(agent.getSettings().get(UserSetting.LOG_DIR)), "Backup");
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        List<File> selected = BackupSelection.files(this, agent.getStateDir(), agent.getSettings());
        long total = selected.stream().mapToLong(File::length).sum();
        info("Backing up " + selected.size() + " files, " + BytesToSize.format(total));
        BackupStore store = new BackupStore(agent.getStateDir());
        for (File file : selected) {
            checkCancelled();
            progress(new TaskProgress(files + " of " + selected.size() + " files, " + BytesToSize.format(bytes), bytes, total),
                    new TaskProgress(file.getPath(), 0, file.length()));
            File target = store.fileFor(file.getPath());
            try {
                Files.createDirectories(target.getParentFile().toPath());
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.COPY_ATTRIBUTES);
            } catch (IOException e) {
                warn("Not backed up: " + file + " (" + e + ")");
                continue;
            }
            files++;
            bytes += target.length();
        }
        progress(new TaskProgress(files + " files, " + BytesToSize.format(bytes), total, total), null);
        info("Backup done: " + files + " files, " + BytesToSize.format(bytes));
        LocalCopyTransferModel localCopy = new LocalCopyEndpoints(agent.getStateDir()).load();
        if (localCopy.isEnabled() && localCopy.getPath() != null && !localCopy.getPath().isBlank()) {
            agent.getTasks().start(new LocalCopyRollupTask(agent.getSettings(), store, new File(localCopy.getPath())));
            info("Updating the local copy in " + localCopy.getPath());
        }
        return null;
    }

    @Override
    protected String summary() {
        return "Files backed up: " + files + "\nBytes backed up: " + bytes + "\n";
    }
}
