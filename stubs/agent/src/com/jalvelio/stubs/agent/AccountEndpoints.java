// Part of the stand-in for the backup agent service: /account endpoints (settings retrieval, create, reconnect).
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.web.ConnectAccountRequest;

class AccountEndpoints {

    private final AgentStub agent;

    AccountEndpoints(AgentStub agent) {
        this.agent = agent;
    }

    void register(Router router) {
        router.get("/account/update-settings", request -> agent.getTasks()
                .start(new RetrieveSettingsTask(agent.getStateDir(), agent.getSettings())));
        router.post("/account/create", request -> agent.getTasks().start(new ConnectAccountTask(agent.getStateDir(),
                agent.getSettings(), false, request.body(ConnectAccountRequest.class))));
        router.post("/account/reconnect", request -> agent.getTasks().start(new ConnectAccountTask(
                agent.getStateDir(), agent.getSettings(), true, request.body(ConnectAccountRequest.class))));
    }
}
