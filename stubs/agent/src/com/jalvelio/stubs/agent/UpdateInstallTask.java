// Part of the stand-in for the backup agent service: installs an update package put into the state folder.
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Copies the files of {@code <state>/update/} (the package; {@code version} names it) into {@code <DB_DIR>/update/}
 * and removes them from the package folder, so each package is installed once. An empty package fails.
 */
class UpdateInstallTask extends AgentTask {

    /** Lets the GUI see the install running. */
    private static final long STEP_MILLIS = 1500;

    private final File packageDir;
    private final File installDir;

    UpdateInstallTask(File packageDir, File installDir) {
        super("UpdateInstallTask");
        this.packageDir = packageDir;
        this.installDir = installDir;
    }

    /** Looks into {@code <state>/update/} every 2 s and starts an install for a package there, one at a time. */
    static ScheduledExecutorService watch(File stateDir, Settings settings, Tasks tasks) {
        ScheduledExecutorService watcher = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "agent-stub-updates");
            thread.setDaemon(true);
            return thread;
        });
        File packageDir = new File(stateDir, "update");
        watcher.scheduleWithFixedDelay(() -> {
            File[] files = packageDir.listFiles(File::isFile);
            boolean installing = tasks.list().stream()
                    .anyMatch(task -> task instanceof UpdateInstallTask && task.getResult() == null);
            if (files != null && files.length > 0 && !installing) {
                tasks.start(new UpdateInstallTask(packageDir, new File(settings.get(UserSetting.DB_DIR), "update")));
            }
        }, 2, 2, TimeUnit.SECONDS);
        return watcher;
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        File[] files = Objects.requireNonNullElse(packageDir.listFiles(File::isFile), new File[0]);
        try {
            Arrays.sort(files);
            info("Update package: " + Arrays.stream(files).map(File::getName).toList());
            progress("Checking the update package", 0, files.length + 2);
            pause(STEP_MILLIS);
            if (Arrays.stream(files).mapToLong(File::length).sum() == 0) {
                throw new Failure("The update package in " + packageDir + " is empty.");
            }
            File versionFile = new File(packageDir, "version");
            String version = versionFile.isFile() ? Files.readString(versionFile.toPath(), StandardCharsets.UTF_8).trim() : "?";
            Files.createDirectories(installDir.toPath());
            for (int i = 0; i < files.length; i++) {
                progress("Copying " + files[i].getName(), i + 1, files.length + 2);
                pause(STEP_MILLIS);
                Files.copy(files[i].toPath(), new File(installDir, files[i].getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                info("Copied " + files[i].getName() + " to " + installDir);
            }
            progress("Installing version " + version, files.length + 1, files.length + 2);
            pause(STEP_MILLIS);
            info("Version " + version + " is installed.");
            return null;
        } finally {
            Arrays.stream(files).forEach(File::delete);
        }
    }
}
