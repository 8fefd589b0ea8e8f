/*
 * Holds one process-wide record of the last bootstrap info, the index of the selected profile in
 * it, and a set of boolean state flags that other code sets and reads. Storing a new wrapper
 * selects index 0 and pushes the resolved profile into a replaying relay. getProfileObservable
 * exposes that relay and starts a background fetch when no wrapper is held yet. Profile lookups
 * copy the volatile wrapper once and resolve the stored index against its current list, so readers
 * take no lock. A change of selected index sends an app broadcast, and clearFlags or reset put
 * groups of flags back to false.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.util.SparseBooleanArray;

import app.text.TextHelpers;
import app.util.BroadcastUtils;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.auth.BootstrapInfo;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.client.BootstrapManager;
import com.evernote.client.EvernoteService;
import com.evernote.client.BootstrapSession;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ChinaNetworkUtil;

import java.util.List;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * This class manages selected bootstrap info and account profile.
 *
 */
public final class BootstrapProfileManager {

    /**
     * Lazy holder: the JVM initializes this class once, on the first getInstance call, so
     * concurrent first callers all get the same instance without locking.
     */
    private static final class InstanceHolder {
        private static final BootstrapProfileManager instance =
                new BootstrapProfileManager();
    }

    protected static final TaggedLogger log;

