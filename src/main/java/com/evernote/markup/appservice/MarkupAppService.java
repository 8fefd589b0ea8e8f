/*
 * Concrete service that handles the pin-lock calls arriving through the binder by delegating them
 * to one PinLockHandler, and owns the tagged logger that the base service also uses for tracking
 * errors.
 */
package com.evernote.markup.appservice;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;

import app.text.TextHelpers;

public class MarkupAppService extends MarkupEvernoteAppService {

    protected static final TaggedLogger logger = TextHelpers.createWithMarker(
            MarkupAppService.class.getSimpleName(), "tag", MarkupAppService.class.getSimpleName(), null);

    /**
     * One handler per service instance, so the start and stop calls for a class name reach the
     * same object.
     */
    private PinLockHandler pinLockHandler = new PinLockHandler();

    @Override
    protected void onPinLockStart(String localClassName) {
        pinLockHandler.onStart(this, localClassName, true);
    }

    @Override
    protected void onPinLockStop(String localClassName) {
        pinLockHandler.onStop(localClassName, true);
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }
}
