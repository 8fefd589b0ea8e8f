package com.evernote.ui;

/**
 * Waits off the main thread until the splash is done (its time is up, or an ad was skipped), then
 * goes on with the launch on the main thread.
 */
class ResumeLaunchTask implements Runnable {
    /** Longest wait, so that a lost wake-up can't hold the launch forever. */
    static final long MAX_WAIT_MS = 5000L;

    private final HomeActivity activity;

    ResumeLaunchTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long deadline = System.currentTimeMillis() + MAX_WAIT_MS;
        synchronized (HomeActivity.Companion.getNotifyLock()) {
            while (!activity.getMainLockNotified() && !activity.isFinishing()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    HomeActivity.Companion.getNotifyLock().wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    HomeActivity.proceedWithPrivacyCheck(activity);
                }
            }
        });
    }
}
