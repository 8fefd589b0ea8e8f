package lib.common.service.state.resume;

/**
 * Remembers the app's returns to the foreground: how many there were in this process and when the
 * last one happened.
 */
public final class ResumeTracker {

    private static final ResumeTracker INSTANCE = new ResumeTracker();

    private int resumeCount;
    private long lastResumeTime;

    private ResumeTracker() {
    }

    public static ResumeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onAppResumed() {
        resumeCount++;
        lastResumeTime = System.currentTimeMillis();
    }
}
