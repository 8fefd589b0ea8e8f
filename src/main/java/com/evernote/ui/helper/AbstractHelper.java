/*
 * An empty abstract class that declares no fields, methods or constructors.
 */
package com.evernote.ui.helper;

public abstract class AbstractHelper {
}
