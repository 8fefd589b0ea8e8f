// Stand-in for the ThirtyInch presenter library (not served): a presenter that a view attaches to
// and detaches from, and that tells observers each change of its state.
package net.grandcentrix.thirtyinch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lives from create() to destroy(); between them a view may attach and detach many times. Each
 * move goes INITIALIZED, VIEW_ATTACHED, VIEW_DETACHED, DESTROYED in the order its calls allow.
 */
public abstract class TiPresenter<V extends TiView> {
    public enum State {
        INITIALIZED, VIEW_DETACHED, VIEW_ATTACHED, DESTROYED
    }

    private final List<TiLifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private State state = State.INITIALIZED;
    private V view;

    public State getState() {
        return state;
    }

    public V getView() {
        return view;
    }

    public Removable addLifecycleObserver(final TiLifecycleObserver observer) {
        observers.add(observer);
        return () -> observers.remove(observer);
    }

    public void create() {
        if (state != State.INITIALIZED) {
            return;
        }
        moveTo(State.VIEW_DETACHED, false);
        onCreate();
        moveTo(State.VIEW_DETACHED, true);
    }

    public void attachView(V view) {
        if (state == State.INITIALIZED) {
            throw new IllegalStateException("Presenter is not created, call create() first");
        }
        if (state == State.DESTROYED) {
            throw new IllegalStateException("Presenter is destroyed");
        }
        if (this.view == view) {
            return;
        }
        if (this.view != null) {
            detachView();
        }
        this.view = view;
        moveTo(State.VIEW_ATTACHED, false);
        onAttachView(view);
        moveTo(State.VIEW_ATTACHED, true);
    }

    public void detachView() {
        if (state != State.VIEW_ATTACHED) {
            return;
        }
        moveTo(State.VIEW_DETACHED, false);
        onDetachView();
        view = null;
        moveTo(State.VIEW_DETACHED, true);
    }

    public void destroy() {
        if (state == State.INITIALIZED || state == State.DESTROYED) {
            return;
        }
        detachView();
        moveTo(State.DESTROYED, false);
        onDestroy();
        moveTo(State.DESTROYED, true);
        observers.clear();
    }

    protected void onCreate() {
    }

    protected void onAttachView(V view) {
    }

    protected void onDetachView() {
    }

    protected void onDestroy() {
    }

    private void moveTo(State newState, boolean hasLifecycleMethodBeenCalled) {
        state = newState;
        for (TiLifecycleObserver observer : observers) {
            observer.onChange(newState, hasLifecycleMethodBeenCalled);
        }
    }
}
