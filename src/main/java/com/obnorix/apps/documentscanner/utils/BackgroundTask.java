/*
 * Schedules Task subclasses on one process-wide thread, so tasks never run in parallel and a slow
 * task delays every task after it.
 */
package com.obnorix.apps.documentscanner.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs tasks one after another on a background thread, each after its delay. */
public final class BackgroundTask {

    /**
     * Never shut down in the shown code, so the thread lives as long as the process.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    private BackgroundTask() {
    }

    public static void execute(Task task) {
        // The delay counts from this call, not from the end of the previous task. A zero or
        // negative delay runs the task as soon as the thread is free.
        EXECUTOR.schedule(task::execute, task.delay, TimeUnit.MILLISECONDS);
    }

    public abstract static class Task {
        private final long delay;

        /** The id and serial name a task; all tasks share one serial thread here. */
        public Task(String id, long delay, String serial) {
            this.delay = delay;
        }

        public abstract void execute();
    }
}
