/*
 * Binds the batching broadcaster to the "com.evernote.example.intents" package. The single
 * instance exists only while that package is installed, and each getInstance call re-checks the
 * package. Drafts use the overwrite-with-latest conflict policy.
 */
package com.evernote.publicinterface.broadcast;

import com.evernote.Evernote;
import com.evernote.common.util.AppInstaller;
import com.evernote.note.composer.draft.Draft.ConflictResponse;

public class ExampleIntentSender extends BatchingNoteBroadcaster
{

    private ExampleIntentSender()
    {
        super();
    }

    /**
     * Checks installation on every call, so the instance is dropped after an uninstall and rebuilt
     * after a reinstall.
     */
    public static synchronized ExampleIntentSender getInstance()
    {
        if (instance == null) {
            if (AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.evernote.example.intents")) {
                instance = new ExampleIntentSender();
            }
        }else {
            if(!AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.evernote.example.intents")) {
                instance = null;
            }
        }
        return instance;
    }

    private static ExampleIntentSender instance;

    @Override
    public ContentClass getTargetApp()
    {
        return ContentClass.INTENT_UTIL;
    }

    @Override
    public ConflictResponse getDraftConflictPolicy()
    {
        return ConflictResponse.OVERWRITE_WITH_LATEST;
    }
}
