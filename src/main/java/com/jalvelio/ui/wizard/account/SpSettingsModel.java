/*
 * Holds the account wizard's server page values in final fields. The create-key array is stored
 * and returned as passed, so holders of the model share it.
 */
package com.jalvelio.ui.wizard.account;

/**
 * The account server ({@code host[:port]}), the backup group and the group's create key.
 */
public final class SpSettingsModel {

    private final String accountServerName;
    private final String backupGroupName;
    private final char[] backupGroupCreateKey;

    public SpSettingsModel(String accountServerName, String backupGroupName, char[] backupGroupCreateKey) {
        this.accountServerName = accountServerName;
        this.backupGroupName = backupGroupName;
        this.backupGroupCreateKey = backupGroupCreateKey;
    }

    /** host, or host:port */
    public String getAccountServerName() {
        return accountServerName;
    }

    public String getBackupGroupName() {
        return backupGroupName;
    }

    public char[] getBackupGroupCreateKey() {
        return backupGroupCreateKey;
    }

    @Override
    public String toString() {
        // Masks the create key, so the server and group names can be printed without it.
        return "SpSettingsModel{accountServerName=" + accountServerName + ", backupGroupName=" + backupGroupName
                + ", backupGroupCreateKey=***}";
    }
}
