/*
 * Declares an empty class with no fields or methods.
 */
package com.evernote.search.config;

public class SearchConfig {
}
