package com.evernote.messaging.recipient;

/**
 * What a recipient source hands its loaded recipients to: the suggestion list
 * (com.evernote.messaging.ui.RecipientSuggestionAdapter), which filters them by the typed query.
 */
public interface RecipientFilter {
}
