// Part of the stand-in for the backup agent service: /backup/selection, POST /backup, POST /size.
package com.jalvelio.stubs.agent;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class BackupEndpoints {

    private final AgentStub agent;

    BackupEndpoints(AgentStub agent) {
        this.agent = agent;
    }

    void register(Router router) {
        router.get("/backup/selection", request -> BackupSelection.load(agent.getStateDir()));
        router.put("/backup/selection", request -> {
            BackupSelection.save(agent.getStateDir(), request.body(new TypeReference<List<String>>() {
            }));
            return null;
        });
        router.post("/backup", request -> {
            if (BackupSelection.load(agent.getStateDir()).isEmpty()) {
                throw HttpError.invalid("Backup", "Nothing is selected for backup: choose the files and folders to back up first.");
            }
            return agent.getTasks().start(new BackupTask(agent));
        });
        router.post("/size", request -> agent.getTasks().start(new SizeCalcTask(agent)));
    }
}
