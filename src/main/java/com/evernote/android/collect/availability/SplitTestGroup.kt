package com.evernote.android.collect.availability

/**
 * The groups of the Collect split test: the control group has no Collect, the other has it. The
 * name is the one reported for the group.
 */
enum class SplitTestGroup(val groupName: String) {
    A_CONTROL("A_Control"),
    B_COLLECT("B_Collect");
}
