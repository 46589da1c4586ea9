/*
 * Immutable JSON value for one file-system entry: Jackson builds it through the annotated
 * constructor from five named properties and writes it back out through the getters.
 */
package com.jalvelio.dto.browse;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

// A file or folder on the agent's machine, as GET/POST /browse/... report it; lastModified in epoch milliseconds.
public class BrowseEntry {

    private final String path;
    private final boolean directory;
    private final boolean exists;
    private final long length;
    private final long lastModified;

    @JsonCreator
    public BrowseEntry(@JsonProperty("path") String path, @JsonProperty("directory") boolean directory,
            @JsonProperty("exists") boolean exists, @JsonProperty("length") long length,
            @JsonProperty("lastModified") long lastModified) {
        this.path = path;
        this.directory = directory;
        this.exists = exists;
        this.length = length;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * exists() has no get/is prefix, so this annotation is what makes Jackson write it as the
     * "exists" property; without it the flag would drop out of the JSON.
     */
    @JsonProperty("exists")
    public boolean exists() {
        return exists;
    }

    public long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }
}
