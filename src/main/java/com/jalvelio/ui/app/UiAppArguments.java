/*
 * Parses the arguments once, in the constructor, into a backup flag and an optional start page.
 * Arguments it does not recognise are logged and skipped, not rejected.
 */
package com.jalvelio.ui.app;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Command-line arguments: {@code --backup-now} starts a backup, {@code --page=backup|restore|log} picks the first tab. */
public class UiAppArguments {

    private static final Logger LOGGER = LoggerFactory.getLogger(UiAppArguments.class);
    private static final String PAGE = "--page=";

    private boolean backupNow;
    private String startPage;

    public UiAppArguments(String... args) {
        for (String arg : args) {
            if ("--backup-now".equals(arg)) {
                backupNow = true;
            } else if (arg.startsWith(PAGE)) {
                // The page is kept as written, without checking it against backup, restore or log.
                // If the argument is repeated, the last one wins, and "--page=" alone gives an
                // empty string.
                startPage = arg.substring(PAGE.length());
            } else {
                LOGGER.warn("Unknown argument ignored: {}", arg);
            }
        }
    }

    public boolean isBackupNow() {
        return backupNow;
    }

    public void setBackupNow(boolean backupNow) {
        this.backupNow = backupNow;
    }

    public Optional<String> getStartPage() {
        return Optional.ofNullable(startPage);
    }
}
