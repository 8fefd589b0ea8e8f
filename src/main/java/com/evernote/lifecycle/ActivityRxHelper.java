/*
 * Keeps one process-wide helper that follows every activity through the Application lifecycle
 * callbacks. For each activity key, which is the activity's hashCode as a string, it records the
 * latest LifecycleEvent and a LifecycleRelay that emits each event. register() files observable
 * keys under an activity or fragment key and returns the relay of the owning activity, so bound
 * streams follow that activity's state. When an activity moves from a non-visible to a visible
 * event, a rebind is posted to the main thread, which calls onRebindObservable on the activity and
 * on matching fragments for each stored key. The old key is saved in the instance-state bundle so
 * a recreated activity takes over the old entries, and a finishing activity's entries and cached
 * disposables are dropped on DESTROY. create() must run before getInstance() or register().
 */
package com.evernote.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the lifecycle state of activities and the observables bound to activities and fragments.
 */
public final class ActivityRxHelper {
  /**
   * Result of register(): key is the activity or fragment key the observable was filed under,
   * holder is the relay of the owning activity, and retain carries the storeDisposables flag
   * unchanged.
   */
  static class Registration {
    final String key;
    final String observableKey;
    final LifecycleRelay holder;
    final boolean retain;

    Registration(String key, String observableKey, LifecycleRelay holder, boolean retain) {
      this.key = key;
      this.observableKey = observableKey;
      this.holder = holder;
      this.retain = retain;
    }
  }

  /**
   * Holds a reference to the Application, hence the lint suppression; create() replaces it when
   * called with a different Application.
   */
  @SuppressLint("StaticFieldLeak")
  private static volatile ActivityRxHelper instance;

  private final Application application;

  /**
   * Bound to the main looper, so posted rebinds run on the UI thread whatever thread reported the
   * state change.
   */
  private final @NonNull Handler handler;
  /**
   * One relay per activity key; fragments get their activity's relay, never their own.
   */
  private final @NonNull Map<String, LifecycleRelay> holders;
  /**
   * Latest event per activity key, compared with the next event to detect a return to visibility.
   */
  private final @NonNull Map<String, LifecycleEvent> stateMap;

  /* observable keys per activity or fragment key, used for rebinding */
  private final @NonNull Map<String, Set<String>> observableKeys;

  /* fragment keys per activity key, used to rebind the fragments */
  private final @NonNull Map<String, Set<String>> fragmentKeys;

  /* objects per activity key, removed from the cache when the activity finishes */
  private final @NonNull Map<String, Set<Object>> disposables;

  private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
      new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
          String activityKey = activityKey(activity);

          // A bundle holding the saved key means this activity replaces an earlier instance, so
          // the old entries are moved to the new hashCode before CREATE is recorded, letting
          // setState find the old relay and state instead of creating a fresh relay.
          if (savedInstanceState != null) {
            String recreatedKey =
                savedInstanceState.getString("com.evernote.android.rx.RECREATED_KEY", null);
            if (recreatedKey != null) {
              transferState(ActivityRxHelper.this, activityKey, recreatedKey);
            }
          }

