package com.jalvelio.ui.folders;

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
