package com.jalvelio.ui.rollup.progress;

/** The user hid the local-copy rollup progress: the console ends while the agent goes on. */
public class RollupProgressHideEvent {
}
