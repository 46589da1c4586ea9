// Part of the stand-in for the backup agent service: the size and file count of the backup selection.
package com.jalvelio.stubs.agent;

import com.jalvelio.common.format.BytesToSize;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.util.List;

/** Counts what a backup would copy now; the totals are its last progress message and log line. */
class SizeCalcTask extends AgentTask {

    /** Longer than the GUI's status poll, so that its progress dialog shows the totals too. */
    private static final long SHOW_MILLIS = 500;

    private final AgentStub agent;

    SizeCalcTask(AgentStub agent) {
        super("SizeCalcTask");
        this.agent = agent;
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        List<File> files = BackupSelection.files(this, agent.getStateDir(), agent.getSettings());
        long bytes = files.stream().mapToLong(File::length).sum();
        String totals = "Backup selection: " + files.size() + " files, " + BytesToSize.format(bytes)
                + (bytes < 1024 ? "" : " (" + bytes + " bytes)");
        progress(totals, files.size(), files.size());
        info(totals);
        pause(SHOW_MILLIS);
        return null;
    }
}
