/*
 * Shows snackbars: a styled one naming the active account, right away or posted to the main thread
 * after a delay, and plain text ones on a given view or on the visible activity's root. Context
 * snackbars appear only for the account that is currently active; other calls are logged or
 * dropped. Text snackbars resolve a target view first and log when none is found.
 */
package com.evernote.util;

import app.text.TextHelpers;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.obnevio.voicenote.R;

public class SnackbarHelper {
    protected static final TaggedLogger logger;
    /**
     * Bound to the main looper, so delayed context snackbars run on the UI thread whichever thread
     * posts them.
     */
    static final Handler mainHandler;

    static {
        String simpleName = SnackbarHelper.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @SuppressLint("Range")
    public static void showContextSnackbar(final Activity activity, final AbstractAccount account, ViewGroup container) {
        if (activity == null) {
            logger.error("showContextSnackbar activity is null", null);
        } else if (container == null) {
            logger.error("showContextSnackbar container is null", null);
        } else if (account != null && AppLocator.accountManager().hasActiveAccount()) {
            if (account.equals(AppLocator.accountManager().getActiveAccount())) {
                // The text stays empty; the content comes from the layout inflated below into the
                // bar's own view.
                BaseTransientBottomBar snackbar = Snackbar.make(container, "", -1);
                ViewGroup view = (ViewGroup) snackbar.getView();
                view.setBackgroundColor(activity.getResources().getColor(R.color.snackbar_bg));
                // Zeroing the bar's padding and the padding and weight of the stock text and
                // action views lets the added account layout take the space.
                view.setPadding(0, 0, 0, 0);
                for (int resId : new int[]{R.id.snackbar_text, R.id.snackbar_action}) {
                    ((LinearLayout.LayoutParams) view.findViewById(resId).getLayoutParams()).weight = 0.0f;
                    view.findViewById(resId).setPadding(0, 0, 0, 0);
                }
                // With attachToRoot true, inflate returns the bar view itself, so the lookups
                // below search the whole bar; the dark overlay theme styles the inflated views.
                View context = (ViewGroup) LayoutInflater.from(new ContextThemeWrapper(activity, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark)).inflate(R.layout.snackbar_context_layout, view, true);
                // An empty display name falls back to the username.
                if (TextUtils.isEmpty(account.getSessionInfo().getDisplayName())) {
                    ((TextView) context.findViewById(R.id.en_text1)).setText(account.getSessionInfo().getUsername());
                } else {
                    ((TextView) context.findViewById(R.id.en_text1)).setText(account.getSessionInfo().getDisplayName());
                }
                // Local-only accounts get a subtitle line and the business avatar; other accounts
                // get the personal avatar, loaded from the messaging provider's URL for their user
                // id.
                if (account.isLocalOnly()) {
                    context.findViewById(R.id.en_text2).setVisibility(View.VISIBLE);
                    ((TextView) context.findViewById(R.id.en_text2)).setText(account.getSessionInfo().getSubtitle());
                }
                if (account.isLocalOnly()) {
                    context.findViewById(R.id.business_avatar).setVisibility(View.VISIBLE);
                } else {
                    ((AvatarImageView) context.findViewById(R.id.personal_avatar)).setVisibility(View.VISIBLE);
                    ((AvatarImageView) context.findViewById(R.id.personal_avatar)).setAvatar(account.getMessagingProvider().getAvatarUrl(account.getUserId()));
                }
                snackbar.show();
            } else {
                logger.warn("showContextSnackbar(): called with non-active account, returning...", null);
            }
        }
    }

    public static void showContextSnackbarDelayed(Activity activity, AbstractAccount account, ViewGroup container) {
        // Waits 2500 ms; the arguments are checked only when the runnable runs.
        mainHandler.postDelayed(new ContextSnackbarRunnable(activity, account, container), 2500);
    }

    public static void showContextSnackbarAfter(Activity activity, AbstractAccount account, ViewGroup container, long ms) {
        mainHandler.postDelayed(new ContextSnackbarRunnable(activity, account, container), ms);
    }

    /**
     * Passes no target, so the visible activity's root view is used.
     */
    public static void showStringSnackbar(@StringRes int stringId) {
        showSnackbar(null, Evernote.getAppContext().getString(stringId), null, null, 0);
    }

    public static void showStringSnackbarOn(View container, @StringRes int stringId, int duration) {
        showSnackbar(container, Evernote.getAppContext().getString(stringId), null, null, duration);
    }

    /**
     * A null target is replaced by the root view of the visible activity, but only when that
     * activity is a BetterFragmentActivity; otherwise the call only logs an error.
     */
    public static void showSnackbar(View targetView, CharSequence text, @Nullable CharSequence actionText, @Nullable View.OnClickListener clickListener, int duration) {
        if (targetView == null) {
            Activity activity = AppLocator.visibility().getVisibleActivity();
            if (activity instanceof BetterFragmentActivity) {
                targetView = ((BetterFragmentActivity) activity).getRootView();
            }
        }
        if (targetView != null) {
            Snackbar snackbar = Snackbar.make(targetView, text, duration);
            // The action is attached only when both text and listener are present.
            if (!(actionText == null || clickListener == null)) {
                snackbar.setAction(actionText, clickListener);
            }
            snackbar.show();
        } else {
            logger.error("showSnackbar(): failed to show snackbar, activity is null.", null);
        }
    }
}
