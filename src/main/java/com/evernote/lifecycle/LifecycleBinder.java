/*
 * Collects static factories that return RxJava 2 transformers tied to an activity, a fragment, a
 * tag or a presenter. The activity and fragment factories register with the shared
 * ActivityRxHelper and pass the returned Registration to a lifecycle transformer. That transformer
 * ends the stream when the holder's observeVisible stream signals and, if retain was set, removes
 * the entry afterwards. The tag factories validate their arguments and, when removeOnFinish is
 * true, record the tag with the activity through addDisposable. singleFromCallable starts its work
 * at once on the computation scheduler.
 */
package com.evernote.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.rx.lifecycle.rank.RankFunction;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.internal.operators.flowable.FlowableSingleSingle;
import io.reactivex.ObservableTransformer;

import net.grandcentrix.thirtyinch.TiPresenter;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Provides rxjava2 lifecycle binding so they automatically clean up.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class LifecycleBinder {

    // region Activity and fragment binding

    public static io.reactivex.CompletableTransformer bindActivityCompletable(@NonNull final Activity activity) {
        // Registers with the default tag and retain on, so the registration is removed when the
        // completable ends or is disposed.
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(activity, null, "DEFAULT_TAG", true);
        return new CompletableLifecycleTransformer(rxHelper, config);
    }

    /**
     * Binds to the activity with the default tag, retaining by default.
     */
    public static <T> io.reactivex.MaybeTransformer<T, T> bindActivity(@NonNull final Activity activity) {
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(activity, null, "DEFAULT_TAG", true);
        return new FlowableLifecycleTransformer(rxHelper, config);
    }

    // Works like bindActivity, but the caller picks the tag and whether the registration is
    // removed afterwards; the activity must also implement Rebindable.
    public static <T, S extends Activity & Rebindable> io.reactivex.MaybeTransformer<T, T> bindActivityWithTag(@NonNull final S activity, @NonNull final String tag, boolean retain) {
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(activity, null, tag, retain);
        return new FlowableLifecycleTransformer(rxHelper, config);
    }

    // Registers with a null activity and the fragment instead, using the default tag and retain
    // on.
    public static <T> io.reactivex.MaybeTransformer<T, T> bindFragment(@NonNull final Fragment fragment) {
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(null, fragment, "DEFAULT_TAG", true);
        return new FlowableLifecycleTransformer(rxHelper, config);
    }

    // Returns an ObservableTransformer that completes the observable on the holder's first
    // observeVisible item.
    public static <T> ObservableTransformer<T, T> bindActivitySingle(@NonNull final Activity activity) {
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(activity, null, "DEFAULT_TAG", true);
        return new ObservableLifecycleTransformer(rxHelper, config);
    }

    public static <T> ObservableTransformer<T, T> bindFragmentSingle(@NonNull final Fragment fragment) {
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(null, fragment, "DEFAULT_TAG", true);
        return new ObservableLifecycleTransformer(rxHelper, config);
    }

    // Returns a SingleTransformer; the bound single fails with CancellationException if the
    // lifecycle signal arrives first.
    public static <T> SingleTransformer<T, T> bindActivityMaybe(@NonNull final Activity activity) {
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(activity, null, "DEFAULT_TAG", true);
        return new SingleLifecycleTransformer(rxHelper, config);
    }

    public static <T> SingleTransformer<T, T> bindFragmentMaybe(@NonNull final Fragment fragment) {
        final ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        ActivityRxHelper.Registration config = ActivityRxHelper.register(null, fragment, "DEFAULT_TAG", true);
        return new SingleLifecycleTransformer(rxHelper, config);
    }

    /**
     Creates a text description of a fragment: the indexes of it and its parents within
     their fragment managers, followed by its id and tag.
     */
    public static String describeFragment(final Fragment f) {
        // For a fragment at index 2 of its manager, whose parent sits at index 0 of its own
        // manager, with id 5 and tag "x", the result is "0-2/5/x"; a missing tag prints as null.
        final StringBuilder fragBldr = new StringBuilder();
        buildFragmentPath(f, fragBldr);
        fragBldr.append("/");

        final String tag = f.getTag();
        fragBldr.append(f.getId())
                .append("/")
                .append(tag == null ? "null" : tag);

        return fragBldr.toString();
    }

    /**
     * Recursively builds a series of indexes delineating the level and index of every fragment.
     */
    private static void buildFragmentPath(final Fragment fragment, final StringBuilder b) {
        // Parents are written first, so indexes run from the outermost fragment to the innermost,
        // each level separated by a dash.
        if (fragment.getParentFragment() != null) {
            buildFragmentPath(fragment.getParentFragment(), b);
            b.append("-");
        }
        // When there is no manager, or the fragment is absent from its list, this level adds no
        // index.
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            List<Fragment> siblings = manager.getFragments();
            if (siblings != null && !siblings.isEmpty()) {
                for (int bx = 0; bx < siblings.size(); bx++) {
                    // The first equal entry wins, so the index is the fragment's position in
                    // getFragments order.
                    if (fragment.equals(siblings.get(bx))) {
                        b.append(bx);
                        break;
                    }
                }
            }
        }
    }

    // endregion

    public static <T> ObservableTransformer<T, T> bindLifecycleEvents(@NonNull RankFunction<T> lifecycleObservable) {
        return new MaxRankCollector(lifecycleObservable);
    }

    // region Secondary streams

    public static io.reactivex.CompletableTransformer bindCompletableWithRemoval(@NonNull Object tag, @Nullable Activity activity, boolean removeOnFinish) {
        // Validation runs at call time, so a null activity with removeOnFinish true throws before
        // any stream is built.
        checkRemoveOnFinish(tag, activity, removeOnFinish);
        return new BindCompletableTransformer(tag);
    }

    /**
     * When removeOnFinish is true, registers the tag with the activity;
     * the activity is then required.
     */
    private static void checkRemoveOnFinish(final @NonNull Object tag, @Nullable Activity activity, boolean removeOnFinish) {
        if (removeOnFinish) {
            if (activity == null) {
                throw new IllegalArgumentException("If removeOnFinish is true, then the activity can't be null");
            }
            ActivityRxHelper.getInstance().addDisposable(tag, activity);
        }
    }

    /**
     * Provides a binding to an observable using a tag.
     */
    public static <T> io.reactivex.MaybeTransformer<T, T> bindWithRemoval(@NonNull Object tag, @Nullable Activity activity, boolean removeOnFinish) {
        checkRemoveOnFinish(tag, activity, removeOnFinish);
        return new BindSourceTransformer(tag);
    }

    // The callable starts on a computation worker as soon as this method runs, not on
    // subscription. The AsyncProcessor keeps the final value, so every subscriber, early or late,
    // gets the same result from a single run of the callable.
    public static <R> Single<R> singleFromCallable(Callable<? extends R> callable) {

        final Scheduler get_scheduler = io.reactivex.schedulers.Schedulers.computation();

        io.reactivex.processors.AsyncProcessor s = io.reactivex.processors.AsyncProcessor.create();
        final Scheduler.Worker w = get_scheduler.createWorker();

        // CallableRunnable disposes this worker itself once the call finishes.
        w.schedule(new CallableRunnable(s, callable, w));

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new FlowableSingleSingle<>(s, null));
    }
    // endregion

    // region View Lifecycle - Thirtyinch

    public static <T> io.reactivex.FlowableTransformer<T, T> bindViewLifecycle(@NonNull TiPresenter presenter) {
        return new StateGateObservableSource(
                TiPresenter.State.VIEW_ATTACHED,
                TiPresenter.State.INITIALIZED,
                TiPresenter.State.VIEW_DETACHED,
                presenter);
    }

    public static <T> ObservableTransformer<T, T> bindViewLifecycleSingle(@NonNull TiPresenter presenter) {
        return new StateGateObservable(
                TiPresenter.State.VIEW_ATTACHED,
                TiPresenter.State.INITIALIZED,
                TiPresenter.State.VIEW_DETACHED,
                presenter);
    }

    public static io.reactivex.CompletableTransformer bindLifecycleCompletable(@NonNull TiPresenter presenter) {
        return new ViewAttachedCompletable(presenter);
    }

    // Supplies only VIEW_ATTACHED, with null for the other two states that bindViewLifecycleSingle
    // passes.
    public static <T> ObservableTransformer<T, T> bindAttachSingle(@NonNull TiPresenter presenter) {
        return new StateGateObservable(
                TiPresenter.State.VIEW_ATTACHED,
                null,
                null,
                presenter);
    }

    public static <T> SingleTransformer<T, T> bindLifecycleMaybe(@NonNull TiPresenter presenter) {
        return new StateGateSingle(presenter);
    }

    // endregion

    public static <T> io.reactivex.MaybeTransformer<T, T> bindTimeout(final long time, @NonNull final TimeUnit units, @NonNull final io.reactivex.functions.Consumer<T> timeoutAction) {
        return new TimeoutTransformer(time, units, timeoutAction);
    }
}
