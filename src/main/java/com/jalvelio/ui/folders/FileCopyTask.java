/*
 * Copies the files of one directory into another and reports progress while doing so. configure
 * must run before doTask: it validates both paths and builds the extension filter. doTask first
 * walks the source with the same filter and recursion flag to count files into max. It then runs
 * DirCopier with a callback that records the current file and advances the counter. From these
 * values getTaskProgress reports the file name, the position and the total.
 */
package com.jalvelio.ui.folders;

import com.jalvelio.agentframework.selection.filters.StandardFileFilter;
import com.jalvelio.agentframework.tasks.GenericTask;
import com.jalvelio.agentframework.tasks.dto.TaskDto;
import com.jalvelio.dto.tasks.TaskStatusValue;
import com.jalvelio.util.file.DirCopier;
import com.jalvelio.util.file.FileIterationCallback;
import com.jalvelio.util.file.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileCopyTask implements GenericTask {

    private final static Logger LOGGER = LoggerFactory.getLogger(FileCopyTask.class);

    protected FileCopyParameters params;
    protected FileFilter filter;

    private String currentFilename = "";
    private long currentValue = 0;
    protected long max = 0;
    protected boolean success = true;
    protected boolean done = false;

    FileCopyTask(FileCopyParameters params) {
        this.params = params;
    }

    /**
     * Configures the copy task based on the copy parameters.
     */
    void configure() throws NullPointerException, FileNotFoundException, IllegalArgumentException {
        if (params.getFrom() == null) {
            throw new NullPointerException("from");
        }

        if (params.getTo() == null) {
            throw new NullPointerException("to");
        }

        if (!params.getFrom().exists()) {
            throw new FileNotFoundException(params.getFrom().getAbsolutePath());
        }

        if (!params.getTo().exists()) {
            throw new FileNotFoundException(params.getTo().getAbsolutePath());
        }

        if (!params.getFrom().isDirectory()) {
            throw new IllegalArgumentException(params.getFrom().getAbsolutePath());
        }

        if (!params.getTo().isDirectory()) {
            throw new IllegalArgumentException(params.getTo().getAbsolutePath());
        }

        if (params.getExts() != null && params.getExts().length > 0) {
            // filter stays null when no extensions are given.
            filter = StandardFileFilter.getExtensionFileInstance(null, params.getExts());
        }
    }

    /**
     * Each file the walk visits adds one to max, so 3 matching files give a total of 3. The method
     * always returns true, so doTask always goes on to the copy.
     */
    public boolean beforeCopy() {
        final FileIterationCallback callback = new FileIterationCallback() {
            @Override
            public boolean executeFile(final File f) {
                max++;
                return true;
            }
        };

        FileUtils.eachFile(params.getFrom(), callback, params.isRecursive(), filter);
        return true;
    }

    @Override
    public void doTask() {
        if (!beforeCopy()) {
            return;
        }

        // This runs each time DirCopier calls back. After the second call, progress shows that
        // file's path with a value of 2 out of max.
        final FileIterationCallback callback = new FileIterationCallback() {
            @Override
            public boolean executeFile(final File f) {
                currentFilename = f.getAbsolutePath();
                currentValue++;

                return true;
            }
        };

        try {
            (new DirCopier(params.getFrom(), params.getTo(), filter, params.isRecursive(), callback)).copy();
            success = true;
        } catch (IOException e) {
            success = false;
            LOGGER.warn("IOException", e);
            return;
        }

        done = true;
    }

    FileCopyParameters getParams() {
        return params;
    }

    FileFilter getFilter() {
        return filter;
    }

    boolean isDone() {
        return done;
    }

    boolean isSuccess() {
        return success;
    }

    public boolean cancelTask() {
        return true;
    }

    @Override
    public TaskStatusValue getTaskProgress() {
        return TaskDto.toGenericProgress(currentFilename, currentValue, max);
    }
}
