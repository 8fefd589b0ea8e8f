package com.evernote.lifecycle;

/**
 * Wrapper to emit current lifecycle events
 */
class LifecycleRelay {

    /**
     * Passes only events in which the screen is no longer visible
     */
    private static final i.a.k0.k_2<LifecycleEvent> visibleFilter = new i.a.k0.k_2<LifecycleEvent>() {
        @Override
        public boolean test(LifecycleEvent event) throws Exception {
            // Passes SAVE_STATE, STOP and DESTROY, the events whose mVisible is false.
            return !event.mVisible;
        }
    };

    /**
     * Emitter of lifecycle events
     */
    private final i.a.r0.a<LifecycleEvent> subject = i.a.r0.a.O0();

    public LifecycleRelay() {}

    /**
     * Emits the first event in which the screen is no longer visible
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public i.a.u<LifecycleEvent> observeVisible() {
        // Takes only the first matching event, so subscribers get one signal and then completion;
        // events emitted before subscribing are not replayed to them.
        return subject.K(visibleFilter).A0(1L);
    }

    /**
     * For when the activity emits base lifecycle events
     */
    public void emit(LifecycleEvent event) {
        subject.onNext(event);
    }
}
