package com.evernote.client.gtm.tests;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.ExperimentManager;
import com.evernote.client.abtest.TestGroups;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.text.TextHelpers;

/**
 * Collection of utility methods to ease retrieval of and interaction with common classes used in tests.
 */
public abstract class AbstractGroupTest<T extends TestGroup> implements GroupedTest<T> {

	protected static final TaggedLogger LOGGER = TaggedLogger.forClass(AbstractGroupTest.class);

	/**
	 * True on every build that is not a custom build.
	 */
	protected static final boolean DEBUG = !Evernote.isCustomBuild();

	/**
	 * The test identifier.
	 */
	protected final Experiment mTestId;

	protected final List<T> mTestGroups;

	protected AppPrefs.TestStringPref mPref;

	public AbstractGroupTest(@NonNull Experiment testId, @NonNull Class<T> testGroupEnum) {
		mTestId = testId;
		// The override pref is keyed by the experiment's string form, so two tests sharing an
		// Experiment share one override.
		mPref = new AppPrefs.TestStringPref(getTestIdAsString(), null);
		T[] groups = testGroupEnum.getEnumConstants();
		// getEnumConstants returns null for a class that is not an enum, which leaves the group
		// list empty instead of throwing.
		if (groups != null) {
			// Unmodifiable, so callers of getTestGroups cannot change the group order that
			// getEnabledTestGroup walks.
			mTestGroups = Collections.unmodifiableList(Arrays.asList(groups));
		} else {
			mTestGroups = Collections.emptyList();
		}
	}

	/**
	 * @return  True if any account in the current list is a paying account.
     */
	public static boolean hasPayingAccount() {
		return isPaying(false);
	}

	/**
	 * @return	True if the current account is premium account or better
	 */
	public static boolean isCurrentAccountPremiumOrBetter() {
		final AbstractAccount curAccount = AppLocator.accountManager().getAccount();
		// Throws if the account manager has no current account.
		return curAccount.getAccountInfo().isPremiumOrBetter();
	}

