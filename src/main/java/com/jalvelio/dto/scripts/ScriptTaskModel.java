/*
 * Pairs the optional pre and post script settings for one task.
 */
package com.jalvelio.dto.scripts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

public class ScriptTaskModel {

    private final Optional<PreScriptModel> pre;
    private final Optional<PostScriptModel> post;

    @JsonCreator
    public ScriptTaskModel(@JsonProperty("pre") Optional<PreScriptModel> pre,
            @JsonProperty("post") Optional<PostScriptModel> post) {
        // A null argument becomes Optional.empty(), so getPre() and getPost() never return null.
        this.pre = pre == null ? Optional.empty() : pre;
        this.post = post == null ? Optional.empty() : post;
    }

    public Optional<PreScriptModel> getPre() {
        return pre;
    }

    public Optional<PostScriptModel> getPost() {
        return post;
    }
}
