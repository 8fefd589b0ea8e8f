/*
 * Empty marker type for the bound-phone presenter; BindedPhonePresenterImpl implements it.
 */
package com.evernote.ui.expungeuser.contract;

public interface BindedPhonePresenter {
}
