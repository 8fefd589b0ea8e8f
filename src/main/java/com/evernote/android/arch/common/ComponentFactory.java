package com.evernote.android.arch.common;

public final class ComponentFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<ComponentDependency> accountProvider;

    public ComponentFactory(javax.inject.Provider<ComponentDependency> providerSource) {
        this.accountProvider = providerSource;
    }

    @Override
    public Object get() {
        return new Component(this.accountProvider.get());
    }
}
