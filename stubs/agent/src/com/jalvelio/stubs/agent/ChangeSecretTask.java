// Part of the stand-in for the backup agent service: changes the account password or encryption key in the record.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.account.ChangeSecretRequest;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.util.Objects;

class ChangeSecretTask extends AgentTask {

    static final int MIN_LENGTH = 4;

    enum Secret {
        PASSWORD("ChangePasswordTask", "password"),
        KEY("ChangeEncryptionKeyTask", "encryption key");

        final String typeName;
        final String noun;

        Secret(String typeName, String noun) {
            this.typeName = typeName;
            this.noun = noun;
        }
    }

    private static final int STEPS = 4;
    private static final long STEP_MILLIS = 250;

    private final File stateDir;
    private final Secret secret;
    private final String oldValue;
    private final String newValue;

    ChangeSecretTask(File stateDir, Secret secret, ChangeSecretRequest request) {
        super(secret.typeName);
        this.stateDir = stateDir;
        this.secret = secret;
        this.oldValue = Objects.toString(request.getOldValue(), "");
        this.newValue = Objects.toString(request.getNewValue(), "");
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        step(1, "Reading the account record");
        String accountName;
        synchronized (Account.class) {
            Account account = Account.load(stateDir);
            if (account == null) {
                throw new Failure("No backup account is configured on this computer");
            }
            step(2, "Checking the current " + secret.noun);
            String current = Objects.toString(secret == Secret.PASSWORD ? account.password : account.encryptionKey, "");
            if (!current.equals(oldValue)) {
                throw new Failure("The current " + secret.noun + " is not correct");
            }
            if (newValue.length() < MIN_LENGTH) {
                throw new Failure("The new " + secret.noun + " must have at least " + MIN_LENGTH + " characters");
            }
            if (newValue.equals(current)) {
                throw new Failure("The new " + secret.noun + " is the same as the current one");
            }
            step(3, "Connecting to the account server " + account.accountServerName + ":" + account.accountServerPort);
            step(4, "Storing the new " + secret.noun);
            if (secret == Secret.PASSWORD) {
                account.password = newValue;
            } else {
                account.encryptionKey = newValue;
            }
            checkCancelled();
            account.save(stateDir);
            accountName = account.accountName;
            AccountServer server = AccountServer.load(stateDir);
            AccountServer.ServerAccount known = server.accounts.get(accountName);
            if (known != null) {
                known.password = account.password;
                known.encryptionKey = account.encryptionKey;
                server.save(stateDir);
            }
        }
        progress("The " + secret.noun + " was changed", STEPS, STEPS);
        info("The " + secret.noun + " of the account " + accountName + " was changed");
        return null;
    }

    private void step(int step, String message) throws InterruptedException {
        progress(message, step - 1, STEPS);
        info(message);
        pause(STEP_MILLIS);
    }
}
