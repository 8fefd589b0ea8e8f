/*
 * Empty TiPresenter subclass; all behavior comes from the base class.
 */
package com.evernote.sharing.profile;

public class ProfilePresenter extends net.grandcentrix.thirtyinch.TiPresenter {
}
