/*
 * An enum with exactly one constant, INSTANCE, created once by the JVM.
 */
package com.evernote.lifecycle;

public enum Singleton {
    INSTANCE
}
