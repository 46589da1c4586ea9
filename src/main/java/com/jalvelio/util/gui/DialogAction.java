/*
 * Declares a package-private enum of four constants, each with an empty class body.
 */
package com.jalvelio.util.gui;

enum DialogAction {
    SUBMIT {
    },
    CANCEL {
    },
    VERIFY {
    },
    SHOW_FOCUS {
    };

}
