/*
 * Runs a FileCopyTask directly on a temporary folder and checks the progress it reports for the
 * copy.
 */
package com.jalvelio.ui.folders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The progress the copy shows in the progress box. The copies and deletions of the moves themselves are driven
 * through the working-folders dialog (DiskUsagePageTest, LoggingPageTest, WorkingFolderHelperTest).
 */
class FileCopyTaskTest {

    @TempDir
    Path tmp;

    @Test
    void progressCountsTheFilesTheFilterLetThrough() throws Exception {
        Path from = Files.createDirectories(tmp.resolve("logs/old"));
        // Each file's content is its own name. Only backup_1.log and backup_1.log_summary are
        // counted. notes.txt fails the filter, and old/restore_2.log, though it matches *.log, is
        // not among the counted files.
        for (String name : new String[] {"backup_1.log", "backup_1.log_summary", "notes.txt", "old/restore_2.log"}) {
            Files.writeString(from.getParent().resolve(name), name);
        }
        Path to = Files.createDirectory(tmp.resolve("newlogs"));

        FileCopyTask task = new FileCopyTask(new FileCopyParameters(from.getParent().toFile(), to.toFile(), false,
                new String[] {"*.log", "*.log_summary"}, null));
        // configure is called before doTask, the order this test uses to run the task.
        task.configure();
        task.doTask();

        assertTrue(task.isDone() && task.isSuccess());
        TaskProgress progress = ((TaskStatusGenericProgress) task.getTaskProgress()).getProgress();
        assertEquals(2, progress.getMaximum());
        assertEquals(2, progress.getPosition());
        // The message holds the full path of the last file reported, here the summary file.
        assertEquals(from.getParent().resolve("backup_1.log_summary").toString(), progress.getMessage());
    }
}
