// Part of the stand-in for the backup agent service: /exclusions (user exclusions, profiled exclusions).
package com.jalvelio.stubs.agent;

import com.google.common.base.Splitter;
import com.jalvelio.agentframework.selection.filters.Filter;
import com.jalvelio.dto.exclusions.ExclusionsTransferModel;
import com.jalvelio.dto.exclusions.ProfiledExclusionsTransferModel;
import com.jalvelio.dto.exclusions.UserExclusionsTransferModel;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * User exclusions are stored in exclusions.json. Profiled ones come from profile.json: "exclusions.files" and
 * "exclusions.folders" (items separated by ';'), "exclusions.older.than" (yyyy-MM-dd).
 */
class ExclusionsEndpoints {

    static final String FILES = "exclusions.files";
    static final String FOLDERS = "exclusions.folders";
    static final String OLDER_THAN = "exclusions.older.than";
    private static final String TITLE = "Invalid exclusions";

    private final File file;
    private final Settings settings;

    ExclusionsEndpoints(File stateDir, Settings settings) {
        this.file = new File(stateDir, "exclusions.json");
        this.settings = settings;
    }

    void register(Router router) {
        router.get("/exclusions", request -> new ExclusionsTransferModel(loadUser(), profiled()));
        router.get("/exclusions/profiled", request -> profiled());
        router.put("/exclusions/user", request -> {
            UserExclusionsTransferModel model = request.body(UserExclusionsTransferModel.class);
            check(model);
            AgentStub.save(file, model);
            return null;
        });
    }

    UserExclusionsTransferModel loadUser() throws IOException {
        return AgentStub.load(file, UserExclusionsTransferModel.class,
                new UserExclusionsTransferModel(false, List.of(), false, List.of(), false, Optional.empty()));
    }

    ProfiledExclusionsTransferModel profiled() {
        Set<String> profiled = settings.getProfiled();
        List<String> exclusions = new ArrayList<>();
        for (String key : List.of(FILES, FOLDERS)) {
            if (profiled.contains(key)) {
                exclusions.addAll(Splitter.on(';').trimResults().omitEmptyStrings().splitToList(settings.get(key)));
            }
        }
        Instant olderThan = null;
        if (profiled.contains(OLDER_THAN)) {
            try {
                olderThan = LocalDate.parse(settings.get(OLDER_THAN).trim()).atStartOfDay(ZoneId.systemDefault()).toInstant();
            } catch (DateTimeParseException e) {
                System.err.println("Ignoring profiled " + OLDER_THAN + ", not a yyyy-MM-dd date: " + e.getParsedString());
            }
        }
        return new ProfiledExclusionsTransferModel(!exclusions.isEmpty(), exclusions, olderThan != null, olderThan);
    }

    private static void check(UserExclusionsTransferModel model) {
        if (model.isFileExclusionsEnabled() && model.getFileExclusions().isEmpty()) {
            throw HttpError.invalid(TITLE, "Enter at least one file to exclude, or clear the check box.");
        }
        for (String spec : model.getFileExclusions()) {
            if (!Filter.isValidFilterSpec(spec)) {
                throw HttpError.invalid(TITLE, "\"" + spec + "\" is not a valid file name pattern "
                        + "(a name with * and ?, without folder separators).");
            }
        }
        if (model.isFolderExclusionsEnabled() && model.getFolderExclusions().isEmpty()) {
            throw HttpError.invalid(TITLE, "Enter at least one folder to exclude, or clear the check box.");
        }
        for (String folder : model.getFolderExclusions()) {
            if (folder.isBlank() || folder.contains("*") || folder.contains("?")) {
                throw HttpError.invalid(TITLE, "\"" + folder + "\" is not a valid folder name (no wildcards).");
            }
        }
        if (model.isFileExclusionsBeforeDateEnabled() && model.getExcludeFilesBeforeDate().isEmpty()) {
            throw HttpError.invalid(TITLE, "Enter the date before which files are excluded.");
        }
    }
}
