/*
 * Empty marker type for the user-info screen; presenters cast it to VerifyUserInfoFragment.
 */
package com.evernote.ui.expungeuser.contract;

public interface VerifyUserInfoView {
}
