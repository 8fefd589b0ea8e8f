/*
 * Empty marker type implemented by VerifyAccountPresenterImpl; it declares no methods.
 */
package com.evernote.ui.expungeuser.contract;

public interface VerifyAccountPresenter {
}
