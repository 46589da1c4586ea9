package com.jalvelio.agentframework.selection.filters;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Accepts files whose name matches one of the {@link Filter} specs (e.g. {@code *.log}), ignoring case.
 */
public class StandardFileFilter implements FileFilter {

    private final String description;
    private final List<Pattern> patterns;

    private StandardFileFilter(String description, List<Pattern> patterns) {
        this.description = description;
        this.patterns = patterns;
    }

    /**
     * @param description optional text for {@link #toString()}
     * @param extensions  specs such as {@code *.log}
     */
    public static StandardFileFilter getExtensionFileInstance(String description, String[] extensions) {
        return new StandardFileFilter(description != null ? description : String.join(", ", extensions),
                Arrays.stream(extensions).map(Filter::toPattern).collect(Collectors.toList()));
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        return patterns.stream().anyMatch(p -> p.matcher(name).matches());
    }

    @Override
    public String toString() {
        return description;
    }
}
