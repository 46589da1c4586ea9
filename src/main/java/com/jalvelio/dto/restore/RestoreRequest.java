package com.jalvelio.dto.restore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** The body of {@code POST /restore}: original paths of one source, restored under target (null: to their original place). */
public class RestoreRequest {

    private final String source;
    private final List<String> paths;
    private final String target;

    @JsonCreator
    public RestoreRequest(@JsonProperty("source") String source, @JsonProperty("paths") List<String> paths,
            @JsonProperty("target") String target) {
        this.source = source;
        this.paths = paths;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getTarget() {
        return target;
    }
}
