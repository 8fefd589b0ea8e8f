package com.evernote.client.gtm.tests;

/**
 * A group of a split test: the name under which the group is stored and reported.
 */
public interface TestGroup {
    String getGroupName();
}
