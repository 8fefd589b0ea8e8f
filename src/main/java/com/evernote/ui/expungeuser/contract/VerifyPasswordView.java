/*
 * Empty marker type for the password screen; presenters cast it to VerifyPasswordFragment.
 */
package com.evernote.ui.expungeuser.contract;

public interface VerifyPasswordView {
}
