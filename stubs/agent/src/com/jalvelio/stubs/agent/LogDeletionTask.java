// Part of the stand-in for the backup agent service: deletes the old task logs from the log folder (LOG_DIR).
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.dto.tasks.LogDeletionProgress;
import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Deletes the *.log and *.log_summary files (not subfolders) last modified more than the given days ago. */
class LogDeletionTask extends AgentTask {

    /** Lets the GUI see the deletion running. */
    private static final long FILE_MILLIS = 50;

    private final Settings settings;
    private final int daysToKeep;

    LogDeletionTask(Settings settings, int daysToKeep) {
        super("LogDeletionTask");
        this.settings = settings;
        this.daysToKeep = daysToKeep;
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        if (daysToKeep < 1) {
            throw new Failure("The number of days to keep the logs must be at least 1, not " + daysToKeep + ".");
        }
        File logDir = new File(settings.get(UserSetting.LOG_DIR));
        long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysToKeep);
        info("Deleting the logs in " + logDir + " last changed before " + Instant.ofEpochMilli(cutoff));
        File[] files = logDir.listFiles(file -> file.isFile() && isLog(file.getName()) && file.lastModified() < cutoff);
        if (files == null) {
            throw new Failure("The log folder " + logDir + " cannot be read.");
        }
        Arrays.sort(files);
        int failed = 0;
        for (int i = 0; i < files.length; i++) {
            deletionProgress(files[i].getName(), i, files.length);
            pause(FILE_MILLIS);
            if (files[i].delete()) {
                info("Deleted " + files[i].getName());
            } else {
                warn("Could not delete " + files[i].getName());
                failed++;
            }
        }
        deletionProgress("Done", files.length, files.length);
        if (failed > 0) {
            throw new Failure(failed + " of " + files.length + " old logs could not be deleted.");
        }
        info(files.length == 0 ? "No log is older than " + daysToKeep + " days." : "Old logs deleted: " + files.length + ".");
        return null;
    }

    private void deletionProgress(String message, long position, long maximum) {
        progress(new LogDeletionProgress(new TaskProgress(message, position, maximum)));
    }

    private static boolean isLog(String name) {
        return name.endsWith(".log") || name.endsWith(".log_summary");
    }
}