    static {
        String simpleName = BootstrapProfileManager.class.getSimpleName();
        log = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    // The wrapper of BootstrapInfo to manage BootstrapProfiles
    private volatile BootstrapSession.BootstrapInfo bootstrapWrapper;

    // The selected profile's index
    private volatile int selectedIndex;

    /**
     * None of these flags drives logic in this class; they are only stored and returned for
     * callers, and reset() or clearFlags() set subsets of them back to false.
     */
    private boolean syncDone = false;

    private boolean pending = false;

    private boolean bootstrapped = false;

    private boolean profileChecked = false;

    private boolean loggedOut = false;

    private boolean fromCache = false;

    private boolean serviceSwitched = false;

    // The individual bootstrap option flag
    private SparseBooleanArray optionFlags = new SparseBooleanArray();

    private boolean resetFlag = false;


    // Emits the selected profile
    private final Relay<BootstrapProfile> profileSubject = BehaviorRelay.<BootstrapProfile>create().toSerialized();

    public static BootstrapProfileManager getInstance() {
        return InstanceHolder.instance;
    }

    private BootstrapProfileManager() {
    }

    public synchronized void setBootstrapped(boolean bootstrapped) {
        this.bootstrapped = bootstrapped;
    }

    public synchronized void setProfileChecked(boolean profileChecked) {
        this.profileChecked = profileChecked;
    }

    public synchronized void setLoggedOut(boolean isLoggedOut) {
        this.loggedOut = isLoggedOut;
    }

    /**
     * A key that was never put reads back as false in getOptionFlag, which is SparseBooleanArray's
     * default for absent keys.
     */
    public void setOptionFlag(int key, boolean value) {
        this.optionFlags.put(key, value);
    }

    public synchronized boolean isResetFlag() {
        return resetFlag;
    }

    /**
     * Clears only these four; syncDone, fromCache, resetFlag, serviceSwitched and the option flags
     * keep their values.
     */
    public synchronized void clearFlags() {
        pending = false;
        bootstrapped = false;
        profileChecked = false;
        loggedOut = false;
    }

    public synchronized boolean isLoggedOut() {
        return loggedOut;
    }

    /**
     * Selects the first bootstrap profile when bootstrap info with profiles is available.
     *
     * @return false if this is disabled by the preference or on error, otherwise true.
     */
    public boolean applyBootstrapProfile() {
        // With this preference on, selection is skipped and false is returned, the same gate
        // selectBootstrapProfile applies.
        if (AppPrefs.googleLoginUnderGoint.isEnabled()) {
            return false;
        }
        try {
            // There is only one instance, so this is the same field as this.bootstrapWrapper. True
            // is returned even when no wrapper or profile list exists, in which case nothing is
            // selected.
            BootstrapSession.BootstrapInfo wrapper = InstanceHolder.instance.bootstrapWrapper;
            if (wrapper != null &&
                    wrapper.getProfileInfo() != null &&
                    wrapper.getProfileInfo().getProfiles() != null) {
                InstanceHolder.instance.selectBootstrapProfile(0);
            }
            return true;
        } catch (Exception e) {
            log.error("Error setting bootstrap profile", e);
            return false;
        }
    }

    /**
     * Returns BootstrapInfo wrapper
     */
    public BootstrapSession.BootstrapInfo getBootstrapWrapper() {
        return bootstrapWrapper;
    }

    public synchronized boolean isBootstrapped() {
        return bootstrapped;
    }

    /**
     * Returns the selected bootstrap profile
     */
    public BootstrapProfile getSelectedProfile() {
        // Copied to a local once so a concurrent setBootstrapWrapper cannot swap the wrapper
        // between the null checks and the lookup.
        BootstrapSession.BootstrapInfo wrapper = bootstrapWrapper;
        if (wrapper == null) {
            log.debug("getSelectedBootstrapProfile :: wrapper is null", null);
            return null;
        }

        BootstrapInfo info = wrapper.getProfileInfo();
        if (info == null) {
            log.debug("getSelectedBootstrapProfile :: wrapper.getBootstrapInfo() is null", null);
            return null;
        }

        List<BootstrapProfile> profiles = info.getProfiles();
        if (profiles == null) {
            log.debug("getSelectedBootstrapProfile :: info.getProfiles() is null", null);
            return null;
        }

        int selectedIndex = 0;
        BootstrapProfile profile;

        // With one profile the stored index is ignored; with more, an index past the end falls
        // back to 0, e.g. 3 profiles and selectedIndex 5 give profile 0.
        if (profiles.size() > 1) {
            selectedIndex = this.selectedIndex;
            if (selectedIndex >= profiles.size()) {
                selectedIndex = 0;
            }
            profile = info.getProfiles().get(selectedIndex);
        } else {
            profile = info.getProfiles().get(selectedIndex);
        }


        log.debug("getSelectedBootstrapProfile :: selected profile is " +
                BootstrapManager.describeProfile(profile), null);
        return profile;
    }

    /**
     * Raw stored index; getSelectedProfile may not use it, since it can point past the current
     * list or be ignored when only one profile exists.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the service host of the selected profile
     */
    public String getServiceHost() {
        BootstrapProfile profile = getSelectedProfile();
        if (profile != null) {
            ProfileSettingsInfo settings = profile.getSettings();
            if (settings != null) {
                return settings.getServiceHost();
            }
        }
        return null;
    }

    public boolean isServiceSwitched() {
        return serviceSwitched;
    }

    /**
     * Gets a single bootstrap option flag
     */
    public boolean getOptionFlag(int key) {
        return this.optionFlags.get(key);
    }

    public synchronized boolean isSyncDone() {
        return syncDone;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public synchronized boolean isPending() {
        return pending;
    }

    public synchronized boolean isProfileChecked() {
        return profileChecked;
    }

    /**
     * @return true if the selected profile is the China profile
     */
    public boolean isChinaProfile() {
        // With no resolved profile the answer comes from the device ROM check; otherwise only an
        // exact, case-sensitive match of the fixed China profile name counts.
        BootstrapProfile profile = getSelectedProfile();
        if (profile == null) {
            return ChinaNetworkUtil.isChinaRom();
        }
        return "Evernote-China".equals(profile.getName());
    }

    public Observable<BootstrapProfile> getProfileObservable() {
        // A fetch runs on the io scheduler and its result goes through setBootstrapWrapper into
        // the relay; errors go to Functions.ERROR_CONSUMER. The BehaviorRelay replays its latest
        // profile to each new subscriber, and hide() keeps callers from pushing values into it.
        if (bootstrapWrapper == null) {
            EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io())
                    .subscribe(this::setBootstrapWrapper, Functions.ERROR_CONSUMER);
        }
        return profileSubject.hide();
    }

    /**
     * Resets the state flags
     */
    public synchronized void reset() {
        // Clears every flag except serviceSwitched and the option flags; the wrapper and selected
        // index are kept.
        log.debug("reset()", null);

        syncDone = false;
        pending = false;
        bootstrapped = false;
        profileChecked = false;
        loggedOut = false;
        fromCache = false;
        resetFlag = false;
    }

    public void selectBootstrapProfile(int select) {
        if (AppPrefs.googleLoginUnderGoint.isEnabled()) {
            return;
        }

        TextHelpers.logIntMessage("selectBootstrapProfile(): select:", select, log, null);
        boolean changed;
        synchronized (this) {
            // Compare and assign under one lock, so each change of index is reported once; the
            // broadcast itself is sent outside the lock.
            changed = (selectedIndex != select);
            selectedIndex = select;
        }
        // Only a real change broadcasts: when index 0 is already selected, the reselection done
        // for each new wrapper sends nothing.
        if (changed) {
            BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent(
                    "com.obnevio.voicenote.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        }
    }

    public synchronized void setResetFlag(boolean resetFlag) {
        this.resetFlag = resetFlag;
    }

    public void setServiceSwitched(boolean serviceSwitched) {
        this.serviceSwitched = serviceSwitched;
    }

    public void setBootstrapWrapper(BootstrapSession.BootstrapInfo bootstrapInfo) {
        log.debug("setLastBootstrapInfoWrapper(): " + bootstrapInfo, null);
        // Must be stored before selecting and resolving, since getSelectedProfile reads this
        // field. A wrapper that resolves no profile emits nothing, so subscribers keep the last
        // profile.
        bootstrapWrapper = bootstrapInfo;
        selectBootstrapProfile(0);
        BootstrapProfile profile = getSelectedProfile();

        if (profile != null) {
            profileSubject.accept(profile);
        }
    }

    public synchronized void setSyncDone(boolean syncDone) {
        this.syncDone = syncDone;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public synchronized void setPending(boolean pending) {
        this.pending = pending;
    }
}
