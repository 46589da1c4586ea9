package com.jalvelio.ui.main;

/** The user ends the program: the main window saves its placement and exits. */
class ExitEvent {
}
