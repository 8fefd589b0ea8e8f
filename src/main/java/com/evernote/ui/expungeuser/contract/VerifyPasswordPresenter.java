/*
 * Empty marker type implemented by VerifyPasswordPresenterImpl; it declares no methods.
 */
package com.evernote.ui.expungeuser.contract;

public interface VerifyPasswordPresenter {
}
