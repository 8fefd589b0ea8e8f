/*
 * A contract for types that expose a URI and a name as strings.
 */
package com.evernote.ui.helper;

public interface UriProvider {
    String getUri();

    String getName();
}
