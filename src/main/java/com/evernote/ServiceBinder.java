package com.evernote;

/**
 * Binds the app's services; the service locator hands out the one instance.
 */
public class ServiceBinder {
}
