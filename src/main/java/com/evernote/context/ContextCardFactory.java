/*
 * Turns ContextItemWrapper objects into ContextCard views, one inflated card per wrapper, binding
 * either its related content or its note and then attaching the wrapper to the card. The returned
 * list keeps input order but can be shorter, since wrappers holding neither are dropped.
 */
package com.evernote.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.account.Note;
import com.evernote.account.RelatedContent;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

public class ContextCardFactory {
    private static final TaggedLogger logger = TextHelpers.createWithMarker(ContextCardFactory.class.getSimpleName(), "tag", ContextCardFactory.class.getSimpleName(), null);

    public static ArrayList <ContextCard> createContextCards(Context context, ViewGroup containerView, ArrayList<ContextItemWrapper> contextItems) {
        ArrayList <ContextCard> cards = new ArrayList<ContextCard>();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (ContextItemWrapper contextItem : contextItems) {
            // attachToRoot is false, so containerView only supplies layout parameters and the card
            // comes back unattached; the cast needs the layout's root view to be a ContextCard.
            ContextCard contextCard = (ContextCard)inflater.inflate(R.layout.context_card, containerView, false);

            // Related content wins over a note when a wrapper holds both.
            if (contextItem.getRelatedContent() != null) {
                RelatedContent content = contextItem.getRelatedContent();
                contextCard.bindRelatedContent(context, content);
            } else if (contextItem.getNote() != null) {
                Note note = contextItem.getNote();
                contextCard.bindNote(context, note, contextItem.isNoteLinked(), contextItem.isBusinessNote());
            } else {
                logger.warn("createContextCards - content and note were null!", null);
                continue;
            }

            contextCard.setContextItemWrapper(contextItem);

            cards.add(contextCard);
        }

        logger.debug("createContextCards - returning list with " + cards.size() + " context cards", null);

        return cards;
    }
}
