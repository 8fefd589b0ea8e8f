/*
 * Declares a public class with no fields or methods.
 */
package com.evernote.util;

public class UtilPlaceholder {
}
