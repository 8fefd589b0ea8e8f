/*
 * Reacts to the collect feature prompt being hidden. onHidePrompt marks the popover as shown and
 * records whether the target was tapped; on a tap it opens the home drawer and waits for the
 * drawer to report opened before scrolling to the collect section. onHidePromptComplete then
 * reports the recorded action to the collect analytics.
 */
package com.evernote.ui;

import android.view.MotionEvent;

import com.evernote.AppPrefs;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.analytics.CollectAnalyticsEvent;
import com.evernote.lifecycle.LifecycleBinder;

import app.text.TextHelpers;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

class CollectPromptCallback implements MaterialTapTargetPrompt.OnHidePromptListener {
    /**
     * Reported by onHidePromptComplete; stays "dismiss" unless onHidePrompt saw a tap on the
     * target.
     */
    private String action;
    final DrawerAbstractActivity activity;

    CollectPromptCallback(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
        this.action = "dismiss";
    }

    @Override
    public void onHidePromptComplete() {
        CollectManager.getOrCreate(this.activity).trackEvent(new CollectAnalyticsEvent("fle_popover", this.action));
        this.activity.setCollectPrompt(null);
    }

    @Override
    public void onHidePrompt(MotionEvent motionEvent, boolean tappedTarget) {
        TextHelpers.logConcatBoolean("createCollectFeaturePrompt(): ", tappedTarget, DrawerAbstractActivity.LOG, null);
        if (tappedTarget) {
            HomeDrawerFragment drawerFragment = this.activity.getHomeDrawerFragment();
            HomeDrawerFragment.DrawerSection section = HomeDrawerFragment.DrawerSection.COLLECT;
            drawerFragment.drawerLayout.openDrawer(drawerFragment.drawerView);
            BetterFragmentActivity hostActivity = drawerFragment.mActivity;
            // The drawer state stream is bound to the host activity's lifecycle, and
            // DrawerOpenedPredicate filters it, so DrawerExpandScroller acts on reported drawer
            // states rather than right after openDrawer is called.
            Observable states = ((DrawerAbstractActivity) hostActivity).stateSubject.compose(LifecycleBinder.bindActivitySingle(hostActivity));
            DrawerOpenedPredicate predicate = new DrawerOpenedPredicate(drawerFragment);
            states.filter(predicate)
                    .subscribe(new DrawerExpandScroller(drawerFragment, section), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
        // Set for both outcomes, so the popover counts as shown whether it was accepted or
        // dismissed.
        AppPrefs.collectPopoverShown.set(Boolean.TRUE);
        this.action = tappedTarget ? "accept" : "dismiss";
        this.activity.setCollectPrompt(null);
    }
}
