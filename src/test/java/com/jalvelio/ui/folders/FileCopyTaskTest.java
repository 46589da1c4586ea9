package com.jalvelio.ui.folders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.util.file.FileIterationCallback;
import com.jalvelio.util.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCopyTaskTest {

    @TempDir
    Path tmp;

    @Test
    void copiesOnlyTheLogFilesOfTheTopFolder() throws Exception {
        Path from = dirWith("logs", "backup_1.log", "backup_1.log_summary", "notes.txt", "old/restore_2.log");
        Path to = Files.createDirectory(tmp.resolve("newlogs"));

        FileCopyTask task = new FileCopyTask(new FileCopyParameters(from.toFile(), to.toFile(), false,
                new String[] {"*.log", "*.log_summary"}, null));
        task.configure();
        task.doTask();

        assertTrue(task.isDone() && task.isSuccess());
        assertEquals(List.of("backup_1.log", "backup_1.log_summary"), filesUnder(to));
        TaskProgress progress = ((TaskStatusGenericProgress) task.getTaskProgress()).getProgress();
        assertEquals(2, progress.getMaximum());
        assertEquals(2, progress.getPosition());
        assertEquals(from.resolve("backup_1.log_summary").toString(), progress.getMessage());
    }

    @Test
    void copiesTheWholeTreeWithoutFilter() throws Exception {
        Path from = dirWith("history", "a.dat", "d1/b.dat", "d1/d2/c.dat");
        Path to = Files.createDirectory(tmp.resolve("target"));

        FileCopyTask task = new FileCopyTask(new FileCopyParameters(from.toFile(), to.toFile(), true, null, null));
        task.configure();
        task.doTask();

        assertTrue(task.isDone() && task.isSuccess());
        assertEquals(List.of("a.dat", "d1/b.dat", "d1/d2/c.dat"), filesUnder(to));
        assertEquals("content of d1/d2/c.dat", Files.readString(to.resolve("d1/d2/c.dat")));
        TaskProgress progress = ((TaskStatusGenericProgress) task.getTaskProgress()).getProgress();
        assertEquals(3, progress.getMaximum());
        assertEquals(3, progress.getPosition());
    }

    @Test
    void preOrderDeletionSparesTheRefusedTargetDir() throws Exception {
        Path source = dirWith("data", "a.dat", "d1/b.dat", "moved/a.dat", "moved/d1/b.dat");
        File target = source.resolve("moved").toFile();
        FileIterationCallback deleteAllButTarget = file -> {
            if (target.equals(file)) {
                return false;
            }
            file.delete();
            return true;
        };

        assertFalse(FileUtils.eachFilePreOrder(source.toFile(), deleteAllButTarget, true, null));
        assertEquals(List.of("moved/a.dat", "moved/d1/b.dat"), filesUnder(source));
    }

    @Test
    void preOrderDeletionWithFilterIsNotRecursive() throws Exception {
        Path source = dirWith("logs", "x.log", "x.log_summary", "keep.txt", "sub/y.log");
        FileIterationCallback delete = File::delete;
        FileCopyTask task = new FileCopyTask(new FileCopyParameters(source.toFile(), tmp.toFile(), false,
                new String[] {"*.log", "*.log_summary"}, null));
        task.configure();

        assertTrue(FileUtils.eachFilePreOrder(source.toFile(), delete, false, task.getFilter()));
        assertEquals(List.of("keep.txt", "sub/y.log"), filesUnder(source));
    }

    private Path dirWith(String name, String... files) throws IOException {
        Path dir = Files.createDirectory(tmp.resolve(name));
        for (String f : files) {
            Path p = dir.resolve(f);
            Files.createDirectories(p.getParent());
            Files.writeString(p, "content of " + f);
        }
        return dir;
    }

    private static List<String> filesUnder(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace('\\', '/'))
                    .sorted().collect(Collectors.toList());
        }
    }
}
