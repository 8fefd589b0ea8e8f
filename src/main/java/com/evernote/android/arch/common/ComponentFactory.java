/*
 * Builds a Component from the injected ComponentDependency provider, and creates a new Component
 * on every get() call.
 */
package com.evernote.android.arch.common;

public final class ComponentFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<ComponentDependency> dependencyProvider;

    public ComponentFactory(javax.inject.Provider<ComponentDependency> dependencyProvider) {
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    public Object get() {
        return new Component(this.dependencyProvider.get());
    }
}
