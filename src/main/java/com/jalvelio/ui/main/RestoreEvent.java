package com.jalvelio.ui.main;

/** The user asks to restore: the main window brings My Backups to the front and starts its restore. */
class RestoreEvent {
}
