// Part of the stand-in for the backup agent service: POST /logs/delete.
package com.jalvelio.stubs.agent;

class LogEndpoints {

    private final Settings settings;
    private final Tasks tasks;

    LogEndpoints(Settings settings, Tasks tasks) {
        this.settings = settings;
        this.tasks = tasks;
    }

    void register(Router router) {
        router.post("/logs/delete", request -> {
            String days = request.requireQuery("days");
            try {
                return tasks.start(new LogDeletionTask(settings, Integer.parseInt(days.trim())));
            } catch (NumberFormatException e) {
                throw HttpError.badRequest("Query parameter days is not a number: " + days);
            }
        });
    }
}
