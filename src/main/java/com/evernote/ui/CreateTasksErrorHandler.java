/*
 * RxJava predicate for the task-creation launch that logs each error and returns true for every
 * throwable.
 */
package com.evernote.ui;

class CreateTasksErrorHandler implements io.reactivex.functions.Predicate<Throwable> {
    final HomeActivity activity;

    CreateTasksErrorHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        HomeActivity.log.error("createTasksBlockingLaunch - error", throwable);
        return true;
    }
}
