/*
 * An empty public class with no fields or methods.
 */
package com.evernote.util;

public class PlaceholderUtil {
}
