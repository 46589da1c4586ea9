// Part of the stand-in for the backup agent service: a task running on its own thread.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.tasks.TaskErrorResult;
import com.jalvelio.dto.tasks.TaskLogEntry;
import com.jalvelio.dto.tasks.TaskLogLevel;
import com.jalvelio.dto.tasks.TaskLogPage;
import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.dto.tasks.TaskStatusCompoundProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.dto.tasks.TaskStatusType;
import com.jalvelio.dto.tasks.TaskStatusValue;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** run() does the work; it ends in a success, a Failure, any exception (its message) or a cancel. */
public abstract class AgentTask {

    public static final int EXIT_FAILED = 1;
    public static final int EXIT_CANCELLED = 2;
    public static final String CANCELLED = "Cancelled by user";

    private final String id = UUID.randomUUID().toString();
    private final long time = System.currentTimeMillis();
    private final String typeName;
    private final List<TaskLogEntry> log = new ArrayList<>();
    private volatile TaskStatusType state = TaskStatusType.QUEUED;
    private volatile TaskStatusValue value;
    private volatile TaskResult result;
    private volatile boolean cancelled;
    private Thread thread;
    private File logDir;
    private String logPrefix;

    protected AgentTask(String typeName) {
        this.typeName = typeName;
    }

    protected abstract TaskSuccessResult run() throws Exception;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    /** When the task was started (epoch ms): the time in its log's name. */
    public long getTime() {
        return time;
    }

    /** The task's log goes into logDir as {@code <prefix>_<time>.log}, with its summary beside it. */
    protected void keepLog(File logDir, String prefix) {
        this.logDir = logDir;
        this.logPrefix = prefix;
    }

    /** The text of the {@code .log_summary}: the lines that say what the task did; the outcome is added to it. */
    protected String summary() {
        return "";
    }

    public TaskStatus getStatus() {
        return new TaskStatus(state, value);
    }

    /** null until COMPLETED. */
    public TaskResult getResult() {
        return result;
    }

    /** Entries at index >= from with level >= minimum, at most limit; lastEntryIndex is the last one's index. */
    public TaskLogPage getLog(TaskLogLevel minimum, int from, int limit) {
        List<TaskLogEntry> page = new ArrayList<>();
        int last = from - 1;
        synchronized (log) {
            for (int i = Math.max(0, from); i < log.size() && page.size() < limit; i++) {
                if (log.get(i).getLevel().compareTo(minimum) >= 0) {
                    page.add(log.get(i));
                    last = i;
                }
            }
        }
        return new TaskLogPage(page, last);
    }

    synchronized void start() {
        thread = new Thread(this::execute, typeName + "-" + id);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void cancel() {
        if (state != TaskStatusType.COMPLETED) {
            cancelled = true;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    private void execute() {
        state = TaskStatusType.ACTIVE;
        TaskResult outcome = new TaskResult();
        try {
            checkCancelled();
            outcome.setSuccess(run());
        } catch (Failure e) {
            outcome.setError(fail(e.exitCode, e.getMessage()));
        } catch (Exception | Error e) {
            if (cancelled || e instanceof InterruptedException) {
                warn(CANCELLED);
                outcome.setError(error(EXIT_CANCELLED, CANCELLED));
            } else {
                outcome.setError(fail(EXIT_FAILED, e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
        result = outcome;
        if (logPrefix != null) {
            writeLog(outcome);
        }
        state = TaskStatusType.COMPLETED;
    }

    private void writeLog(TaskResult outcome) {
        String name = logPrefix + "_" + time;
        StringBuilder text = new StringBuilder();
        synchronized (log) {
            log.forEach(entry -> text.append(entry.getLevel()).append(' ').append(entry.getMessage()).append('\n'));
        }
        String end = outcome.getError() == null ? "Completed successfully" : "Failed: " + outcome.getError().getMessage();
        try {
            Files.createDirectories(logDir.toPath());
            Files.writeString(new File(logDir, name + ".log").toPath(), text + end + "\n");
            Files.writeString(new File(logDir, name + ".log_summary").toPath(), summary() + end + "\n");
        } catch (IOException e) {
            outcome.setError(error(EXIT_FAILED, "The log could not be written: " + e.getMessage()));
        }
    }

    private TaskErrorResult fail(int exitCode, String message) {
        error(message);
        return error(exitCode, message);
    }

    private static TaskErrorResult error(int exitCode, String message) {
        TaskErrorResult error = new TaskErrorResult();
        error.setExitCode(exitCode);
        error.setMessage(message);
        return error;
    }

    protected void log(TaskLogLevel level, String message) {
        synchronized (log) {
            log.add(new TaskLogEntry(level, message));
        }
    }

    protected void info(String message) {
        log(TaskLogLevel.INFO, message);
    }

    protected void warn(String message) {
        log(TaskLogLevel.WARN, message);
    }

    protected void error(String message) {
        log(TaskLogLevel.ERROR, message);
    }

    protected void progress(TaskStatusValue value) {
        this.value = value;
    }

    protected void progress(String message, long position, long maximum) {
        progress(new TaskStatusGenericProgress(new TaskProgress(message, position, maximum)));
    }

    protected void progress(TaskProgress all, TaskProgress sub) {
        progress(new TaskStatusCompoundProgress(all, sub));
    }

    /** Sleeps; a cancel ends it with InterruptedException. */
    protected void pause(long millis) throws InterruptedException {
        checkCancelled();
        Thread.sleep(millis);
    }

    protected void checkCancelled() throws InterruptedException {
        if (cancelled || Thread.interrupted()) {
            throw new InterruptedException(CANCELLED);
        }
    }

    /** Ends the task with an error result carrying this exit code and message. */
    public static class Failure extends Exception {

        private static final long serialVersionUID = 1L;

        final int exitCode;

        public Failure(String message) {
            this(EXIT_FAILED, message);
        }

        public Failure(int exitCode, String message) {
            super(message);
            this.exitCode = exitCode;
        }
    }
}
