// Part of the stand-in for the backup agent service: the backup selection and the files it stands for.
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.selection.filters.StandardFileFilter;
import com.jalvelio.dto.exclusions.ProfiledExclusionsTransferModel;
import com.jalvelio.dto.exclusions.UserExclusionsTransferModel;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * The selection is a list of absolute paths in selection.json. Its files are the selected files and everything in
 * the selected folders, less what the exclusions (user's and profiled) leave out: file name patterns, folder names,
 * files last changed before a date. Symbolic links to folders are not followed.
 */
class BackupSelection {

    private final UserExclusionsTransferModel user;
    private final ProfiledExclusionsTransferModel profiled;
    private final FileFilter userFiles;
    private final FileFilter profiledNames;

    private BackupSelection(File stateDir, Settings settings) throws IOException {
        ExclusionsEndpoints exclusions = new ExclusionsEndpoints(stateDir, settings);
        user = exclusions.loadUser();
        profiled = exclusions.profiled();
        userFiles = filter(user.isFileExclusionsEnabled(), user.getFileExclusions());
        profiledNames = filter(profiled.isExclusionsEnabled(), profiled.getExclusions());
    }

    static List<String> load(File stateDir) throws IOException {
        return Arrays.asList(AgentStub.load(file(stateDir), String[].class, new String[0]));
    }

    static void save(File stateDir, List<String> paths) throws IOException {
        AgentStub.save(file(stateDir), paths);
    }

    private static File file(File stateDir) {
        return new File(stateDir, "selection.json");
    }

    /** The files to back up, in selection order; a missing selected path is a warning of the task. */
    static List<File> files(AgentTask task, File stateDir, Settings settings) throws IOException, InterruptedException {
        BackupSelection selection = new BackupSelection(stateDir, settings);
        List<File> files = new ArrayList<>();
        for (String path : load(stateDir)) {
            File file = new File(path);
            if (!file.exists()) {
                task.warn("Selected for backup but missing: " + path);
            } else {
                selection.walk(task, file, files);
            }
        }
        return files;
    }

    private void walk(AgentTask task, File file, List<File> files) throws InterruptedException {
        task.checkCancelled();
        if (file.isFile()) {
            if (!excludedFile(file)) {
                files.add(file);
            }
            return;
        }
        if (excludedFolder(file) || Files.isSymbolicLink(file.toPath())) {
            return;
        }
        task.progress("Scanning " + file, files.size(), 0);
        File[] children = file.listFiles();
        if (children == null) {
            task.warn("The folder cannot be read: " + file);
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            walk(task, child, files);
        }
    }

    private boolean excludedFile(File file) {
        return userFiles.accept(file) || profiledNames.accept(file)
                || before(user.isFileExclusionsBeforeDateEnabled(), user.getExcludeFilesBeforeDate(), file)
                || before(profiled.isFileExclusionsBeforeDateEnabled(), profiled.getExcludeFilesBeforeDate(), file);
    }

    private boolean excludedFolder(File folder) {
        return user.isFolderExclusionsEnabled() && user.getFolderExclusions().stream()
                .anyMatch(name -> name.trim().equalsIgnoreCase(folder.getName()) || name.trim().equals(folder.getPath()))
                || profiledNames.accept(folder);
    }

    private static boolean before(boolean enabled, Optional<Instant> date, File file) {
        return enabled && date.isPresent() && file.lastModified() < date.get().toEpochMilli();
    }

    private static FileFilter filter(boolean enabled, List<String> specs) {
        return StandardFileFilter.getExtensionFileInstance("", enabled ? specs.toArray(String[]::new) : new String[0]);
    }
}
