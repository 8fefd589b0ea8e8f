/*
 * A SharedPreferences view whose reads show edits as soon as an editor's apply or commit runs,
 * even while the underlying store has not written them yet. Each PendingEditor forwards every
 * change to a real editor of the delegate and also stages it. apply merges the staged changes into
 * the shared pendingValues and pendingKeys under the outer object's monitor. It then applies the
 * real editor directly when there is no account, or runs it through an AccountInfoCommitTask on
 * the scheduler otherwise. Getters answer from pendingValues for any key ever edited through this
 * object and fall back to the delegate for all others.
 */
package com.evernote.client;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ErrorReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages access and modification to preferences that are backed on an underlying persistent store
 * but where consecutive calls to set the value may not happen in object creation order.
 *
 * A regular preferences object would report the last value to be committed for the preference.
 * This implementation returns the latest value applied by an editor instance, even if the underlying
 * store didn't commit it yet.
 *
 */
class PrefsWithPendingEdits implements SharedPreferences {

    protected static final TaggedLogger LOG;

    /**
     * Checked on every apply to choose between applying directly and the scheduled commit task.
     */
    private final AppAccountInfo accountInfo;
    /**
     * The underlying preferences persistent store
     */
    private final SharedPreferences delegate;
    /**
     * Snapshot of values from the last transaction that is staged or already completed.
     */
    private final Map<String, Object> pendingValues;
    /**
     * Set of keys from values that are staged or previously edited
     */
    private final Set<String> pendingKeys;
    /** Scheduler on which edits are committed when there is an account **/
    private final Scheduler scheduler;

    static {
        String simpleName = PrefsWithPendingEdits.class.getSimpleName();
        LOG = new TaggedLogger(simpleName, null);
    }

    public PrefsWithPendingEdits(AppAccountInfo accountInfo,
                                 SharedPreferences delegate,
                                 Scheduler scheduler) {
        this.accountInfo = accountInfo;
        this.delegate = delegate;
        this.pendingValues = new HashMap<>();
        this.pendingKeys = new HashSet<>();
        this.scheduler = scheduler;
    }

    @Override
    public synchronized boolean contains(String key) {
        // Once a key has been edited here, the delegate is no longer consulted. A removed or
        // cleared key reports false even if the store still holds it.
        if (pendingKeys.contains(key)) {
            return pendingValues.containsKey(key);
        }
        return delegate.contains(key);
    }

    @Override
    public Editor edit() {
        return new PendingEditor();
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        // Copies only the pending values, so keys never edited through this object are not
        // included.
        return new HashMap<>(pendingValues);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        // Keys never edited through this object come straight from the delegate.
        if (!pendingKeys.contains(key)) {
            return delegate.getBoolean(key, defValue);
        }

        if (pendingValues.containsKey(key)) {
            final Object value = pendingValues.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }

        // An edited key that was removed, cleared or holds another type returns the default. For
        // example, getBoolean on a key last put as an int gives defValue.
        return defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        // Same lookup as getBoolean. A value put as an Integer is not widened here and yields
        // defValue.
        if (!pendingKeys.contains(key)) {
            return delegate.getFloat(key, defValue);
        }

        if (pendingValues.containsKey(key)) {
            final Object value = pendingValues.get(key);
            if (value instanceof Float) {
                return (Float) value;
            }
        }

        return defValue;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        if (!pendingKeys.contains(key)) {
            return delegate.getInt(key, defValue);
        }

        if (pendingValues.containsKey(key)) {
            final Object value = pendingValues.get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            }
        }

        return defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        if (!pendingKeys.contains(key)) {
            return delegate.getLong(key, defValue);
        }

        if (pendingValues.containsKey(key)) {
            final Object value = pendingValues.get(key);
            if (value instanceof Long) {
                return (Long) value;
            }
        }

