/*
 * Resolves which group of an experiment the current device falls into and caches the answer per
 * experiment in a static map, all under the class lock. Group lookups go to each experiment's
 * AbstractGroupTest and use its default group when the device is excluded or nothing resolves.
 * isGroupEnabled instead compares a raw value from ExperimentManager with an expected value,
 * logging a missing value once per experiment.
 */
package com.evernote.client.abtest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.gtm.tests.AbstractGroupTest;
import com.evernote.client.gtm.tests.TestGroup;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TestGroups {
    protected static final TaggedLogger log = TaggedLogger.forClass(TestGroups.class);
    /**
     * Experiments whose null value has already been logged; add returning true marks the first
     * report.
     */
    protected static final Set<Experiment> reportedNullTests = new HashSet<>();
    /**
     * Resolved groups per experiment; an entry may hold null for a test that resolved to no group,
     * and clearEnabledGroups empties it so the next lookups recompute.
     */
    protected static final Map<Experiment, TestGroup> enabledGroups = new HashMap<>();

    // Clears the cached groups
    public static synchronized void clearEnabledGroups() {
        enabledGroups.clear();
    }

    /**
     * Resolves without reading the cache (save is false) and falls back to the base test's default
     * group when none is enabled; an excluded device still has its default stored in the cache
     * along the way.
     */
    public static <T extends TestGroup> T getEnabledGroupOrDefault(@NonNull Experiment experiment) {
        T enabledGroup = TestGroups.getEnabledTestGroup(experiment, false);
        if (enabledGroup == null) {
            log.warn("getEnabledTestGroupNonNull - enabledGroup is null for testId = " + experiment + "; using getDefaultGroup()", null);
            AbstractGroupTest baseTest = experiment.getBaseTest();
            enabledGroup = (T) baseTest.getDefaultGroup();
        }
        log.debug("getEnabledTestGroupNonNull - " + experiment + " -> " + (enabledGroup == null ? "null" : enabledGroup.getGroupName()), null);
        return enabledGroup;
    }

    /**
     * The enabled group of the experiment, kept in the cache, or the experiment's default group
     * when none resolves (a device outside the test gets the default).
     */
    public static TestGroup getEnabledTestGroup(@NonNull Experiment experiment) {
        TestGroup group = TestGroups.<TestGroup>getEnabledTestGroup(experiment, true);
        return group != null ? group : (TestGroup) experiment.getBaseTest().getDefaultGroup();
    }

    /** Other names of {@link #getEnabledTestGroup(Experiment)} that callers use. */
    public static TestGroup getEnabledTestGroupNonNull(@NonNull Experiment experiment) {
        return getEnabledTestGroup(experiment);
    }

    public static TestGroup getGroup(@NonNull Experiment experiment) {
        return getEnabledTestGroup(experiment);
    }

    // A cache layer so we don't excessively hit GTM
    @Nullable
    public static <T extends TestGroup> T getEnabledTestGroup(@NonNull Experiment testId, boolean save) {
        // With save true, a cached entry is returned as is, even a null one. Otherwise an excluded
        // device gets the default group, which is cached regardless of save, and an included one
        // asks getEnabledTestGroup(true), caching the result only when save is true. The whole
        // lookup runs under the class lock, so concurrent calls resolve one at a time.
        T result;
        synchronized (TestGroups.class) {
            if (save && enabledGroups.containsKey(testId)) {
                result = (T) enabledGroups.get(testId);
            } else {
                AbstractGroupTest test = testId.getBaseTest();
                if (!test.shouldIncludeDeviceInTest()) {
                    // If the user cannot be included, just return the baseline
                    log.debug("getEnabledTestGroupStatic - user cannot be included for test " + testId + " so returning default group", null);
                    enabledGroups.put(testId, test.getDefaultGroup());
                    result = (T) test.getDefaultGroup();
                } else {
                    result = (T) test.getEnabledTestGroup(true);
                    if (save) {
                        enabledGroups.put(testId, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * V2 and unsupported experiments read through ExperimentManager, waiting for start-up loading
     * and passing disable as emitKey. Firebase experiments get an empty string, which is not null,
     * so the default is not used. A null value falls back to defaultValue, and a null result is
     * never enabled; otherwise testedValue is compared with StringUtils.contentEquals.
     */
    public static boolean isGroupEnabled(Experiment testId, String testedValue, @Nullable String defaultValue, boolean disable) {
        String originalValue;
        if (testId.isV2Test()) {
            originalValue = ExperimentManager.getSplitTest().getValue(testId, true, disable);
        } else if (testId.isFirebaseTest()) {
            originalValue = "";
        } else {
            log.debug("isGroupEnabled - called with unsupported testId = " + testId, null);
            originalValue = ExperimentManager.getSplitTest().getValue(testId, true, disable);
        }
        String enabledValue = originalValue;
        if (enabledValue == null) {
            boolean firstReport;
            synchronized (TestGroups.class) {
                firstReport = reportedNullTests.add(testId);
            }
            if (firstReport) {
                log.debug("isGroupEnabled - null value for testId = " + testId + "; using default = " + defaultValue, null);
            }
            enabledValue = defaultValue;
        }

        return enabledValue != null && StringUtils.contentEquals(testedValue, enabledValue);
    }
}
