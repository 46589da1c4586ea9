/*
 * Holds the name and the two secrets from the wizard's account page in final fields. The char
 * arrays are kept and returned exactly as passed, so everyone holding the model shares the same
 * arrays.
 */
package com.jalvelio.ui.wizard.account;

/**
 * The account the wizard connects to: name, password and encryption key.
 */
public final class AccountDetailsModel {

    private final String accountName;
    private final char[] password;
    private final char[] encryptionKey;

    public AccountDetailsModel(String accountName, char[] password, char[] encryptionKey) {
        this.accountName = accountName;
        this.password = password;
        this.encryptionKey = encryptionKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public char[] getPassword() {
        return password;
    }

    public char[] getEncryptionKey() {
        return encryptionKey;
    }

    @Override
    public String toString() {
        // Masks both secrets, so printing or logging the model shows only the account name.
        return "AccountDetailsModel{accountName=" + accountName + ", password=***, encryptionKey=***}";
    }
}