          // setState is synchronized itself, so this direct call holds the same lock that
          // setActivityState takes.
          setState(activity, activityKey, LifecycleEvent.CREATE);
        }

        @Override
        public void onActivityStarted(Activity activity) {
          setActivityState(ActivityRxHelper.this, activity, LifecycleEvent.START);
        }

        @Override
        public void onActivityResumed(Activity activity) {
          setActivityState(ActivityRxHelper.this, activity, LifecycleEvent.RESUME);
        }

        @Override
        public void onActivityPaused(Activity activity) {
          setActivityState(ActivityRxHelper.this, activity, LifecycleEvent.PAUSE);
        }

        @Override
        public void onActivityStopped(Activity activity) {
          setActivityState(ActivityRxHelper.this, activity, LifecycleEvent.STOP);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
          setActivityState(ActivityRxHelper.this, activity, LifecycleEvent.SAVE_STATE);

          // Written after SAVE_STATE is emitted; onActivityCreated of the recreated activity reads
          // this key back to call transferState.
          outState.putString(
              "com.evernote.android.rx.RECREATED_KEY", activityKey(activity));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
          setActivityState(ActivityRxHelper.this, activity, LifecycleEvent.DESTROY);
        }
      };

  /**
   * Only onTrimMemory acts; the other callbacks do nothing.
   */
  private final ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      // noop
    }

    @Override
    public void onLowMemory() {
      // noop
    }

    @Override
    public void onTrimMemory(int level) {
      float ratio;
      // Maps the trim level to a ratio for ObjectCache.trimCache, for example TRIM_MEMORY_COMPLETE
      // passes 0.1, and any level not listed passes 1.
      switch (level) {
        case TRIM_MEMORY_RUNNING_MODERATE:
          ratio = 0.5f;
          break;

        case TRIM_MEMORY_RUNNING_LOW:
          ratio = 0.75f;
          break;

        case TRIM_MEMORY_RUNNING_CRITICAL:
          ratio = 0.25f;
          break;

        case TRIM_MEMORY_UI_HIDDEN:
          ratio = 0.5f;
          break;

        case TRIM_MEMORY_BACKGROUND:
          ratio = 0.75f;
          break;

        case TRIM_MEMORY_MODERATE:
          ratio = 0.25f;
          break;

        case TRIM_MEMORY_COMPLETE:
          ratio = 0.1f;
          break;

        default:
          ratio = 1f;
          break;
      }

      ObjectCache.trimCache(ratio);
    }
  };

  private ActivityRxHelper(Application application) {
    this.application = application;
    // Activities created after this call are seen from CREATE on; activities that already exist
    // are first seen at their next callback.
    this.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    handler = new Handler(Looper.getMainLooper());

    stateMap = new HashMap<>();
    holders = new HashMap<>();
    observableKeys = new HashMap<>();
    fragmentKeys = new HashMap<>();
    disposables = new HashMap<>();

    application.registerComponentCallbacks(componentCallbacks);
  }

  /**
   * Reached through the posted Runnable in setState. Rebinds the activity's own observable keys if
   * it is Rebindable, then walks its support fragment manager for fragment keys recorded under
   * this activity. The lock is reentrant, so the synchronized rebind methods called here do not
   * block.
   */
  static void rebindActivity(ActivityRxHelper entry, Activity activity) {
    synchronized (entry) {
      // rebind the current activity
      String activityKey = activityKey(activity);
      if (activity instanceof Rebindable) {
        entry.rebindObservables((Rebindable) activity, activityKey);
      }

      if (activity instanceof FragmentActivity) {
        Set<String> fragmentKeys = entry.fragmentKeys.get(activityKey);
        if (fragmentKeys != null && !fragmentKeys.isEmpty()) {
          FragmentActivity fragmentActivity = (FragmentActivity) activity;
          FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
          entry.rebindFragments(supportFragmentManager, fragmentKeys);
        }
      }
    }
  }

  /**
   * Moves state, relay, observable keys, fragment keys and disposables from the old activity key
   * to the new one. The same objects are moved, not copies.
   */
  static void transferState(ActivityRxHelper entry, String toKey, String fromKey) {
    synchronized (entry) {
      // Each map is copied only when it has an entry under fromKey, so a missing entry leaves
      // whatever is stored under toKey unchanged.
      LifecycleEvent state = entry.stateMap.get(fromKey);
      if (state != null) {
        entry.stateMap.put(toKey, state);
      }

      LifecycleRelay holder = entry.holders.get(fromKey);
      if (holder != null) {
        entry.holders.put(toKey, holder);
      }

      Set<String> observableKeys = entry.observableKeys.get(fromKey);
      if (observableKeys != null) {
        entry.observableKeys.put(toKey, observableKeys);
      }

      Set<String> fragmentKeys = entry.fragmentKeys.get(fromKey);
      if (fragmentKeys != null) {
        entry.fragmentKeys.put(toKey, fragmentKeys);
      }

      Set<Object> disposables = entry.disposables.get(fromKey);
      if (disposables != null) {
        entry.disposables.put(toKey, disposables);
      }

      // fromActivity is false, so the moved disposables stay in ObjectCache and the moved fragment
      // keys keep their observable keys; only the entries under fromKey go.
      entry.removeKey(fromKey, false);
    }
  }

  static void setActivityState(
      ActivityRxHelper entry,
      Activity activity, LifecycleEvent event) {
    synchronized (entry) {
      // Derives the key from the activity's hashCode and holds the helper lock while setState
      // runs.
      entry.setState(activity, activityKey(activity), event);
    }
  }

  /**
   * Drops every map entry for key. With fromActivity true the activity is finishing, so its
   * disposables are also evicted from ObjectCache and each fragment key recorded under it loses
   * its observable keys; with false those are kept.
   */
  private synchronized void removeKey(String key, boolean fromActivity) {
    stateMap.remove(key);
    holders.remove(key);
    observableKeys.remove(key);
    Set<Object> disposableSet = this.disposables.remove(key);

    if (fromActivity) {
      if (disposableSet != null) {
        ObjectCache.removeKeys(disposableSet);
      }
    }

    Set<String> fragmentKeys = this.fragmentKeys.remove(key);
    if (fromActivity && fragmentKeys != null && !fragmentKeys.isEmpty()) {
      // remove also the fragments from the observers
      for (String fragmentKey : fragmentKeys) {
        observableKeys.remove(fragmentKey);
      }
    }
  }

  static public synchronized ActivityRxHelper create(@NonNull Context context) {
    // Any context works, because the Application is taken from getApplicationContext.
    Application application = (Application) context.getApplicationContext();
    // The first call builds the helper; a call with a different Application builds a new helper
    // registered on that Application; a call with the same one returns the existing instance.
    if (instance == null) {
      instance = new ActivityRxHelper(application);
      String message = "RxHelper created, application " + application;
    } else if (instance.application != application) {
      Application previous = instance.application;
      instance = new ActivityRxHelper(application);
      String.format(Locale.US, "RxHelper already created, but application changed from %s to %s",
          previous, application);
    } else {
      String.format(Locale.US, "RxHelper already created, same application %s", application);
    }
    return instance;
  }

  private static String resolveKey(@Nullable Activity activity, @Nullable Fragment fragment) {
    // Returns the activity key. An explicit activity wins over the fragment's own activity, and a
    // fragment given alone must be attached. Both null throws IllegalArgumentException, and a
    // detached fragment throws IllegalStateException.
    if (activity == null && fragment == null) {
      throw new IllegalArgumentException("the activity and fragment can't both be null");
    }

    if (fragment != null && activity == null) {
      activity = fragment.getActivity();

      if (activity == null) {
        throw new IllegalStateException("the fragment is attached to the activity");
      }
    }

    int activityKey = activity.hashCode();
    return String.valueOf(activityKey);
  }

  private static String resolveFragmentKey(@Nullable Activity activity, @Nullable Fragment fragment,
      boolean trackFragment) {

    // With a null fragment the activity key is returned; otherwise the result is the fragment's
    // describeFragment string.
    String key = resolveKey(activity, fragment);

    // store the real fragment key
    if (fragment != null) {
      String fragmentKey = LifecycleBinder.describeFragment(fragment);

      // Recording the fragment key under its activity is what lets rebindActivity find this
      // fragment later; getInstance throws if create() has not run.
      if (trackFragment) {
        ActivityRxHelper rxHelper = ActivityRxHelper.getInstance();
        synchronized (rxHelper) {
          Set<String> fragmentKeys = rxHelper.fragmentKeys.get(key);
          if (fragmentKeys == null) {
            fragmentKeys = new HashSet<>();
            rxHelper.fragmentKeys.put(key, fragmentKeys);
          }

          fragmentKeys.add(fragmentKey);
        }
      }

      key = fragmentKey;
    }

    return key;
  }

  private static String activityKey(Activity activity) {
    return String.valueOf(activity.hashCode());
  }

  /**
   * The observable key goes into a set, so registering the same key twice stores it once. A
   * fragment's stateKey is its activity key, so fragment streams follow activity events, and a
   * relay is created when the activity has not yet reported any state.
   */
  static Registration register(@Nullable Activity activity, @Nullable Fragment fragment,
      @NonNull String observableKey, boolean storeDisposables) {

    // get the key for the observer (fragment vs activity)
    String key = ActivityRxHelper.resolveFragmentKey(activity, fragment, true);

    // determinate the state holder key. The activity for fragment states
    String stateKey;
    if (fragment == null) {
      stateKey = key;
    } else {
      stateKey = ActivityRxHelper.resolveKey(activity, fragment);
    }

    // store that the key is bind for rebinding or release
    ActivityRxHelper entry = ActivityRxHelper.getInstance();
    synchronized (entry) {
      Set<String> observableKeys = entry.observableKeys.get(key);
      if (observableKeys == null) {
        observableKeys = new HashSet<>();
        entry.observableKeys.put(key, observableKeys);
      }

      observableKeys.add(observableKey);
    }

    // get the state holder
    LifecycleRelay holder = entry.holders.get(stateKey);
    if (holder == null) {
      holder = new LifecycleRelay();
      entry.holders.put(stateKey, holder);
    }

    return new Registration(key, observableKey, holder, storeDisposables);
  }

  /*******************************************************************
   * static public function that wrap the instance variable
   *******************************************************************/

  static public synchronized ActivityRxHelper getInstance() {
    // register and resolveFragmentKey reach the instance through here, so both fail the same way
    // before create().
    if (instance == null) {
      throw new IllegalStateException("you must call create() first");
    }

    return instance;
  }

  /*******************************************************************
   * static public function end
   *******************************************************************/

  private synchronized void rebindFragments(@Nullable FragmentManager fragmentManager,
      @NonNull Set<String> fragmentKeys) {
    // Walks fragments depth first: child fragment managers are searched before the fragment itself
    // is checked, and only added fragments that implement Rebindable are rebound.
    if (fragmentManager == null) {
      return;
    }

    List<Fragment> fragments = fragmentManager.getFragments();
    if (fragments == null || fragments.isEmpty()) {
      return;
    }

    for (Fragment fragment : fragments) {
      if (fragment == null || !fragment.isAdded()) {
        continue;
      }

      // search recursive for the fragments
      rebindFragments(fragment.getChildFragmentManager(), fragmentKeys);

      // check if the fragment needs the rebind
      if (!(fragment instanceof Rebindable)) {
        continue;
      }

      // get the simplified fragment key
      String fragmentKey = LifecycleBinder.describeFragment(fragment);

      // An exact match rebinds under the fragment's own key and skips the partial matching below.
      if (fragmentKeys.contains(fragmentKey)) {
        // the fragment is in list, rebind
        rebindObservables((Rebindable) fragment, fragmentKey);
      } else {
        // rebind under every three-part key whose parts after the first one match

        for (String rebindKey : fragmentKeys) {
          // Example: stored key a/b/c and current key z/b/c both split into three parts and agree
          // at indexes 1 and 2, so observables filed under a/b/c are rebound. a/b/d or a two-part
          // key is skipped, and several stored keys can match, each rebinding in turn.
          String[] rebindTree = rebindKey.split("/");
          String[] fragmentTree = fragmentKey.split("/");
          if (rebindTree.length != 3 || fragmentTree.length != 3) {
            continue;
          }

          boolean rebind = true;
          for (int i = 1; i < rebindTree.length; i++) {
            if (!rebindTree[i].equals(fragmentTree[i])) {
              rebind = false;
              break;
            }
          }

          if (rebind) {
            rebindObservables((Rebindable) fragment, rebindKey);
          }
        }
      }
    }
  }

  private synchronized void rebindObservables(Rebindable rebindable, String key) {
    // Calls onRebindObservable once per stored key. An unknown key or an empty set does nothing,
    // and null entries are skipped.
    Set<String> observableKeys = this.observableKeys.get(key);
    if (observableKeys == null || observableKeys.isEmpty()) {
      return;
    }

    for (String observableKey : observableKeys) {
      if (observableKey != null) {
        rebindable.onRebindObservable(observableKey);
      }
    }
  }

  final synchronized void removeObservable(String key, String observableKey) {
    // Later rebinds skip the removed key; the set stays in the map even when it becomes empty.
    Set<String> observableKeys = this.observableKeys.get(key);
    if (observableKeys != null) {
      observableKeys.remove(observableKey);
    }
  }

  private synchronized void setState(
      final Activity activity, final String key, LifecycleEvent event) {
    // The relay is created if missing, so a key has one after any state change.
    LifecycleEvent old = stateMap.get(key);
    LifecycleRelay holder = holders.get(key);
    if (holder == null) {
      holder = new LifecycleRelay();
      holders.put(key, holder);
    }

    // check if we should do rebind
    if (old != null && !old.mVisible && event.mVisible) {
      // Rebinding needs a known previous state, so the first event for a key never rebinds. It is
      // posted rather than run inline, so it runs on the main thread after this callback returns.
      handler.post(new Runnable() {
        @Override
        public void run() {
          rebindActivity(ActivityRxHelper.this, activity);
        }
      });
    }

    String.format(Locale.US, "setState %s, key %s, old %s, new %s, thread [%s]",
        activity.getClass().getName(),
        key,
        old, event,
        Thread.currentThread().getName());

    // update the current state
    stateMap.put(key, event);
    // Every event is emitted, repeats included, to the relay shared by the activity and its
    // fragments.
    holder.emit(event);

    // cleanup
    if (event == LifecycleEvent.DESTROY) {
      // Only a finishing activity is cleaned up. A DESTROY during recreation keeps its entries so
      // the new instance can take them through transferState.
      if (activity.isFinishing()) {
        removeKey(key, true);
      }
    }
  }

  /**
   * Creates the set on first use, and equal objects collapse into one entry. removeKey hands the
   * set to ObjectCache.removeKeys when the activity finishes.
   */
  synchronized void addDisposable(@NonNull Object disposable, @NonNull Activity activity) {
    String key = activityKey(activity);
    Set<Object> disposables = this.disposables.get(key);
    if (disposables == null) {
      disposables = new HashSet<>();
    }
    disposables.add(disposable);

    this.disposables.put(key, disposables);
  }

  public <T extends Activity & Rebindable> void unbind(@NonNull T activity, String key) {
    // trackFragment is false and fragment is null, so the key is the activity key and no fragment
    // key is recorded.
    removeObservable(ActivityRxHelper.resolveFragmentKey(activity, null, false), key);
  }
}
