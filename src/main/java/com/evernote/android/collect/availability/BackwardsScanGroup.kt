package com.evernote.android.collect.availability

/**
 * The groups of the backwards scanning experiment: the control group collects only images taken
 * from now on, the other also scans the images taken before.
 */
enum class BackwardsScanGroup(val groupName: String) {
    A_CONTROL("A_Control"),
    B_BACKWARDS_SCAN("B_Backwards_Scan");
}
