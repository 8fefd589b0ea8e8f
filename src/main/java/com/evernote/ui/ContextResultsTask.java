/*
 * Turns a related-content result into context cards and adds them to the fragment's container. It
 * logs a display event, wraps the result's items and builds the cards. While the education flag is
 * unset, it also inflates an education card whose listener sets that flag. It then adds
 * everything, may show a one-time feature discovery dialog, and hides the progress view.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.evernote.Prefs;
import com.evernote.sharing2.RelatedResult;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.context.ContextCard;
import com.evernote.context.ContextCardFactory;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.ContextItemWrapper;
import com.evernote.context.NoteContextContainer;
import com.evernote.help.PromoPrefs;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

class ContextResultsTask implements Runnable {
    final ContextFragment fragment;
    final RelatedResult result;

    ContextResultsTask(ContextFragment fragment, RelatedResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        EventTracker2.trackEvent("context", "context_result_displayed", "context_results_shown");

        ArrayList<ContextItemWrapper> itemWrapperList = ContextItemWrapper.generateContextItemWrapperList(fragment.getAccount(), result);

        ArrayList<ContextCard> contextCards = ContextCardFactory.createContextCards(fragment.mActivity, fragment.contextContainer, itemWrapperList);

        // Either listener callback below sets this flag to true. Once the user dismisses or
        // confirms the card, later runs no longer build it.
        boolean shouldAddEducationCard = !Prefs.getBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", false);
        ContextEducationCard contextEducationCard = null;
        if (shouldAddEducationCard) {
            Context context = fragment.mActivity;
            NoteContextContainer container = fragment.contextContainer;
            contextEducationCard = (ContextEducationCard) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.context_education_card, container, false);
            contextEducationCard.setup(context, false);
            fragment.educationCallback = new ContextEducationCard.Listener() {
                @Override
                public void onDismissed() {
                    // Reads fragment.contextContainer again when the callback fires, not when the
                    // card was built. Hiding is skipped if the container is null by then.
                    NoteContextContainer container = fragment.contextContainer;
                    if (container != null) {
                        container.hideEducationCard();
                    }
                    Prefs.putBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
                }

                @Override
                public void onConfirmed() {
                    Prefs.putBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);

                    fragment.onEducationConfirmed();
                }
            };
            contextEducationCard.setInterface(fragment.educationCallback);
        }
        // Defaults to true when the preference has never been written.
        final boolean semanticSearchEnabled = Prefs.getBoolean("SHOW_CONTEXT_CARDS", true);

        // The education card passed here is null whenever the flag was already set.
        fragment.contextContainer.addContextCards(contextEducationCard, contextCards, semanticSearchEnabled, 0);

        // Show feature discovery dialog.
        SharedPreferences sp = PromoPrefs.getPrefs(fragment.mActivity);
        // A missing key yields the default -1, which means not yet shown; any other stored value
        // counts as shown.
        boolean fdShown = (sp.getLong("fd_context_card", -1L) != -1L);
        if (!fdShown) {
            // If another dialog is already showing, the discovery dialog is neither shown nor
            // marked, so a later run tries again.
            if (!fragment.betterHasDialogsShowing()) {
                fragment.betterShowDialog(5776);
                PromoPrefs.markShown(fragment.mActivity, "fd_context_card");
            }
        }
        // The progress view is hidden only after the cards and any dialog have been handled.
        fragment.progressView.setVisibility(View.GONE);
    }
}
