/*
 * Empty marker type implemented by VerifyUserInfoPresenterImpl; it declares no methods.
 */
package com.evernote.ui.expungeuser.contract;

public interface VerifyUserInfoPresenter {
}
