package com.jalvelio.agentconsole.boot.guipolicy;

import com.google.common.base.Supplier;

import java.io.FilePermission;
import java.net.SocketPermission;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.time.temporal.TemporalAmount;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

/**
 * Checks file permissions against the granted set and feeds every check to the logging pipelines.
 * Permissions other than files are always allowed.
 */
class GuiPolicy extends Policy {

    /**
     * One permit per thread: a nested check on the same thread is refused the permit, while checks
     * on other threads are never blocked by it.
     */
    private static final ThreadLocal<Semaphore> impliesSemaphore = ThreadLocal.withInitial(() -> new Semaphore(1));

    /**
     * Consumer for permission events to write
     */
    private final Consumer<PermissionEvent<?>> logger;

    /**
     * Set of file system accesses deemed acceptable by the policy
     */
    private final Set<FilePermission> granted;

    /**
     * Fail access not contained in granted set
     */
    private final boolean failDeniedAccess;

    /**
     * Factory for generating stack traces
     */
    private final StackTraceFactory stackTraceFactory;

    /**
     * Instantiate a new log policy
     *
     * <p>
     * The log policy can either fail access that is not contained in the granted set,
     * or only log it and allow it.
     *
     * @param granted set of file system access that is deemed acceptable in the GUI
     * @param logAllowedAccess log permitted file system operations that match the granted set
     * @param logDeniedAccess log denied file system operations that don't match the granted set
     * @param logEdtIO log IO being performed in the EDT
     * @param failDeniedAccess fail access not permitted by the granted set
     * @param logger consumer of log events to write
     * @param duplicateSuppressionDuration duration for which identical events are suppressed
     * @param suppressFilePaths list of paths to suppress logging for
     */
    GuiPolicy(Set<FilePermission> granted, boolean logAllowedAccess, boolean logDeniedAccess, boolean logEdtIO, boolean failDeniedAccess, Consumer<String> logger, TemporalAmount duplicateSuppressionDuration, List<String> suppressFilePaths) {
        this.granted = granted;
        this.failDeniedAccess = failDeniedAccess;
        stackTraceFactory = new StackTraceFactory();
        // Both pipelines share this consumer, so all their lines reach the logger through one
        // instance.
        ThreadingEventConsumer<String> singleThreadedLogger = ThreadingEventConsumer.<String>builder()
                .setThreadName("fsaccess-log")
                .setChild(logger)
                .build();
        if (logAllowedAccess || logDeniedAccess || logEdtIO) {
            SplittingEventConsumer.Builder<String> logPipelineBuilder = SplittingEventConsumer.builder();
            if (logAllowedAccess || logDeniedAccess) {
                // All permissions classes we're interested in are in FilePermission
                logPipelineBuilder.addPipeline(PermissionEventPipeline.builder()
                    .addPredicate(new ResultPermissionEventPredicate(logAllowedAccess, logDeniedAccess))
                    .addPredicate(new FilePathPermissionEventSuppressionPredicate(suppressFilePaths))
                    .addPredicate(new FrequentPermissionEventSuppressionPredicate(duplicateSuppressionDuration))
                    .setMapper(new FileAccessPermissionEventMapper())
                    .setConsumer(singleThreadedLogger)
                    .build(), FilePermission.class);
            }
            // This pipeline receives both file and socket permissions, but only those checked on
            // the EDT pass its predicate.
            if (logEdtIO) {
                logPipelineBuilder.addPipeline(PermissionEventPipeline.builder()
                    .addPredicate(new EdtPermissionEventPredicate())
                    .addPredicate(new FrequentPermissionEventSuppressionPredicate(duplicateSuppressionDuration))
                    .setMapper(new EdtPermissionEventMapper())
                    .setConsumer(singleThreadedLogger)
                    .build(), FilePermission.class, SocketPermission.class);
            }
            this.logger = logPipelineBuilder.build();
        }
        else {
            // With every logging flag off, events are simply dropped.
            this.logger = (e) -> {};
        }
    }

    @Override
    public boolean implies(ProtectionDomain domain, Permission permission) {
        // Guard against re-entrant checks triggered while handling this one,
        // which would otherwise recurse into a stack overflow
        if (impliesSemaphore.get().tryAcquire()) {
            try {
                boolean nominalResult = permitAccess(permission);
                // When failDeniedAccess is false every access is allowed, and the nominal result
                // is only logged.
                boolean actualResult = failDeniedAccess ? nominalResult : true;
                // The trace is taken lazily from whichever thread first asks for it, not
                // necessarily the thread doing the access.
                Supplier<StackTrace> stackTraceSupplier = () -> stackTraceFactory.getStackTrace(StackTraceUtil.getRelevantStackFrames(Thread.currentThread().getStackTrace()));
                PermissionEvent<Permission> event = new DefaultPermissionEvent<>(permission, nominalResult, actualResult, stackTraceSupplier);
                logger.accept(event);
                return actualResult;
            }
            catch (Exception ex) {
                // After an exception, control reaches the final return true, so access is allowed
                // even when failDeniedAccess is set.
                System.err.println("Error validating access to " + permission.getName());
                ex.printStackTrace();
            }
            finally {
                impliesSemaphore.get().release();
            }
        }
        // Also reached by nested checks on the same thread, which are allowed without being
        // logged.
        return true;
    }

    /**
     * A file permission passes only if some granted permission implies it, so an empty granted set
     * denies all file access. Every other permission passes.
     */
    private boolean permitAccess(Permission perm) {
        if (perm instanceof FilePermission) {

            for (FilePermission grantedPerm : granted) {
                if (grantedPerm.implies(perm)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

}
