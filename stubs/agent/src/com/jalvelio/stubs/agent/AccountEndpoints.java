// Part of the stand-in for the backup agent service: /account endpoints.
package com.jalvelio.stubs.agent;

class AccountEndpoints {

    private final AgentStub agent;

    AccountEndpoints(AgentStub agent) {
        this.agent = agent;
    }

    void register(Router router) {
        router.get("/account/update-settings", request -> agent.getTasks()
                .start(new RetrieveSettingsTask(agent.getStateDir(), agent.getSettings())));
    }
}
