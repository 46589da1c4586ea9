/*
 * Runs work on a SwingWorker background thread and reports the outcome on the EDT. In
 * doRequestForObject, doInBackground runs the supplier, and done, on the EDT, passes the outcome
 * to exactly one of the two handlers. CommandChain runs several Runnables in a single background
 * task, with handlers set fluently before start.
 */
package com.jalvelio.ui;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Runs requests off the EDT and hands their outcome to handlers on the EDT. A failure handler receives the
 * exception the request threw (an {@link Error} wrapped in a RuntimeException).
 */
@Component
public class AsyncRequestService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncRequestService.class);

    public CommandChain commandChain(Runnable... commands) {
        return new CommandChain(commands);
    }

    public <T> void doRequestForObject(Supplier<T> request, Consumer<T> onSuccess, Consumer<Throwable> onFailure) {
        new SwingWorker<T, Void>() {
            @Override
            protected T doInBackground() {
                // An exception thrown here is caught by SwingWorker and comes back in done as the
                // cause of an ExecutionException.
                return request.get();
            }

            @Override
            protected void done() {
                T result;
                try {
                    // done runs only after doInBackground has finished, so get returns at once
                    // instead of blocking the EDT.
                    result = get();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the catch cleared, then reports the
                    // interruption as the failure.
                    Thread.currentThread().interrupt();
                    onFailure.accept(e);
                    return;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    onFailure.accept(cause instanceof Exception ? cause : new RuntimeException(cause));
                    return;
                }
                onSuccess.accept(result);
            }
        }.execute();
    }

    /** Commands run one after the other; the first exception stops the chain. */
    public class CommandChain {

        private final Runnable[] commands;
        private Runnable successHandler = () -> { };
        /**
         * Used when no failure handler is set: the exception is only logged.
         */
        private Consumer<Throwable> failureHandler = t -> LOGGER.error("Request failed", t);

        CommandChain(Runnable[] commands) {
            // Copies the array so that later changes to the caller's array do not change the
            // chain.
            this.commands = commands.clone();
        }

        public CommandChain withSuccessHandler(Runnable successHandler) {
            this.successHandler = successHandler;
            return this;
        }

        public CommandChain withFailureHandler(Consumer<Throwable> failureHandler) {
            this.failureHandler = failureHandler;
            return this;
        }

        public void start() {
            // The failure handler is read at this call, the success handler only when done runs;
            // calling start again runs every command again.
            doRequestForObject(() -> {
                for (Runnable command : commands) {
                    command.run();
                }
                return null;
            }, result -> successHandler.run(), failureHandler);
        }
    }
}
