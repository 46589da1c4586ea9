// Part of the stand-in for the backup agent service: GET /account, POST /account/password, POST /account/key.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.account.AccountDto;
import com.jalvelio.dto.account.ChangeSecretRequest;

class AccountSecretEndpoints {

    private final AgentStub agent;

    AccountSecretEndpoints(AgentStub agent) {
        this.agent = agent;
    }

    void register(Router router) {
        router.get("/account", request -> {
            Account account = Account.load(agent.getStateDir());
            if (account == null) {
                throw HttpError.notFound("No backup account is configured on this computer");
            }
            return new AccountDto(account.accountName, account.groupName, account.accountServerName,
                    account.accountServerPort, account.storageServerName, account.storageServerPort,
                    account.accountLimit);
        });
        router.post("/account/password", request -> agent.getTasks().start(new ChangeSecretTask(
                agent.getStateDir(), ChangeSecretTask.Secret.PASSWORD, request.body(ChangeSecretRequest.class))));
        router.post("/account/key", request -> agent.getTasks().start(new ChangeSecretTask(
                agent.getStateDir(), ChangeSecretTask.Secret.KEY, request.body(ChangeSecretRequest.class))));
    }
}