        return defValue;
    }

    @Nullable
    @Override
    public synchronized String getString(String key, String defValue) {
        if (!pendingKeys.contains(key)) {
            return delegate.getString(key, defValue);
        }

        if (pendingValues.containsKey(key)) {
            final Object value = pendingValues.get(key);

            // A null put through putString stays a pending null and is returned as null, not as
            // defValue.
            if (value == null) {
                return null;
            }

            if (value instanceof String) {
                return (String) value;
            }
        }

        return defValue;
    }

    @Nullable
    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        if (!pendingKeys.contains(key)) {
            return delegate.getStringSet(key, defValues);
        }

        if (pendingValues.containsKey(key)) {
            final Object value = pendingValues.get(key);

            if (value == null) {
                return null;
            }

            if  (value instanceof Set) {
                try {
                    @SuppressWarnings("unchecked")
                    final Set<String> set = (Set<String>) value;
                    // Returns a copy so callers cannot change the staged set.
                    return new HashSet<String>(set);
                } catch (ClassCastException e) {
                    return defValues;
                }
            }
        }

        return defValues;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are attached to the delegate, so they react to the store's own changes;
        // merging into pendingValues notifies nobody.
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Editor that records its changes so they become visible through the enclosing preferences
     * as soon as they are applied, before the underlying editor has committed them.
     */
    class PendingEditor implements Editor {

        /**
         * Guards pendingChanges and clearRequested against concurrent puts and apply on the same
         * editor.
         */
        private final Object lock = new Object();
        /**
         * Opened when the editor is created, so each PendingEditor owns one delegate editor that
         * also receives every change.
         */
        private final Editor delegateEditor;

        /**
         * Identity marker for remove, compared with ==, so no stored value can be mistaken for it.
         */
        private final Object removeSentinel = new Object();
        /**
         * Changes staged since the last apply. A later put for the same key replaces the earlier
         * one.
         */
        private final Map<String, Object> pendingChanges;
        private boolean clearRequested;

        PendingEditor() {
            this.delegateEditor = delegate.edit();
            this.pendingChanges = new HashMap<>();
        }

        @Override
        public void apply() {
            synchronized (lock) {
                // Lock order is this editor's lock, then the outer preferences. Getters take only
                // the outer monitor, so they never see a half-merged edit.
                synchronized (PrefsWithPendingEdits.this) {
                    // A clear drops every pending value but keeps pendingKeys, so cleared keys
                    // read as absent; puts made in the same edit as clear are then recorded as
                    // pending.
                    if (clearRequested) {
                        pendingValues.clear();
                        clearRequested = false;
                    }
                    for (Map.Entry<String, Object> entry : pendingChanges.entrySet()) {
                        // Every touched key, removed ones included, joins pendingKeys so reads of
                        // it stop falling back to the delegate.
                        pendingKeys.add(entry.getKey());

                        if (entry.getValue() == removeSentinel) {
                            pendingValues.remove(entry.getKey());
                        } else {
                            pendingValues.put(entry.getKey(), entry.getValue());
                        }
                    }

                    // Emptied so a later apply on the same editor does not merge these changes
                    // again.
                    pendingChanges.clear();
                }
            }

            /**
             * if there's no account then go straight to the delegate
             */
            if (accountInfo.getAccount() == null) {
                delegateEditor.apply();
            } else {
                // With an account, the delegate editor is passed to AccountInfoCommitTask on the
                // scheduler, and the pending values already answer reads meanwhile. subscribe
                // keeps no handle, so the outcome is not observed here.
                Completable.fromRunnable(new AccountInfoCommitTask(this, accountInfo.getAccount(), delegateEditor))
                        .subscribeOn(scheduler)
                        .subscribe();
            }
        }

        @Override
        public Editor clear() {
            synchronized (lock) {
                // Only flags the clear. pendingValues are dropped in apply, before this editor's
                // puts are merged.
                clearRequested = true;
                delegateEditor.clear();
            }
            return this;
        }

        @Override
        public boolean commit() {
            // Runs apply and always reports true without waiting for the store to write.
            apply();
            return true;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            synchronized (lock) {
                pendingChanges.put(key, value);
                delegateEditor.putBoolean(key, value);
            }
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            synchronized (lock) {
                pendingChanges.put(key, value);
                delegateEditor.putFloat(key, value);
            }
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            synchronized (lock) {
                pendingChanges.put(key, value);
                delegateEditor.putInt(key, value);
            }
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            synchronized (lock) {
                pendingChanges.put(key, value);
                delegateEditor.putLong(key, value);
            }
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            synchronized (lock) {
                ErrorReporter.canUseCrashReporter();
                pendingChanges.put(key, value);
                delegateEditor.putString(key, value);
            }
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            synchronized (lock) {
                // Stages a copy so later changes to the caller's set do not alter what reads
                // return.
                pendingChanges.put(key, new HashSet<>(values));
                delegateEditor.putStringSet(key, values);
            }
            return this;
        }

        @Override
        public Editor remove(String key) {
            synchronized (lock) {
                // The sentinel makes apply drop the key from pendingValues while keeping it in
                // pendingKeys.
                pendingChanges.put(key, removeSentinel);
                delegateEditor.remove(key);
            }
            return this;
        }
    }
}
