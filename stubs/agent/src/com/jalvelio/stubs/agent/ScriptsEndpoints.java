// Part of the stand-in for the backup agent service: GET/POST /scripts (backup pre/post scripts), stored in scripts.json.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.scripts.ScriptTaskModel;
import com.jalvelio.dto.scripts.ScriptsModel;

import java.io.File;
import java.util.Optional;

class ScriptsEndpoints {

    private static final String TITLE = "Scripts not saved";

    private final File file;

    ScriptsEndpoints(File stateDir) {
        this.file = new File(stateDir, "scripts.json");
    }

    void register(Router router) {
        router.get("/scripts", request -> {
            synchronized (this) {
                return AgentStub.load(file, ScriptsModel.class, new ScriptsModel(Optional.empty()));
            }
        });
        router.post("/scripts", request -> {
            ScriptsModel model = request.body(ScriptsModel.class);
            Optional<ScriptTaskModel> backup = model.getBackup();
            if (backup.isPresent()) {
                if (backup.get().getPre().filter(pre -> pre.isEnabled()).isPresent()) {
                    check("before", backup.get().getPre().get().getCommand());
                }
                if (backup.get().getPost().filter(post -> post.isEnabled()).isPresent()) {
                    check("after", backup.get().getPost().get().getCommand());
                }
            }
            synchronized (this) {
                AgentStub.save(file, model);
            }
            return null;
        });
    }

    /** An enabled script must be an existing file on this (the agent's) computer. */
    private static void check(String when, String command) {
        if (command == null || command.isBlank()) {
            throw HttpError.invalid(TITLE, "The script to run " + when + " each backup is not set.");
        }
        if (!new File(command.trim()).isFile()) {
            throw HttpError.invalid(TITLE, "The script to run " + when + " each backup is not an existing file on the agent's computer: "
                    + command.trim());
        }
    }
}
