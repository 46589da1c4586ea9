package com.jalvelio.ui.rollup.progress;

/** A local-copy rollup task has ended. */
public class RollupCompletedEvent {
}
