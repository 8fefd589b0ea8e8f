/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package com.evernote.ui.landing;

public interface LandingMarker {
}
