// Part of the stand-in for the backup agent service: what "the account server" knows, server.json.
package com.jalvelio.stubs.agent;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/** The backup groups with their create keys, and the accounts that exist on the server. */
public class AccountServer {

    /** group name -> create key */
    public Map<String, String> groups = new TreeMap<>();
    /** account name -> account */
    public Map<String, ServerAccount> accounts = new TreeMap<>();

    public static class ServerAccount {
        public String group;
        public String password;
        public String encryptionKey;
        /** bytes */
        public long accountLimit;
    }

    public static AccountServer load(File stateDir) throws IOException {
        return AgentStub.load(new File(stateDir, "server.json"), AccountServer.class, new AccountServer());
    }

    public void save(File stateDir) throws IOException {
        AgentStub.save(new File(stateDir, "server.json"), this);
    }
}
