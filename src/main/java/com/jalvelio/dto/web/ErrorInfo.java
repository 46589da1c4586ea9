/*
 * Immutable error report with a title and an error text, each taken from the JSON property of that
 * name and null when absent.
 */
package com.jalvelio.dto.web;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ErrorInfo {

    private final String title;
    private final String error;

    @JsonCreator
    public ErrorInfo(@JsonProperty("title") String title, @JsonProperty("error") String error) {
        this.title = title;
        this.error = error;
    }

    public String getTitle() {
        return title;
    }

    public String getError() {
        return error;
    }
}
