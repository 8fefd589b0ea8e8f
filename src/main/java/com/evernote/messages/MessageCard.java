package com.evernote.messages;

import android.content.Context;
import android.util.Pair;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The messages that the message manager schedules: cards in the note list (CardId), dialogs
 * (CardKey) and notifications (MessageType), each with its producer, and the states they go
 * through. A message's state, show count and time are kept in the manager's preferences under the
 * message's own keys.
 */
public final class MessageCard {

    private MessageCard() {
    }

    /** The notifications that may show while the app is in the background. */
    public static final MessageType[] BACKGROUND_NOTIFICATION = {
            MessageType.NEW_CHAT_MESSAGE, MessageType.MESSAGE_SEND_FAIL};

    /**
     * The states of a message. The message manager switches on the ordinals: 1 shows when
     * scheduled, 2 waits until its stored time, 3 is on screen, 4 is being shown, 5 and 8 come back
     * after the message's delay, 9 is forced; the others never show.
     */
    public enum CardState {
        BLOCKED,
        NOT_SHOWN,
        SNOOZED,
        SHOWN,
        SHOWING,
        DISMISSED,
        COMPLETE,
        DISMISSED_FOREVER,
        USER_DISMISSED,
        FORCE_SHOWN;

        public int getPrefValue() {
            return ordinal();
        }

        /** An unknown stored value reads as NOT_SHOWN. */
        public static CardState getStateFromInt(int value) {
            CardState[] states = values();
            return value >= 0 && value < states.length ? states[value] : NOT_SHOWN;
        }
    }

    /** How a card is laid out. */
    public enum CardType {
        SMALL,
        LARGE_CENTERED,
        LARGE_BOTTOM_ALIGNED,
        STACK,
        CUSTOM
    }

    /** Where a dialog was asked for. */
    public enum Origin {
        OTHER
    }

    /**
     * A message whose state the manager keeps.
     */
    public interface CardStatusEvent {
        String name();

        CardState getStartState();

        String getStatePref();

        String getTimePref();

        String getCountPref();

        long getDelay();
    }

    private static Object newProducer(String className) throws Exception {
        return className == null ? null : Class.forName(className).newInstance();
    }

    private static void verifyClass(String className) throws ClassNotFoundException {
        if (className != null) {
            Class.forName(className);
        }
    }

    /**
     * The dialogs.
     */
    public enum CardKey implements CardStatusEvent {
        PROMO_PAGE(null, 0, 0, 1),
        QUOTA_UPSELL("com.evernote.messages.UpsellDialogActivity$QuotaUpsellDialogProducer", 0, TimeUnit.DAYS.toMillis(7), Integer.MAX_VALUE),
        SEARCH_UPSELL("com.evernote.messages.UpsellDialogActivity$SearchUpsellDialogProducer", 0, TimeUnit.DAYS.toMillis(7), Integer.MAX_VALUE),
        SPEEDBUMP_PREMIUM(null, 0, 0, 1),
        STORAGE_MIGRATION_DIALOG("com.evernote.messages.StorageMigrationDialogProducer", 0, 0, Integer.MAX_VALUE),
        TIER_SELECTION_DIALOG(null, 0, 0, 1),
        WC_TUTORIAL_EXISTING("com.evernote.messaging.tutorial.WorkChatTutorial$WorkChatTutorialProducer", 0, 0, 1),
        WORK_CHAT_LOADING("com.evernote.messages.WorkChatLoadingActivity$WorkChatLoadingDialogProducer", 0, 0, Integer.MAX_VALUE);

        /** Told when a dialog that a producer shows goes away. */
        public interface DialogListener {
        }

        /** A dialog listener that also takes the dialog's button clicks; the message manager is one. */
        public interface DialogClickListener extends DialogListener {
        }

        private final String producerClass;
        private final long delay;
        private final long frequency;
        private final int maxCount;

        CardKey(String producerClass, long delay, long frequency, int maxCount) {
            this.producerClass = producerClass;
            this.delay = delay;
            this.frequency = frequency;
            this.maxCount = maxCount;
        }

        public InAppMessage getDialogProducer() throws Exception {
            return (InAppMessage) newProducer(producerClass);
        }

        public InAppMessage getNotificationProducer() throws Exception {
            return getDialogProducer();
        }

        @Override
        public CardState getStartState() {
            return CardState.NOT_SHOWN;
        }

        @Override
        public String getStatePref() {
            return "dialog_state_" + name();
        }

        @Override
        public String getTimePref() {
            return "dialog_time_" + name();
        }

        @Override
        public String getCountPref() {
            return "dialog_count_" + name();
        }

        @Override
        public long getDelay() {
            return delay;
        }

        /** How long after being shown the dialog is blocked; 0 for never. */
        public long getFrequency() {
            return frequency;
        }

