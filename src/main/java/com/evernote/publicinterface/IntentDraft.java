/*
 * Adapts a parsed ShapeResult to the draft-handler contract. Content, tags, resources and the
 * draft URI pass straight through from the result, and attach copies its optional metadata onto a
 * MetaInfo. Each instance holds the result and the application context for subclasses, which
 * supply the rest of the draft behaviour.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.List;

public abstract class IntentDraft extends DefaultDraftHandler {

    protected static final TaggedLogger logger = TaggedLogger.forClass(IntentDraft.class);
    protected ShapeResult data;
    protected Context context;

    public IntentDraft(ShapeResult incomingNoteData) {
        this.context = Evernote.getAppContext();
        data = incomingNoteData;
    }

    @Override
    public String readEnml() {
        return data.content;
    }

    @Override
    public List<String> getTags() {
        return data.tagNames;
    }

    @Override
    public List<DraftResource> getDraftResources() {
        return data.resources;
    }

    /**
     * Each optional field is copied only when non-null, so an absent extra leaves the matching
     * MetaInfo field untouched.
     */
    @Override
    public void attach(MetaInfo metaInfo) {
        if (data.sourceApp != null) {
            metaInfo.setSourceApplication(data.sourceApp);
        }

        if (data.author != null) {
            metaInfo.setAuthor(data.author);
        }

        if (data.sourceUrl != null) {
            metaInfo.setSourceUrl(data.sourceUrl);
        }

        if (data.title != null) {
            metaInfo.setTitle(data.title);
        }

        // Unlike the fields above, this one is set unconditionally, so a null contentClass is
        // still passed to ContentClass.fromString.
        metaInfo.setContentClass(ContentClass.fromString(data.contentClass));

        // A position needs both coordinates. The address is set to Address.EMPTY rather than
        // looked up.
        if (data.longitude != null && data.latitude != null) {
            metaInfo.setPosition(new Position(data.latitude.doubleValue() , data.longitude.doubleValue())).setAddress(Address.EMPTY);
        }

        // A reminder is created when any one of its three dates is present, and the missing ones
        // are passed as null.
        if (data.reminderOrder != null || data.reminderTime != null || data.reminderDone != null) {
            metaInfo.setReminder(new Reminder(data.reminderOrder, data.reminderTime, data.reminderDone));
        }

        String data1 = data.appDataKey;
        if (data1 != null) {
            String data2 = data.appDataValue;
            // Key and value must both be non-empty. An empty string for either one skips the app
            // data entirely.
            if ((data2 != null) && (!TextUtils.isEmpty(data2)) && (!TextUtils.isEmpty(data1))) {
                // a set content class takes the place of the given app data key
                if (!metaInfo.getContentClass().isEmpty()) {
                    data1 = metaInfo.getContentClass().getValue();
                }
                metaInfo.putAppData(data1, data2);
            }
        }
    }

    @Override
    public Uri getDraftUri() {
        return data.enmlUri;
    }
}
