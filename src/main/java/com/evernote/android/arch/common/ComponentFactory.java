package com.evernote.android.arch.common;

public final class ComponentFactory implements f.c.b {
    private final j.a.a<ComponentDependency> accountProvider;

    public ComponentFactory(j.a.a<ComponentDependency> providerSource) {
        this.accountProvider = providerSource;
    }

    @Override
    public Object get() {
        return new Component(this.accountProvider.get());
    }
}
