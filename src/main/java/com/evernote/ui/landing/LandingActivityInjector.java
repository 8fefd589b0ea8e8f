package com.evernote.ui.landing;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.di.provides.ReleaseType;

/**
 * Injector that sets the plural formatter and release type fields on a LandingActivity.
 */
public final class LandingActivityInjector implements f.b<LandingActivity> {
    public static void injectPlurr(LandingActivity instance, PluralFormatter plurr) {
        instance.mPlurr = plurr;
    }

    public static void injectReleaseType(LandingActivity instance, ReleaseType releaseType) {
        instance.mReleaseType = releaseType;
    }
}
