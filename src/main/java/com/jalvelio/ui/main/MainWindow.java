package com.jalvelio.ui.main;

interface MainWindow {

    /** Brings the tab to the front: "backup", "restore" or "log". */
    void showPage(String page);

    void switchToLogPanel();

    void switchToBackupPanel();

    void switchToRestorePanel();
}