        public int getMaxCount() {
            return maxCount;
        }

        /** Throws when a producer class can't be found. */
        public static void verify() throws ClassNotFoundException {
            for (CardKey key : values()) {
                verifyClass(key.producerClass);
            }
        }
    }

    /**
     * The notifications.
     */
    public enum MessageType implements CardStatusEvent {
        NEW_CHAT_MESSAGE(null, 901),
        MESSAGE_SEND_PENDING(null, 902),
        MESSAGE_SEND_FAIL(null, 903),
        WELCOME_CAMERA(null, 904),
        EMAIL_CONFIRMATION("com.evernote.util.EmailConfirmationUtil", 905);

        private final String producerClass;
        private final int notificationId;

        MessageType(String producerClass, int notificationId) {
            this.producerClass = producerClass;
            this.notificationId = notificationId;
        }

        public NotificationProducer getNotificationProducer() throws Exception {
            return (NotificationProducer) newProducer(producerClass);
        }

        public int getNotificationId() {
            return notificationId;
        }

        @Override
        public CardState getStartState() {
            return CardState.NOT_SHOWN;
        }

        @Override
        public String getStatePref() {
            return "notification_state_" + name();
        }

        @Override
        public String getTimePref() {
            return "notification_time_" + name();
        }

        @Override
        public String getCountPref() {
            return "notification_count_" + name();
        }

        @Override
        public long getDelay() {
            return 0;
        }

        public static void verify() throws ClassNotFoundException {
            for (MessageType type : values()) {
                verifyClass(type.producerClass);
            }
        }
    }

    /**
     * The cards of the note list. Priority 5 is the highest; a card of another priority waits
     * while a card was dismissed in the last three days.
     */
    public enum CardId implements CardStatusEvent {
        WELCOME_CAMERA("welcome_camera", "com.evernote.help.WelcomeCards", CardType.LARGE_CENTERED, 5, false),
        HVA_CAROUSEL_INTRO_CARD("hva_carousel_intro", null, CardType.CUSTOM, 5, false),
        PROMOTION_CARD("promotion", null, CardType.CUSTOM, 3, false),
        RATE_OVERALL("rate_overall", null, CardType.SMALL, 1, false),
        TUTORIAL_USE_NOTEBOOKS("tutorial_use_notebooks", null, CardType.SMALL, 3, true),
        TUTORIAL_USE_NOTEBOOKS_TABLET("tutorial_use_notebooks_tablet", null, CardType.SMALL, 3, true),
        TUTORIAL_WEB_CLIPPER("tutorial_web_clipper", null, CardType.SMALL, 3, true);

        private final String id;
        private final String producerClass;
        private final CardType type;
        private final int priority;
        private final boolean featureDiscovery;

        CardId(String id, String producerClass, CardType type, int priority, boolean featureDiscovery) {
            this.id = id;
            this.producerClass = producerClass;
            this.type = type;
            this.priority = priority;
            this.featureDiscovery = featureDiscovery;
        }

        public String getId() {
            return id;
        }

        /** The card's name in tracked events. */
        public String getGaEventTag() {
            return id;
        }

        public CardProducer getCardProducer() throws Exception {
            return (CardProducer) newProducer(producerClass);
        }

        public CardType getType() {
            return type;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isFeatureDiscovery() {
            return featureDiscovery;
        }

        public boolean isEducational() {
            return featureDiscovery;
        }

        public boolean isShownOnNotification() {
            return false;
        }

        public boolean shouldSchedule() {
            return producerClass != null;
        }

        public int getMaxCount() {
            return 1;
        }

        public long getDelayFromAccountCreation() {
            return 0;
        }

        /** Cards with a producer get their texts and icon from it, so none is set here. */
        public int getTitle() {
            return 0;
        }

        public int getBody() {
            return 0;
        }

        public int getIcon() {
            return 0;
        }

        public int getBgColor() {
            return 0;
        }

        public Pair<Integer, Integer> getIconWidthHeightPx(Context context) {
            return null;
        }

        @Override
        public CardState getStartState() {
            return CardState.NOT_SHOWN;
        }

        @Override
        public String getStatePref() {
            return "card_state_" + name();
        }

        @Override
        public String getTimePref() {
            return "card_time_" + name();
        }

        @Override
        public String getCountPref() {
            return "card_count_" + name();
        }

        @Override
        public long getDelay() {
            return 0;
        }

        /** The cards that have a producer and so can show for the account. */
        public static List<CardId> getShowableCards(AbstractAccount account) {
            List<CardId> cards = new ArrayList<>();
            for (CardId card : values()) {
                if (card.producerClass != null) {
                    cards.add(card);
                }
            }
            return cards;
        }

        public static void verify() throws ClassNotFoundException {
            for (CardId card : values()) {
                verifyClass(card.producerClass);
            }
        }
    }
}
