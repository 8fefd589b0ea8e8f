/*
 * Logs a fixed message for each error and lets every error through; the throwable itself is not
 * logged.
 */
package com.evernote.cardscan;

import io.reactivex.functions.Predicate;

final class ImageReadErrorFilter implements Predicate {
    ImageReadErrorFilter() {
    }

    public boolean test(Object errThrowable) throws Exception {
        MagicCardscanImageFragment.logger.error("Couldn't read image", null);
        return true;
    }
}
