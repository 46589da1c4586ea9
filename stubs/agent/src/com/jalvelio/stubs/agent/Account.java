// Part of the stand-in for the backup agent service: the agent's account record, account.json.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.tasks.RetrieveSettingsSuccess;

import java.io.File;
import java.io.IOException;

public class Account {

    public String accountName;
    public String groupName;
    public String accountServerName;
    public int accountServerPort;
    public String storageServerName;
    public int storageServerPort;
    /** bytes */
    public long accountLimit;
    /** Kept by the agent only, never sent to the GUI (null = not set). */
    public String password;
    public String encryptionKey;

    /** null if this computer has no account. */
    public static Account load(File stateDir) throws IOException {
        File file = new File(stateDir, "account.json");
        return AgentStub.load(file, Account.class, null);
    }

    public void save(File stateDir) throws IOException {
        AgentStub.save(new File(stateDir, "account.json"), this);
    }

    public RetrieveSettingsSuccess toRetrieveSettingsSuccess() {
        return new RetrieveSettingsSuccess(accountName, groupName, accountServerName, accountServerPort,
                storageServerName, storageServerPort, accountLimit);
    }
}
