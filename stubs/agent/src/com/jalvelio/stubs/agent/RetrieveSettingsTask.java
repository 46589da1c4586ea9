// Part of the stand-in for the backup agent service: "retrieves" the account settings from the account record.
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;

class RetrieveSettingsTask extends AgentTask {

    private static final int STEPS = 5;
    private static final long STEP_MILLIS = 250;
    private static final long MB = 1024 * 1024;

    private final File stateDir;
    private final Settings settings;

    RetrieveSettingsTask(File stateDir, Settings settings) {
        super("RetrieveSettingsTask");
        this.stateDir = stateDir;
        this.settings = settings;
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        step(1, "Reading the account record");
        Account account = Account.load(stateDir);
        if (account == null) {
            throw new Failure("No backup account is configured on this computer");
        }
        step(2, "Connecting to the account server " + account.accountServerName + ":" + account.accountServerPort);
        step(3, "Signing in as " + account.accountName + " (group " + account.groupName + ")");
        step(4, "Retrieving the account settings");
        info("Account limit: " + account.accountLimit / MB + " MB");
        step(5, "Storing the account settings");
        settings.set(UserSetting.BACKUP_ACCOUNT_LIMIT.getKey(), String.valueOf(account.accountLimit / MB));
        progress("Account settings retrieved", STEPS, STEPS);
        info("Account settings retrieved");
        return account.toRetrieveSettingsSuccess();
    }

    private void step(int step, String message) throws InterruptedException {
        progress(message, step - 1, STEPS);
        info(message);
        pause(STEP_MILLIS);
    }
}
