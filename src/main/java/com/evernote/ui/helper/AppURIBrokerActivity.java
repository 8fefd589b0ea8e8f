/*
 * Receives a launch intent, inspects its data URI and either forwards to the main screen or closes
 * itself; every path through onCreate ends in finish(), so the activity never stays on screen.
 * Only an http or https URI with exactly one path segment equal to ViewMessage, case ignored, is
 * forwarded; before starting the main-screen intent it blocks one message card, and afterwards it
 * reports the deep link for the current account.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.AppUsageTracker;

import java.util.List;

/**
 * Go-between for application URIs. A web URI whose only path segment is "ViewMessage" opens the main screen;
 * if the activity can't figure out what to do with the passed data (or there is no data) it just finishes.
 */
public class AppURIBrokerActivity extends EvernoteActivity {
    protected static final TaggedLogger logger = TaggedLogger.forClass(AppURIBrokerActivity.class);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent thisIntent = getIntent();
        logger.debug("App URI broker invoked:"+thisIntent,null);
        if (thisIntent != null) {
            Uri data = thisIntent.getData();
            if (data == null) {
                finish();
                return;
            }
            // Any other scheme, such as a custom app scheme, skips the forwarding and reaches the
            // final finish().
            if (data.toString().startsWith("https://") || data.toString().startsWith("http://")) {
                List<String> pathSegments = data.getPathSegments();
                if (pathSegments != null && pathSegments.size() == 1) {
                    if ("ViewMessage".equalsIgnoreCase(pathSegments.get(0))) {
                        MessageManager.getInstance().setState(MessageCard.CardKey.WC_TUTORIAL_EXISTING,
                                MessageCard.CardState.BLOCKED,false);

                        logger.debug("URIBrokerActivity:onCreate: ViewMessageUri = " + data, null);

                        Intent startIntent = ActivityRouter.createVoiceMainIntent(this);
                        // A placeholder action is set only when the router returned none; an
                        // action it already set is kept.
                        if(startIntent.getAction()==null){
                            startIntent.setAction("com.obnevio.voicenote.action.DUMMY_ACTION");
                        }
                        startActivity(startIntent);
                        Evernote.onDeepLink(getAccount());
                        finish();
                        return;
                    }
                }
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUsageTracker.getInstance().recordLogin(getAccount());
    }
}
