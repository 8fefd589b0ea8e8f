/*
 * Empty Gson target for the binding-status reply; the nickname is read from the raw JSON instead.
 */
package com.evernote.ui.expungeuser.model;

public class UnbindResponse {
}
