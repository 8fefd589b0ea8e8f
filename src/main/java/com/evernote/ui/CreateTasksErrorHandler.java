package com.evernote.ui;

/**
 * Error filter for the task-creation launch stream: logs the error and always lets it through.
 */
class CreateTasksErrorHandler implements i.a.k0.k_2 {
    final HomeActivity activity;

    CreateTasksErrorHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean test(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        HomeActivity.log.error("createTasksBlockingLaunch - error", throwable);
        // Always true, so every error passes this filter.
        return true;
    }
}
