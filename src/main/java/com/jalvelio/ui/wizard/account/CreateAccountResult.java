/*
 * Immutable outcome that can only be built through the two factories. A success always has exit
 * code 0, and an error always has limit 0 and is not registered, so the fields that do not apply
 * to a kind have fixed values.
 */
package com.jalvelio.ui.wizard.account;

/**
 * The outcome of a {@link CreateAccountCommand}: a success with the account limit, or the exit code of the error.
 */
public final class CreateAccountResult {

    private final boolean success;
    private final long accountLimit;
    private final boolean accountRegistered;
    private final int exitCode;

    private CreateAccountResult(boolean success, long accountLimit, boolean accountRegistered, int exitCode) {
        this.success = success;
        this.accountLimit = accountLimit;
        this.accountRegistered = accountRegistered;
        this.exitCode = exitCode;
    }

    /** @param accountLimit bytes */
    public static CreateAccountResult success(long accountLimit, boolean accountRegistered) {
        return new CreateAccountResult(true, accountLimit, accountRegistered, 0);
    }

    public static CreateAccountResult error(int exitCode) {
        return new CreateAccountResult(false, 0, false, exitCode);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * Prints only the fields that apply to the kind. For example, error(3) prints
     * CreateAccountResult{error, exitCode=3}, and success(100, true) prints the limit and the
     * registration flag.
     */
    @Override
    public String toString() {
        return success ? "CreateAccountResult{success, accountLimit=" + accountLimit + ", accountRegistered="
                + accountRegistered + '}' : "CreateAccountResult{error, exitCode=" + exitCode + '}';
    }
}