	/**
	 * Checks the account manager for any account that's a paying account.  It's possible
	 * that even if the current account is for a free user, the user may have another paying
	 * account sitting in the list.
	 * @param currentAccountOnly	only check the current account
	 * @return	True if a checked account is a paying account.
	 */
	private static boolean isPaying(boolean currentAccountOnly) {
		// With currentAccountOnly set, only the current account counts; otherwise the first paying
		// account found ends the scan.
		if (currentAccountOnly) {
			AbstractAccount account = AppLocator.accountManager().getAccount();
			return account.getAccountInfo().isPayingUser();
		}
		Iterator<AbstractAccount> it = TextHelpers.accountIterator();
		while(it.hasNext()) {
			AbstractAccount account = it.next();
			if (account.getAccountInfo().isPayingUser()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return	True if the current account is a paying account.
	 */
	public static boolean isPayingCurrentAccount() {
		return isPaying(true);
	}

    /**
     * Clears the group override.
     */
    public void clearGroupOverride() {
        mPref.clear();
    }

    /**
     * Clears the test state through {@link #clearTestState()} and shows a toast with the result.
     * Does nothing on public builds.
     */
	public void clearSavedTestState() {
        // Custom builds refuse to clear state; every other build shows a toast with the result.
        if (Evernote.isCustomBuild()) {
            LOGGER.w("clearTestState - called on a public build; aborting!", null);
            return;
        }

        if (clearTestState()) {
            ToastUtils.show("Test state cleared for test = " + getTestIdAsString(), 1);
        } else {
            ToastUtils.show("No test state cleared for test = " + getTestIdAsString(), 1);
        }
	}

    /**
     * This method clears state for the test.
     *
     * @return Return true if any test state was cleared.
     */
    public abstract boolean clearTestState();

	/**
	 * Returns the overridden group if asked for and set, otherwise the first enabled group.
	 * @param checkForOverride	whether an overridden group is used
	 * @return	the group, or null if none is enabled
	 */
	@Nullable
	public T getEnabledTestGroup(boolean checkForOverride) {
		if (checkForOverride) {
			String enabledGroup = getOverrideGroup();
			// An empty or null override falls through to normal allocation; an override naming no
			// group resolves to the default group.
			if (!TextUtils.isEmpty(enabledGroup)) {
				LOGGER.d("getEnabledTestGroup - using an overridden test group", null);
				return groupNameToGroup(enabledGroup);
			}
		}

		// Groups are tried in enum order and the first enabled one wins; any exception is logged
		// and gives null.
		try {
			int count = mTestGroups.size();
			T defaultGroup = getDefaultGroup();
			for (T tg: mTestGroups) {
				String groupName = tg.getGroupName();
				// The default group's name, or null when there is none, goes to TestGroups with
				// every check.
				if (TestGroups.isGroupEnabled(getTestId(), groupName, (null != defaultGroup ? defaultGroup.getGroupName() : null), true)) {
					return groupNameToGroup(groupName);
				}
			}
		} catch (Exception e) {
			LOGGER.e("getEnabledTestGroup - exception thrown: ", e);
		}

		return null;
	}

	public List<String> getGroupNames() {
		List<String> groupNames = new ArrayList<>();
		// Exceptions are logged and whatever names were collected so far are returned.
		try {
			int count = mTestGroups.size();
			for (T tg: mTestGroups) {
				String groupName = tg.getGroupName();
				groupNames.add(groupName);
			}
		} catch (Exception e) {
			LOGGER.e("getGroupNames - exception thrown: ", e);
		}

        return groupNames;
	}

	public CharSequence[] getGroupNamesArray() {
		List<String> groupNames = getGroupNames();
		CharSequence[] arr = new CharSequence[groupNames.size()];
		for (int i = 0; i < groupNames.size(); i++) {
			arr[i] = groupNames.get(i);
		}
		return arr;
	}

	@Nullable
	public String getOverrideGroup() {
		return mPref.getValue();
	}

	public int getTestBucket(Context context) {
		long hash = ExperimentManager.getTestHash(context, getTestIdAsString(), useVersionCodeInBucketCalculation());
		// Maps the hash to a bucket from 0 to 99 when the hash is non-negative; a negative hash
		// gives a negative bucket, for example -150 gives -50.
		return (int)(hash % 100);
	}

	@NonNull
	public final List<T> getTestGroups() {
		return mTestGroups;
	}

    public long getTestHash(Context context) {
		return ExperimentManager.getTestHash(context, getTestIdAsString(), useVersionCodeInBucketCalculation());
	}

	@NonNull
	public final Experiment getTestId() {
		return mTestId;
	}

	public String getTestIdAsString() {
		return mTestId.toString();
	}

	/**
	 * Utility for translating the group name to a group instance.
	 * @param groupName
	 * @return If no test group matching groupName is found, then we log a warning and return
	 * 	the default test group.
	 */
	public T groupNameToGroup(@Nullable String groupName) {
		// An empty name and an unmatched name both give getDefaultGroup, which may be null.
		if (TextUtils.isEmpty(groupName)) {
			LOGGER.w("groupNameToGroup - param groupName is empty; returning default group", null);
			return getDefaultGroup();
		}

		try {
			int count = mTestGroups.size();
			for (T lad: mTestGroups) {
				// Matching is exact and case-sensitive, so "a_control" does not match "A_Control".
				if (groupName.equals(lad.getGroupName())) {
					return lad;
				}
			}
		} catch (Exception e) {
			LOGGER.e("groupNameToGroup - exception thrown: ", e);
		}

		LOGGER.w("groupNameToGroup - no match found; returning default group", null);
		return getDefaultGroup();
	}

	public boolean isGroupOverridden() {
		return (!TextUtils.isEmpty(mPref.getValue()));
	}

    /**
     * Whether the experiment should send its analytics event only once.
     */
    public boolean sendAnalyticsEventOnlyOnce() {
        return false;
    }

	public void setOverrideGroup(String group) {
		// Setting an empty or null string turns the override off, because isGroupOverridden and
		// getEnabledTestGroup treat empty as unset.
		mPref.set(group);
	}

	public boolean useVersionCodeInBucketCalculation() {
		return getTestId().useVersionCodeInBucketCalculation();
	}
}
