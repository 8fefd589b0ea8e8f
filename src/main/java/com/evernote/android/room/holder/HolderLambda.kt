/*
 * Declares an empty class with no members, constructor parameters or behaviour.
 */
package com.evernote.android.room.holder

class HolderLambda
