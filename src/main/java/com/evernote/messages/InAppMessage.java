package com.evernote.messages;

import android.content.Context;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface InAppMessage {

    enum Trigger {
        ACTIVITY_RESULT("activityResult"),
        BEFORE_FLE("beforeFLE"),
        AFTER_FLE("afterFLE"),
        OTHER("other"),
        IN_NOTE("inNote"),
        NOTE_DONE("afterNote"),
        FROM_BACKGROUND("immediately"),
        FROM_DEEP_LINK("fromDeeplink"),
        FROM_NOTIFICATIONS("fromNotification"),
        FROM_WIDGET("fromWidget"),
        EVERNOTE_OVERVIEW("evernoteOverview"),
        MAIN_ACTIVITY("mainActivity");

        String name;

        Trigger(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Triggers that fire while the app is in the foreground.
     */
    List<Trigger> FOREGROUND_TRIGGERS = Collections.unmodifiableList(new ArrayList<Trigger>() {
        {
            add(Trigger.ACTIVITY_RESULT);
            add(Trigger.OTHER);
            add(Trigger.NOTE_DONE);
            add(Trigger.FROM_WIDGET);
            add(Trigger.MAIN_ACTIVITY);
        }
    });

    /**
     * Interface fields are constants, so this runs once when the interface is initialized; the
     * value is always true.
     */
    boolean BACKGROUND_TRIGGERS_BUILT = buildBackgroundTriggers();

    // builds the background trigger list; the list itself is not kept
    static boolean buildBackgroundTriggers() {
        Collections.unmodifiableList(new ArrayList<Trigger>() {
            {
                add(Trigger.FROM_BACKGROUND);
                add(Trigger.FROM_DEEP_LINK);
                add(Trigger.IN_NOTE);
                add(Trigger.FROM_NOTIFICATIONS);
                add(Trigger.EVERNOTE_OVERVIEW);
                add(Trigger.BEFORE_FLE);
                add(Trigger.AFTER_FLE);
            }
        });
        return true;
    }

    void updateStatus(MessageManager messageManager, AbstractAccount pidAccount, MessageCard.CardStatusEvent event, Context activity);

    boolean wantToShow(Context context, AbstractAccount pidAccount, Trigger target);

    boolean showDialog(Context context, AbstractAccount pidAccount, MessageCard.CardKey.DialogListener listener);
}
