/*
 * Empty marker type for the bound-phone screen; presenters cast it to VerifyBindedPhoneFragment.
 */
package com.evernote.ui.expungeuser.contract;

public interface BindedPhoneView {
}
