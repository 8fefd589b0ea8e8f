package com.evernote.messages;

import com.evernote.logging.tagged.TaggedLogger;

/**
 * The stacked desktop education card ("and_desktopPromo_stacked_0N" cards); its navigation is
 * logged under this class.
 */
public class DesktopEducationStackedCard {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(DesktopEducationStackedCard.class);
}
