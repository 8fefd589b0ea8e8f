/*
 * Starts app screens for a calling activity: card scanning, a LinkedIn-auth screen, a standalone
 * new-note composer and a premium tier carousel that highlights business-card scanning. Each
 * method that launches an activity first picks an account through resolveAccount. resolveAccount
 * prefers an account carried in the caller's intent and otherwise falls back to the active or
 * default account. It resets the account manager first when the app start manager reports a fork.
 * Each launch is gated by a DeviceHelper login check, and the chosen account goes into the
 * outgoing intent.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.router.core.api.Navigator;
import com.evernote.cardscan.MagicCardscanActivity;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.note.NoteIntentParser;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.account.ServiceLevel;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.LinkedInAuthActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DeviceHelper;

import com.evernote.AppPrefs;
import app.text.TextHelpers;

public class AppNavigator implements Navigator {
    private static final TaggedLogger logger = TaggedLogger.getLogger(AppNavigator.class);


    @NonNull
    public Intent createCardscanIntent(@NonNull final Context context)
    {
        return new Intent(context, MagicCardscanActivity.class);
    }

    public boolean isPrivacyPolicyAgreed()
    {
        // Reads a stored preference flag that defaults to false when it was never written, so a
        // fresh install reports the policy as not agreed.
        return AppPrefs.getBoolean(Evernote.getAppContext(), "sp_privacy_policy_is_agree", false);
    }

    /**
     * Log the user in and then start LinkedInAuthActivity
     */
    public void startLinkedInAuth(@NonNull final Activity activity, final int request)
    {
        // The account is resolved from the caller's intent before the login check, and the
        // LinkedInAuthActivity intent is built from it. The result returns to the caller under the
        // given request code.
        final AbstractAccount account = resolveAccount(activity.getIntent());
        // The screen is started only when ensureLoggedIn returns true; otherwise nothing is
        // launched from here.
        if(DeviceHelper.ensureLoggedIn(activity, 0, false, null, true))
        {
            activity.startActivityForResult(LinkedInAuthActivity.createIntent(account), request);
        }
    }

    public void startNewNote(@NonNull final Activity activity, @Nullable final Bundle extras)
    {
        final AbstractAccount account = resolveAccount(activity.getIntent());

        // Caller extras are copied in first, so a notebook guid they already carry is kept, and
        // the default below is used only when none is present.
        final Intent newNoteIntent = new Intent(activity, NewNoteAloneActivity.class);
        if(extras != null) {
            newNoteIntent.putExtras(extras);
        }

        // Set notebook guid if there isn't one
        final NoteIntentParser intentParser = NoteIntentParser.fromIntent(newNoteIntent);
        // Example: extras without a notebook guid on a session whose isLinkedNotebook() is true
        // get the default notebook guid under LINKED_NOTEBOOK_GUID; any other session gets it
        // under NOTEBOOK_GUID.
        if (TextUtils.isEmpty(intentParser.getNotebookGuid())) {
            final String currentNotebook = account.getSessionInfo().getDefaultNotebookGuid();
            if (account.getSessionInfo().isLinkedNotebook()) {
                newNoteIntent.putExtra("LINKED_NOTEBOOK_GUID", currentNotebook);
            } else {
                newNoteIntent.putExtra("NOTEBOOK_GUID", currentNotebook);
            }
        }

        // The fully built note intent is passed to the login check, whereas startLinkedInAuth
        // passes null there.
        final boolean loggedIn = DeviceHelper.ensureLoggedIn(activity, -1, false, newNoteIntent, false);
        TextHelpers.logBooleanMessage("Starting new note activity, user logged in ", loggedIn, logger, null);

        if (loggedIn) {
            // The resolved account is attached only after the login check succeeds and just before
            // launch, so the composer opens under that account.
            AppLocator.accountManager().putAccountToIntent(newNoteIntent, account);
            activity.startActivity(newNoteIntent);
        }
    }

    public void startBizCardUpsell(@NonNull final Activity activity, @NonNull final String upsellSource)
    {
        final AbstractAccount account = resolveAccount(activity.getIntent());
        final Intent intent = TierCarouselActivity.buildCarouselIntent(
            account, activity, true, ServiceLevel.PREMIUM, upsellSource);

        // The opaque activity class and the addHighlightedFeature call below are chosen from the
        // same useNewTierCarousel() flag. This way the highlighted feature is tagged by the same
        // carousel class whose activity is launched.
        intent.setComponent(new ComponentName(activity, account.getSessionInfo().useNewTierCarousel() ?
                NewTierCarouselActivity.TierCarouselOpaqueActivity.class : TierCarouselActivity.TierCarouselOpaqueActivity.class));
        if (account.getSessionInfo().useNewTierCarousel()) {
            NewTierCarouselActivity.addHighlightedFeature(intent, "SCAN_BIZ_CARDS");
        } else {
            TierCarouselActivity.addHighlightedFeature(intent, "SCAN_BIZ_CARDS");
        }

        // Unlike startNewNote, the account is put into the intent before the login check, and
        // ensureLoggedInForIntent receives that complete intent.
        AppLocator.accountManager().putAccountToIntent(intent, account);
        if(DeviceHelper.ensureLoggedInForIntent(activity, 0, false, intent))
        {
            activity.startActivity(intent);
        }
    }

    @NonNull
    private AbstractAccount resolveAccount(@Nullable final Intent intent) {
        // When the app start manager reports a fork, the account manager is reset before any
        // account is read from it.
        final boolean fork = ErrorReporter.getAppStartManager().getForked();
        final AccountManager accountManager = AppLocator.accountManager();
        if (fork) {
            accountManager.reset();
        }

        final AbstractAccount account = accountManager.getAccountFromIntent(intent);
        // Keeps the @NonNull contract by falling back to the active or default account when the
        // intent carries none.
        return account != null ? account : accountManager.getActiveOrDefaultAccount();
    }
}
