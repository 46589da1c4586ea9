package com.jalvelio.dto.restore;

import com.jalvelio.dto.browse.BrowseEntry;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A source the agent can restore from, as {@code GET /restore/files} lists it: the backup ({@link #BACKUP}) or an
 * imported snapshot (named by its folder on the agent's machine), with its files under their original paths.
 */
public class RestoreSource {

    public static final String BACKUP = "backup";

    private final String name;
    private final List<BrowseEntry> files;

    @JsonCreator
    public RestoreSource(@JsonProperty("name") String name, @JsonProperty("files") List<BrowseEntry> files) {
        this.name = name;
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public List<BrowseEntry> getFiles() {
        return files;
    }
}
