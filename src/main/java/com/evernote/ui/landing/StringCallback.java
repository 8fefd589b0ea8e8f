/*
 * Single-method callback that receives one String value.
 */
package com.evernote.ui.landing;

public interface StringCallback {
    void onValue(String value);
}
