// Part of the stand-in for the backup agent service: creates an account on "the account server", or reconnects to
// one, and makes it the agent's account.
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.dto.tasks.ConnectAccountSuccess;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.dto.web.ConnectAccountRequest;

import java.io.File;
import java.util.Objects;

/** Create: a new name, a known group and its create key. Reconnect: a known account, its password and key. */
class ConnectAccountTask extends AgentTask {

    static final int EXIT_ACCOUNT_EXISTS = 10;
    static final int EXIT_UNKNOWN_GROUP = 11;
    static final int EXIT_WRONG_CREATE_KEY = 12;
    static final int EXIT_UNKNOWN_ACCOUNT = 13;
    static final int EXIT_WRONG_PASSWORD = 14;
    static final int EXIT_WRONG_KEY = 15;
    /** The limit of a new account: 10 GB. */
    static final long NEW_ACCOUNT_LIMIT = 10L * 1024 * 1024 * 1024;

    private static final int STEPS = 4;
    private static final long STEP_MILLIS = 250;
    private static final long MB = 1024 * 1024;

    private final File stateDir;
    private final Settings settings;
    private final boolean reconnect;
    private final ConnectAccountRequest request;

    ConnectAccountTask(File stateDir, Settings settings, boolean reconnect, ConnectAccountRequest request) {
        super(reconnect ? "ReconnectAccountTask" : "CreateAccountTask");
        this.stateDir = stateDir;
        this.settings = settings;
        this.reconnect = reconnect;
        this.request = request;
    }

    @Override
    protected TaskSuccessResult run() throws Exception {
        String name = Objects.toString(request.getAccountName(), "");
        String password = Objects.toString(request.getAccountPassword(), "");
        String key = Objects.toString(request.getAccountEncryptionKey(), "");
        if (name.isBlank() || password.isEmpty() || key.isEmpty()) {
            throw new Failure("The account name, password and encryption key are required");
        }
        String server = request.getServerName() + ":" + request.getServerPort();
        if (request.getProxy() != null && request.getProxy().isEnabled()) {
            info("Using the proxy server " + request.getProxy().getHost() + ":" + request.getProxy().getPort());
        }
        step(1, "Connecting to the account server " + server);
        Account account = new Account();
        synchronized (Account.class) {
            AccountServer accountServer = AccountServer.load(stateDir);
            AccountServer.ServerAccount known = accountServer.accounts.get(name);
            if (reconnect) {
                step(2, "Signing in as " + name);
                if (known == null) {
                    throw new Failure(EXIT_UNKNOWN_ACCOUNT, "The account " + name + " does not exist on " + server);
                }
                if (!password.equals(known.password)) {
                    throw new Failure(EXIT_WRONG_PASSWORD, "The password of the account " + name + " is not correct");
                }
                if (!key.equals(known.encryptionKey)) {
                    throw new Failure(EXIT_WRONG_KEY, "The encryption key of the account " + name + " is not correct");
                }
            } else {
                String group = Objects.toString(request.getGroupName(), "");
                step(2, "Creating the account " + name + " in the group " + group);
                if (known != null) {
                    throw new Failure(EXIT_ACCOUNT_EXISTS, "The account " + name + " already exists on " + server);
                }
                if (!accountServer.groups.containsKey(group)) {
                    throw new Failure(EXIT_UNKNOWN_GROUP, "The backup group " + group + " does not exist on " + server);
                }
                if (!accountServer.groups.get(group).equals(request.getGroupCreateKey())) {
                    throw new Failure(EXIT_WRONG_CREATE_KEY, "The create key of the backup group " + group
                            + " is not correct");
                }
                known = new AccountServer.ServerAccount();
                known.group = group;
                known.password = password;
                known.encryptionKey = key;
                known.accountLimit = NEW_ACCOUNT_LIMIT;
                checkCancelled();
                accountServer.accounts.put(name, known);
                accountServer.save(stateDir);
                info("The account " + name + " was created");
            }
            step(3, "Storing the account on this computer");
            account.accountName = name;
            account.groupName = known.group;
            account.accountServerName = request.getServerName();
            account.accountServerPort = request.getServerPort();
            account.storageServerName = request.getServerName();
            account.storageServerPort = request.getServerPort();
            account.accountLimit = known.accountLimit;
            account.password = password;
            account.encryptionKey = key;
            account.save(stateDir);
        }
        step(4, "Storing the account settings");
        settings.set(UserSetting.BACKUP_ACCOUNT_LIMIT.getKey(), String.valueOf(account.accountLimit / MB));
        progress("This computer backs up to the account " + name, STEPS, STEPS);
        info("This computer backs up to the account " + name + " (limit " + account.accountLimit / MB + " MB)");
        return new ConnectAccountSuccess(account.accountLimit, !reconnect);
    }

    private void step(int step, String message) throws InterruptedException {
        progress(message, step - 1, STEPS);
        info(message);
        pause(STEP_MILLIS);
    }
}
