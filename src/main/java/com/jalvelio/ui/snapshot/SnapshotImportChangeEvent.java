package com.jalvelio.ui.snapshot;

/** A snapshot was imported: the agent has a new restore source. */
public class SnapshotImportChangeEvent {
}
