package com.evernote.client.gtm.tests;

/**
 * A split test whose devices fall into groups of type {@code T}.
 */
public interface GroupedTest<T extends TestGroup> {

    /**
     * The group of the devices that the test does not include.
     */
    T getDefaultGroup();

    /**
     * Whether this device takes part in the test.
     */
    boolean shouldIncludeDeviceInTest();

    /**
     * The group of this device; an override group wins when asked to honour it.
     */
    T getEnabledTestGroup(boolean checkForOverride);

    /**
     * Clears what the test stored about this device; true when something was cleared.
     */
    boolean clearTestState();
}
