/*
 * Empty marker type for the account screen; presenters cast it to VerifyAccountFragment.
 */
package com.evernote.ui.expungeuser.contract;

public interface VerifyAccountView {
}
