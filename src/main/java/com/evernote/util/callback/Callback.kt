/*
 * Declares an empty generic marker interface with no members to implement.
 */
package com.evernote.util.callback

interface Callback<T>
