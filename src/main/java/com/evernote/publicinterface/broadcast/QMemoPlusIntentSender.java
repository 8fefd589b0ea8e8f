/*
 * Binds the batching broadcaster to the com.lge.qmemoplus package. It does so only while that
 * package is installed and reports a version code above 451000000. getInstance checks both
 * conditions on every call and clears the cached instance when either fails. createIntent reuses
 * the base view intent but redirects it to that package's editor action.
 */
package com.evernote.publicinterface.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.common.util.AppInstaller;
import com.evernote.note.composer.draft.Draft.ConflictResponse;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;

public class QMemoPlusIntentSender extends BatchingNoteBroadcaster
{
    protected final static TaggedLogger qmemoLog = new TaggedLogger(QMemoPlusIntentSender.class.getSimpleName(), null);
    private static QMemoPlusIntentSender instance;

    private QMemoPlusIntentSender()
    {
        super();
    }

    /**
     * On first creation, an installed but too-old package still yields null. After creation, an
     * uninstall or a version at or below the threshold clears the instance.
     */
    public static synchronized QMemoPlusIntentSender getInstance()
    {
        if(instance == null) {
            if(AppInstaller.isPackageInstalled(Evernote.getAppContext(),"com.lge.qmemoplus")) {
                instance = new QMemoPlusIntentSender();
                if (!isSupportedVersion()) {
                    qmemoLog.debug("versionCode is not greater than 451000000", null);
                    instance = null;
                }
            }
            return instance;
        }
        if (AppInstaller.isPackageInstalled(Evernote.getAppContext(),"com.lge.qmemoplus") && isSupportedVersion()) {
            return instance;
        }
        instance = null;
        return null;
    }

    /**
     * The comparison is strict. A version code of exactly 451000000 is rejected and 451000001 is
     * accepted; a missing package counts as unsupported.
     */
    private static boolean isSupportedVersion()
    {
        try {
            return Evernote.getAppContext().getPackageManager()
                    .getPackageInfo("com.lge.qmemoplus", 0).versionCode > 451000000;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public ContentClass getTargetApp()
    {
        return ContentClass.QMEMO;
    }

    @Override
    public ConflictResponse getDraftConflictPolicy()
    {
        return ConflictResponse.OVERWRITE_WITH_LATEST;
    }

    @Override
    public Intent createIntent(Context context, ArrayList<Uri> attachments, Uri noteUri, String draftAppdataValue)
    {
        // Keeps the base data, type, flags and extras, but sets the package and replaces the
        // generic view action so that only that app's editor receives the intent.
        return super.createIntent(context,attachments,noteUri,draftAppdataValue)
                .setPackage("com.lge.qmemoplus")
                .setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
    }
}
