package com.evernote.lifecycle;

/**
 * Wrapper to emit current lifecycle events
 */
class LifecycleRelay {

    /**
     * Passes only events in which the screen is no longer visible
     */
    private static final io.reactivex.functions.Predicate<LifecycleEvent> visibleFilter = new io.reactivex.functions.Predicate<LifecycleEvent>() {
        @Override
        public boolean test(LifecycleEvent event) throws Exception {
            // Passes SAVE_STATE, STOP and DESTROY, the events whose mVisible is false.
            return !event.mVisible;
        }
    };

    /**
     * Emitter of lifecycle events
     */
    private final io.reactivex.subjects.PublishSubject<LifecycleEvent> subject = io.reactivex.subjects.PublishSubject.create();

    public LifecycleRelay() {}

    /**
     * Emits the first event in which the screen is no longer visible
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public io.reactivex.Observable<LifecycleEvent> observeVisible() {
        // Takes only the first matching event, so subscribers get one signal and then completion;
        // events emitted before subscribing are not replayed to them.
        return subject.filter(visibleFilter).take(1L);
    }

    /**
     * For when the activity emits base lifecycle events
     */
    public void emit(LifecycleEvent event) {
        subject.onNext(event);
    }
}
