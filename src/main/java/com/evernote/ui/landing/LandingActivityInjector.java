/*
 * Dagger members injector that sets LandingActivity's mPlurr and mReleaseType fields.
 * injectMembers takes one value from each provider per call and assigns it through the static
 * setters, which can also be called for a single field.
 */
package com.evernote.ui.landing;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.di.provides.ReleaseType;

public final class LandingActivityInjector implements dagger.MembersInjector<LandingActivity> {
    private final javax.inject.Provider<PluralFormatter> plurrProvider;
    private final javax.inject.Provider<ReleaseType> releaseTypeProvider;

    public LandingActivityInjector(javax.inject.Provider<PluralFormatter> plurrProvider, javax.inject.Provider<ReleaseType> releaseTypeProvider) {
        this.plurrProvider = plurrProvider;
        this.releaseTypeProvider = releaseTypeProvider;
    }

    @Override
    public void injectMembers(LandingActivity instance) {
        // Whether get() returns a shared or a new instance depends on the provider's binding.
        injectPlurr(instance, plurrProvider.get());
        injectReleaseType(instance, releaseTypeProvider.get());
    }

    public static void injectPlurr(LandingActivity instance, PluralFormatter plurr) {
        instance.mPlurr = plurr;
    }

    public static void injectReleaseType(LandingActivity instance, ReleaseType releaseType) {
        instance.mReleaseType = releaseType;
    }
}
