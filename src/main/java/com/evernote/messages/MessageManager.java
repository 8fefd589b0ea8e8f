/*
 * Decides which in-app dialogs, system notifications and note-list message cards to show, and
 * keeps each message's lifecycle in one private preferences file as a state int, a use count and a
 * timestamp under names the message supplies. Every show, dismiss and reset path writes through
 * saveState, and every decision reads back through getState, so those two are the single gateway
 * to persisted state. Card views are built into holder layouts that are remembered per CardHolder
 * in activation order, and refreshCards replays work onto the main thread. A background refresh,
 * run as an RxJava Completable on the io scheduler, asks every producer to update its message's
 * status, may launch a promotion dialog, and then refreshes cards. The class is a lazily created
 * singleton, and the view-building methods must be called on the main looper.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.help.TutorialManager;
import com.evernote.messages.MessageCard.CardId;
import com.evernote.messages.MessageCard.CardKey;
import com.evernote.messages.MessageCard.CardState;
import com.evernote.messages.MessageCard.MessageType;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.messages2.TierSelectionEligibilityResult;
import com.evernote.messages2.TsdTiming;
import com.evernote.promotion.PromotionManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.NotificationHelper;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.TimeUtils;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.voicenote.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance coordinates every message type; the DialogClickListener role lets it pass
 * itself to dialog producers in each showDialog call below.
 */
public class MessageManager implements
    MessageCard.CardKey.DialogClickListener {

    protected static final TaggedLogger LOGGER =
            TaggedLogger.forClass(MessageManager.class);

    /**
     * Application context taken in the constructor; used for preferences, resources,
     * notifications, producer callbacks and the holder LinearLayout built in buildCardHolderView.
     */
    protected Context context;
    /**
     * Besides the per-message keys, this file holds the shared keys LAST_TIME_CARD_DISMISSED,
     * CardDelayUntil and dialog_last_shown_to_prevent_dupes. clearPreferences wipes all of them
     * together.
     */
    private SharedPreferences prefs;

    /**
     * Applied as VISIBLE or GONE to every holder built by buildCardHolderView; it changes only
     * through setCardsVisible, which refreshes when the value flips.
     */
    private boolean cardsVisible = true;
    /**
     * Set after tryShowDialog shows a dialog and cleared only by setDialogState; while it is true,
     * showDialogInternal tries only to relaunch a SHOWING dialog or the tier-selection dialog
     * instead of picking a new one.
     */
    private boolean dialogShowing;

    /**
     * Subscription of the latest asynchronous refresh, disposed before a new one starts;
     * RefreshTask checks isDisposed between producers, so an older run stops early.
     */
    private Disposable refreshDisposable;

    /**
     * Insertion order is activation order; a null value marks a holder that is registered but has
     * no built layout, which is what isCardHolderEmpty reports.
     */
    private LinkedHashMap<CardHolder, LinearLayout> cardHolderLayouts = new LinkedHashMap<CardHolder, LinearLayout>();

    /**
     * Private so that only getInstance2 creates the singleton. Debug builds check every message
     * definition at once, and always on the main thread.
     */
    private MessageManager() {
        context = Evernote.getAppContext();
        prefs = context.getSharedPreferences("message_manager.pref", Context.MODE_PRIVATE);
        if (AppLocator.features().isDebugBuild()) {
            // Runs the check inline when already on the main thread; otherwise it is posted, so
            // construction from a worker thread does not block on it.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                verifyDefinitions();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        verifyDefinitions();
                    }
                });
            }
        }
    }

    /**
     * Enabling returns a message to NOT_SHOWN only from BLOCKED, COMPLETE, DISMISSED_FOREVER or
     * USER_DISMISSED; any other state is left alone and only logged. Disabling blocks the message,
     * zeroes its count and refreshes visible cards.
     */
    public static void setMessageStateEnabled(MessageCard.CardStatusEvent message, boolean enabled) {
        if (message == null) {
            LOGGER.warn("setMessageStateEnabled - message param is null; aborting", null);
            return;
        }
        MessageManager mm = MessageManager.getInstance2();
        if (mm == null) {
            LOGGER.warn("setMessageStateEnabled - MessageManager getInstance() returned null; aborting", null);
            return;
        }
        // The null check guards against a stored state int that getStateFromInt cannot map.
        MessageCard.CardState initialState = mm.getState(message);
        if (initialState == null) {
            LOGGER.warn("setMessageStateEnabled - getState returned null; aborting", null);
            return;
        }
        if (enabled) {
            if (initialState == MessageCard.CardState.BLOCKED ||
                    initialState == MessageCard.CardState.COMPLETE ||
                    initialState == MessageCard.CardState.DISMISSED_FOREVER ||
                    initialState == MessageCard.CardState.USER_DISMISSED) {
                // incrementCount is false, so re-enabling keeps the stored count, and the time
                // pref becomes now only for the three states saveState stamps, none of which is
                // NOT_SHOWN.
                mm.setState(message, MessageCard.CardState.NOT_SHOWN, false);
            } else {
                LOGGER.warn("setMessageStateEnabled - requested enable, but other conditions not met!", null);
            }
        } else {
            // Blocking writes the unchanged count first; setMessageCount then overwrites it with
            // 0, and refreshCards rebuilds holders so a blocked card leaves the screen.
            mm.setState(message, MessageCard.CardState.BLOCKED, false);
            mm.setMessageCount(message, 0);
            mm.refreshCards();
        }
    }

    /**
     * For each type, a state-dependent switch and a delay gate decide whether its notification
     * producer is consulted; only a true wantToShow result logs a breadcrumb. Types are handled
     * independently in the order given.
     */
    private void showNotifications(Context context, Collection<MessageCard.MessageType> messagesToShow) {
        // Fetched once for all types and passed to producers unchanged, even if it is null.
        AbstractAccount account = AppLocator.accountManager().getAccount();
        for (MessageCard.MessageType message : messagesToShow) {
            boolean checkDelayed = false;
            // cases are CardState ordinals
            switch (getState(message).ordinal()) {
                // Ordinal 1 always reaches the delay gate; ordinal 2 is skipped while its stored
                // time is still in the future, else proceeds; ordinals 3 and 5 proceed only with a
                // positive delay; ordinal 4 matches but never proceeds; any other ordinal skips
                // the type.
                case 1:
                    checkDelayed = true;
                    break;
                case 2:
                    if (prefs.getLong(message.getTimePref(), 0) > System.currentTimeMillis()) {
                        continue;
                    }
                    checkDelayed = true;
                    break;
                case 3:
                    checkDelayed = message.getDelay() > 0;
                    break;
                case 4:
                    break;
                case 5:
                    checkDelayed = message.getDelay() > 0;
                    break;
                default:
                    continue;
            }

            // Elapsed time is measured from the stored time pref. With a delay of 3600000 ms and a
            // stored time 1000 ms ago, 1000 < 3600000 clears the flag; an unset time reads 0, so
            // the elapsed time is huge and the gate passes.
            if (checkDelayed && message.getDelay() > 0) {
                if ((System.currentTimeMillis() - prefs.getLong(message.getTimePref(), 0) < message.getDelay())) {
                    checkDelayed = false;
                }
            }
            if (checkDelayed) {
                // Throwable is caught so a failing producer only logs and the loop moves on to the
                // next type.
                try {
                    if (message.getNotificationProducer().wantToShow(context, account, message)) {
                        BreadcrumbLog.logNotificationShown(message.name());
                    }
                } catch (Throwable e) {
                    LOGGER.error("Couldn't show notification: " + message.name(), e);
                }
            }
        }
    }

    /**
     * Returns true only when the tier-selection producer accepts and the eligibility timings
     * contain IMMEDIATELY; then the dialog is shown and the duplicate-guard timestamp is stamped.
     * A SUITABLE timing only records an analytics event and returns false. Nothing runs once the
     * dialog key is COMPLETE.
     */
    private boolean showTsdIfEligible(Context context, AbstractAccount account, InAppMessage.Trigger trigger, boolean inTutorial) {
        final MessageCard.CardKey cardKey = MessageCard.CardKey.TIER_SELECTION_DIALOG;
        if (!MessageCard.CardState.COMPLETE.equals(getState(cardKey))) {
            InAppMessage producer = null;
            try {
                // A failure here is logged without its exception and leaves producer null, so the
                // method returns false.
                producer = cardKey.getDialogProducer();
            } catch (Exception e) {
                LOGGER.error("Failed to get TSDProducer", null);
            }
            if (producer != null) {
                if (producer.wantToShow(context, account, trigger)) {
                    TierSelectionEligibilityResult eligibilityResult = TSDProducer.getTSDEligibilityResult();
                    // A null eligibility result and a null timing set both fall through to the
                    // final return false.
                    Set<TsdTiming> timings = eligibilityResult == null ? null : eligibilityResult.getTsdTiming();
                    SharedPreferences gaPrefs = Prefs.getPrefsFile(Evernote.getAppContext(), "GATrackerTSDSharedPreferences");
                    if (timings != null && timings.contains(TsdTiming.IMMEDIATELY)) {
                        // During a tutorial the event label carries the current tutorial's id;
                        // otherwise the fixed label message_manager is used.
                        if (inTutorial) {
                            EventTracker2.trackEventWithPrefs(gaPrefs, "upgrade_basic",
                                    "blocked_immediate",
                                    "tutorial_" + TutorialManager.INSTANCE.getCurrentTutorial().getId().toString());
                        } else {
                            EventTracker2.trackEventWithPrefs(gaPrefs, "upgrade_basic",
                                    "blocked_immediate", "message_manager");
                        }
                        LOGGER.info("showDialog TSD: " + cardKey.name(), null);
                        BreadcrumbLog.logDialogShown("tsd");
                        // This manager is passed as the click listener. Unlike tryShowDialog,
                        // neither the key's state nor dialogShowing is changed on this path.
                        producer.showDialog(context, account, MessageManager.this);
                        prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", System.currentTimeMillis()).apply();
                        return true;
                    } else if (timings != null && timings.contains(TsdTiming.SUITABLE) &&
                            (account.getAvatarStore().getSessionCount() - TSDProducer.eligibilityState.getSessionCountAtCheck() >= 2)) {
                        if (inTutorial) {
                            EventTracker2.trackEventWithPrefs(gaPrefs, "upgrade_basic",
                                    "blocked_suitable", "tutorial_" + TutorialManager.INSTANCE.getCurrentTutorial().getId().toString());
                        } else {
                            EventTracker2.trackEventWithPrefs(gaPrefs, "upgrade_basic",
                                    "blocked_suitable", "message_manager");
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the dialog for one key if its state, count cap and delay allow and its producer
     * agrees. A forced call skips the state switch and the cap and delay checks, and returns true
     * even when nothing was shown, so the caller stops trying further keys.
     */
    private boolean tryShowDialog(Context context, MessageCard.CardKey cardKey,
                                   boolean isForced, AbstractAccount account,
                                   InAppMessage.Trigger trigger) {
        MessageCard.CardState state = getState(cardKey);
        boolean checkDelayed = isForced;
        if (!isForced) {
            // cases are CardState ordinals
            switch (state.ordinal()) {
                // Ordinal 2 with a future stored time counts as snoozed and returns false at once;
                // ordinals 3 and 5 proceed only with a positive delay; ordinal 4 never proceeds;
                // any unlisted ordinal returns false.
                case 1:
                    checkDelayed = true;
                    break;
                case 2:
                    if (prefs.getLong(cardKey.getTimePref(), 0) > System.currentTimeMillis()) {
                        // Snoozed
                        return false;
                    } else {
                        checkDelayed = true;
                    }
                    break;
                case 3:
                    if (cardKey.getDelay() > 0) {
                        checkDelayed = true;
                    }
                    break;
                case 4:
                    break;
                case 5:
                    // When the key has a frequency and its last time is older than that frequency,
                    // the key is rewritten as BLOCKED while keeping its stored time; the local
                    // state is not re-read, so this call can still go on to the delay check.
                    if (cardKey.getFrequency() > 0 && TimeUtils.isOlderThan(prefs.getLong(cardKey.getTimePref(), 0), cardKey.getFrequency())) {
                        setStateWithTime(cardKey, MessageCard.CardState.BLOCKED, false, prefs.getLong(cardKey.getTimePref(), 0));
                    }
                    if (cardKey.getDelay() > 0) {
                        checkDelayed = true;
                    }
                    break;
                default:
                    return false;
            }
        }
        if (checkDelayed) {
            // A non-forced dialog needs its count below getMaxCount and, with a positive delay, at
            // least that much time since its stored time. For example, maxCount 3 with count 3
            // fails, and a delay of 86400000 ms with a last show 36000000 ms ago also fails.
            if (isForced || (
                    (prefs.getInt(cardKey.getCountPref(), 0) < cardKey.getMaxCount()) &&
                            ((cardKey.getDelay() <= 0) ||
                                    (System.currentTimeMillis() - prefs.getLong(cardKey.getTimePref(), 0) >= cardKey.getDelay())))) {
                try {
                    InAppMessage producer = cardKey.getDialogProducer();
                    // A null producer, or one that declines, returns false without touching state.
                    if (producer != null && producer.wantToShow(context, account, trigger)) {
                        long lastShown = System.currentTimeMillis();
                        LOGGER.info("tryShowDialog()::name = " + cardKey.name() + "; lastShown = " + lastShown, null);
                        BreadcrumbLog.logDialogShown(cardKey.name());
                        producer.showDialog(context, account, MessageManager.this);
                        // SHOWN with an incremented count stamps the time pref, and setting
                        // dialogShowing blocks new dialogs until setDialogState clears it.
                        setState(cardKey, MessageCard.CardState.SHOWN, true);
                        dialogShowing = true;
                        prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", lastShown).apply();
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    ErrorReporter.reportException(e);
                    LOGGER.error("tryShowDialog()::couldn't show dialog with name = " + cardKey.name(), e);
                }
            } else {
                return false;
            }
        }
        if (isForced) {
            // If the dialog was forced then abandon all dialogs
            return true;
        }
        return false;
    }

    /**
     * Cards here are built without a dismiss control and in explore mode; a card whose
     * construction throws is logged and left out, so the list can hold fewer cards than ids
     * offered.
     */
    private void addCard(Activity activity, List<BasicMessageCard> cards, MessageCard.CardId cardId) {
        final AbstractAccount account = AppLocator.accountManager().getAccount();
        try {
            BasicMessageCard card = new BasicMessageCard(activity, account, cardId);
            card.setDismissVisible(false);
            card.setExploreMode(true);
            cards.add(card);
        } catch (Exception e) {
            LOGGER.error("Couldn't create message card for " + cardId.name(), e);
        }
    }

    // returns a notification shown within the last three days, if any
    private MessageType getNotificationShowing() {
        // Walks MessageType in declaration order and returns the first SHOWN type whose stored
        // time is under three days old, or null; only one type is ever reported even if several
        // qualify.
        for (MessageType type : MessageType.values()) {
            if (this.getState(type) == MessageCard.CardState.SHOWN) {
                if (System.currentTimeMillis() - prefs.getLong(type.getTimePref(), 0) < TimeUtils.daysToMillis(3)) {
                    LOGGER.debug("getNotificationShowing - returning " + type.name(), null);
                    return type;
                }
            }
        }
        LOGGER.debug("getNotificationShowing - returning null", null);
        return null;
    }

    /**
     * volatile makes the double-checked locking in getInstance2 publish a fully constructed
     * instance to other threads.
     */
    private volatile static MessageManager instance = null;

    public static MessageManager getInstance() {
        return getInstance2();
    }

    /**
     * The unsynchronised first check keeps later calls lock-free; the second check under the class
     * lock stops two racing threads from each running the constructor.
     */
    public static MessageManager getInstance2() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a SHOWN card is affected. It becomes DISMISSED with its count lowered by one, floored
     * at 0 (count 1 becomes 0, and 0 stays 0), so being pushed off screen does not use up a
     * showing; its time pref is written as 0, so delay checks later treat it as long past.
     */
    private void dismissShownCard(MessageCard.CardId card) {
        if (this.getState(card) == MessageCard.CardState.SHOWN) {
            this.saveState(card, MessageCard.CardState.DISMISSED, Math.max(0, prefs.getInt(
                    card.getCountPref(), 0) - 1), 0);
        }
    }

    /**
     * Each verify call checks one message definition enum; any exception is logged and rethrown
     * unchecked, so a debug build fails as soon as the manager is created.
     */
    protected void verifyDefinitions() {
        try {
            // make sure every message definition can resolve its classes
            CardKey.verify();
            MessageType.verify();
            CardId.verify();
        } catch (Exception e) {
            LOGGER.error("INVALID CLASS NAME IN MESSAGE DEFINITION", e);
            ClipboardUtils.throwUnchecked(e);
            throw null;
        }
    }

    /**
     * Passes a null key, so showDialogInternal scans every CardKey; its result is discarded and
     * false is returned whatever happens.
     */
    public boolean showDialog(Context context, AbstractAccount account, InAppMessage.Trigger trigger) {
        showDialogInternal(context, account, null, trigger);
        return false;
    }

    /**
     * Checks run in a fixed order: no account, a dialog already showing, a tutorial in progress,
     * the disable-dialogs test option, a pending sign-in snackbar, then either a forced key or a
     * scan of all keys. It returns false on every path.
     */
    public boolean showDialogInternal(Context context, AbstractAccount account, MessageCard.CardKey cardKey,
                                      InAppMessage.Trigger trigger) {
        if (account == null) {
            return false;
        }

        if (dialogShowing) {
            /*
             * There is currently a dialog visible. Try to relaunch it.
             */
            if (EventTracker2.isAppInForeground() && !trigger.equals(InAppMessage.Trigger.FROM_BACKGROUND)) {
                // Relaunching happens only while the app is in the foreground and the trigger is
                // not FROM_BACKGROUND; keys in SHOWING state are tried in declaration order.
                for (MessageCard.CardKey key : MessageCard.CardKey.values()) {
                    if (MessageCard.CardState.SHOWING.equals(getState(key))) {
                        try {
                            InAppMessage producer = key.getDialogProducer();
                            // A PromotionsProducer is asked first through its four-argument
                            // wantToShow with true; if that declines, the ordinary wantToShow is
                            // tried next.
                            if (producer instanceof PromotionsProducer &&
                                    ((PromotionsProducer) producer).wantToShow(context, account, trigger, true)) {
                                LOGGER.debug("showDialog - attempt to relaunch SHOWING dialog: " + key.name(), null);
                                BreadcrumbLog.logDialogShown(key.name());
                                producer.showDialog(context, account, MessageManager.this);
                                // A relaunch returns at once without changing the key's state or
                                // count.
                                return false;
                            }
                            if (producer != null && producer.wantToShow(context, account, trigger)) {
                                LOGGER.debug("showDialog - attempt to relaunch SHOWING dialog: " + key.name(), null);
                                BreadcrumbLog.logDialogShown(key.name());
                                producer.showDialog(context, account, MessageManager.this);
                                return false;
                            }
                        } catch (Exception e) {
                            ErrorReporter.reportException(e);
                            LOGGER.error("showDialog - couldn't show dialog: " + key.name(), e);
                        }
                    }
                }
            }
            // Reached when nothing was relaunched; the tier-selection result is ignored and the
            // method still returns false.
            showTsdIfEligible(context, account, trigger, false);
            LOGGER.debug("showDialog - reached end of mDialogShowing branch/block; returning false", null);
            return false;
        }
        // During a tutorial only the tier-selection dialog and, failing that, a non-forced
        // PROMO_PAGE are considered; no other key is tried.
        if (TutorialManager.INSTANCE.isInTutorial()) {
            if (showTsdIfEligible(context, account, trigger, true)) {
                LOGGER.debug("showDialog - in tutorial is true, showing TSD as requested", null);
            } else if (tryShowDialog(context, MessageCard.CardKey.PROMO_PAGE, false, account, trigger)) {
                LOGGER.debug("showDialog - in tutorial is true, but showing promo", null);
            } else {
                LOGGER.debug("showDialog - in tutorial is true", null);
            }
            return false;
        }
        if (AppPrefs.TestPrefs.disableDialogs.value()) {
            LOGGER.debug("showDialog - DISABLE_DIALOGS test option is on; returning false", null);
            return false;
        }

        // show the pending account association success snackbar on the main activity
        final Activity activity = AppLocator.visibility().getVisibleActivity();
        // The preference is cleared before the snackbar is shown, so the success message appears
        // once even if later steps throw.
        if ((activity instanceof BetterFragmentActivity) &&
                trigger.equals(InAppMessage.Trigger.MAIN_ACTIVITY) &&
                AppPrefs.openidShowAssociateSuccess.value()) {
            AppPrefs.openidShowAssociateSuccess.setValue(Boolean.FALSE);
            SnackbarHelper.showStringSnackbarOn(((BetterFragmentActivity) activity).getRootView(), R.string.sso_snackbar_success,
                    0);
        }

        // Forced keys bypass frequency, count and delay checks and do not scan other keys.
        if (cardKey != null) {
            /*
             * Caller expects the passed CardKey to be shown - brute force it
             * through without consideration of the frequency of dialogs
             */
            tryShowDialog(context, cardKey, true, account, trigger);
        } else {
            // Keys are tried in enum declaration order; a non-forced tryShowDialog returns true
            // only after showing a dialog, so at most one new dialog opens per call.
            for (final MessageCard.CardKey key : MessageCard.CardKey.values()) {
                if (tryShowDialog(context, key, false, account, trigger)) {
                    break;
                }
            }
        }

        return false;
    }

    /**
     * The notification comes from the type's producer, and any exception from it reaches the
     * caller. The id combines the account with the type's base id through offsetNotificationId,
     * the same derivation dismissMessage uses to cancel it.
     */
    public boolean showNotification(AbstractAccount account, MessageType message) throws Exception {
        if (account == null) {
            return false;
        }

        NotificationManager nm = ClipboardUtils.getNotificationManager(context);

        Notification notification = message.getNotificationProducer().buildNotification(context,
                account, message);
        // A producer may return null to skip; nothing is posted and state is not touched.
        if (notification == null) {
            LOGGER.error("showNotification - received a null notification for notification: "
                    + message.name() + " so skipping", null);
            return false;
        }
        int id = NotificationHelper.offsetNotificationId(account, message.getNotificationId());
        NotificationHelper.setNotificationIntents(context, account, id, notification);

        // FLAG_AUTO_CANCEL removes the notification from the shade when the user taps it.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        // NotificationManager.notify replaces any notification already posted under the same id.
        nm.notify(id, notification);

        LOGGER.error("showNotification - displayed notification: " + message.name() + " id: " + id, null);

        return true;
    }

    /**
     * Skips the whole background set when the recently shown type, as found by
     * getNotificationShowing, is reported by ClipboardUtils.contains as part of that set;
     * otherwise every type in the set goes through showNotifications.
     */
    public void showBackgroundNotifications(Context context) {
        DiagnosticsReporter.logDebug(LOGGER,"Checking if we need to show background notifications");
        MessageType type = getNotificationShowing();
        if (type != null) {
            if (ClipboardUtils.contains(type, MessageCard.BACKGROUND_NOTIFICATION)) {
                return;
            }
        }

        showNotifications(context, Arrays.asList(MessageCard.BACKGROUND_NOTIFICATION));
    }

    /**
     * Only WELCOME_CAMERA is considered, and nothing happens if it is the type
     * getNotificationShowing returns.
     */
    public void showWelcomeNotifications(Context context) {
        DiagnosticsReporter.logDebug(LOGGER, "Checking if we need to show welcome notifications");
        MessageType type = getNotificationShowing();
        boolean welcomeCamera = type != null && MessageType.WELCOME_CAMERA.equals(type);

        if (welcomeCamera) {
            DiagnosticsReporter.logDebug(LOGGER, "Showing welcome notification " + type);
        }

        if (welcomeCamera) {
            // return if the welcome notification is already showing
            return;
        }

        showNotifications(context, Collections.singletonList(MessageType.WELCOME_CAMERA));
    }

    /**
     * Must run on the main looper. The requested card becomes FORCE_SHOWN with its count raised,
     * and every showable card still SHOWN is displaced through dismissShownCard, so the forced
     * card wins the next buildCardHolderView.
     */
    public void showCard(MessageCard.CardId card, AbstractAccount account) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        LOGGER.info("showCard: " + card, null);

        setState(card, MessageCard.CardState.FORCE_SHOWN, true);
        // The forced card itself is now FORCE_SHOWN rather than SHOWN, so dismissShownCard leaves
        // it untouched.
        for (MessageCard.CardId card2 : MessageCard.CardId.getShowableCards(account)) {
            dismissShownCard(card2);
        }

        // STACK cards are not tracked as shown here.
        if (card.getType() != MessageCard.CardType.STACK) {
            EventTracker2.trackEvent("app_communication", card.getId(), "message_shown", 0);
        }

        refreshCards();
    }

    /**
     * A null key is ignored. A missing producer fails inside the try as a NullPointerException
     * and, like any other failure, is logged and reported.
     */
    public void updateDialogStatus(AbstractAccount account, MessageCard.CardKey key) {
        if (key == null) {
            return;
        }
        try {
            InAppMessage producer = key.getDialogProducer();
            producer.updateStatus(this, account, key, context);
        } catch (Exception e) {
            LOGGER.warn("Couldn't get producer instance " + key, e);
            ErrorReporter.reportException(e);
        }
    }

    /**
     * Stores USER_DISMISSED with the count unchanged, and the time becomes now only when
     * changeTimePref is true. On a real state change saveState also copies that time into
     * LAST_TIME_CARD_DISMISSED, which buildCardHolderView uses to hold back non-priority cards.
     */
    public void dismissCard(AbstractAccount account, MessageCard.CardId card,
                            boolean shouldCallProducer, boolean changeTimePref) {
        if (account == null) {
            return;
        }
        EventTracker2.trackEvent("app_communication", card.getId(), "message_dismissed", 0);

        saveState(card, MessageCard.CardState.USER_DISMISSED, getMessageCount(card),
                (changeTimePref ? System.currentTimeMillis() : getTime(card)));
        if (shouldCallProducer) {
            try {
                // Passes false as the last argument, while the timeout dismissals in
                // buildCardHolderView pass true.
                card.getCardProducer().dismissed(context, account, card, false);
            } catch (Exception e) {
                LOGGER.error("Couldn't get card producer", e);
            }
        }
    }

    /**
     * Must run on the main looper. The producer is always notified, and the shouldCallProducer
     * value lands in dismissCard's changeTimePref slot, so it decides whether the dismissal time
     * becomes now.
     */
    public void dismissCardAndRefresh(AbstractAccount account, MessageCard.CardId card,
                                      boolean shouldCallProducer) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        dismissCard(account, card, true, shouldCallProducer);
        // now refresh current cards
        refreshCards();
    }

    /**
     * Unset counts read as 0.
     */
    public int getMessageCount(MessageCard.CardStatusEvent message) {
        return prefs.getInt(message.getCountPref(), 0);
    }

    /**
     * Unset times read as 0, which delay checks treat as long ago.
     */
    public long getTime(MessageCard.CardStatusEvent message) {
        return prefs.getLong(message.getTimePref(), 0);
    }

    public void setMessageCount(MessageCard.CardStatusEvent message, int count) {
        prefs.edit().putInt(message.getCountPref(), count).apply();
    }

    /**
     * Restores the start state and removes count and time, so both read back as 0 afterwards.
     */
    public void resetMessageState(MessageCard.CardStatusEvent message) {
        prefs.edit()
                .putInt(message.getStatePref(),
                        message.getStartState().getPrefValue()).remove(message.getCountPref())
                .remove(message.getTimePref()).apply();
    }

    /**
     * Must run on the main looper and accepts only the three all-notes list types. It picks at
     * most one card, builds its view into a vertical holder, records the holder for this
     * CardHolder and returns it, or returns null when nothing qualifies. The first pass keeps
     * forced cards and still-fresh SHOWN cards; the second pass ranks the other candidates only
     * when no priority-5 card came from the first.
     */
    public ViewGroup buildCardHolderView(Activity activity, AbstractAccount account, CardHolder cardHolder) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }
        NoteListType messageType = cardHolder.getNoteListType();
        List<CardId> cards = null;
        if (messageType != NoteListType.ALL_NOTES &&
                cardHolder.getNoteListType() != NoteListType.ALL_BUSINESS_NOTES &&
                cardHolder.getNoteListType() != NoteListType.ALL_LINKED_NOTES) {
            // Other list types return before anything is registered, so their holders are not
            // touched.
            return null;
        }

        if (account != null) {
            ArrayList<MessageCard.CardId> shownCards = new ArrayList<MessageCard.CardId>();
			ArrayList<MessageCard.CardId> mediumPriorityCards = new ArrayList<MessageCard.CardId>();
			ArrayList<MessageCard.CardId> highPriorityCards = new ArrayList<MessageCard.CardId>();
            // filter away cards which shouldn't show

            for (MessageCard.CardId card : MessageCard.CardId.getShowableCards(account)) {
                // First pass: forced cards, and SHOWN cards that are still on screen from a
                // previous launch.
                MessageCard.CardState state = this.getState(card);
                if (state == MessageCard.CardState.FORCE_SHOWN) {
                    shownCards.add(card);
                    // Forced cards go to the front, so the last forced card in showable order is
                    // picked: forced A then B gives [B, A] and B is shown.
                    highPriorityCards.add(0, card);
                } else if (state == MessageCard.CardState.SHOWN) {
                    long lastShown = prefs.getLong(card.getTimePref(), 0);
                    long sinceLastShown = System.currentTimeMillis() - lastShown;
                    // 172800000 ms is 48 hours: a card shown 30 hours ago is kept if its producer
                    // still wants it, while one shown 50 hours ago is dismissed.
                    if (sinceLastShown < 172800000 /* TIMEOUT */) {
                        // It's still on screen from a previous launch
                        try {
                            if (card.getCardProducer().wantToShow(activity, account, card)) {
                                shownCards.add(card);
                                // Priority 5 goes to the high list, anything else to the medium
                                // list; shownCards records these so the ranking below can favour
                                // cards already on screen.
                                if (card.getPriority() == 5) {
                                    highPriorityCards.add(card);
                                } else {
                                    mediumPriorityCards.add(card);
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("Couldn't get card producer for card: " + card.name(),
                                    e);
                        }
                    } else {
                        // It's old enough to be dismissed
                        this.setStateWithTime(card, MessageCard.CardState.DISMISSED, false,
                                lastShown + 172800000 /* TIMEOUT */);
                        try {
                            card.getCardProducer().dismissed(context, account, card, true);
                        } catch (Exception e) {
                            LOGGER.error("getBestCards(): Failed to get producer", e);
                        }
                    }
                }
            }

			// We have a high priority suggestion; forget the rest
			if (highPriorityCards.size() >= 1) {
				// Returns a one-element view of the list; the rest of the candidates are not
				// considered.
				cards = highPriorityCards.subList(0, 1);
			} else {
				/*
				 * There are card suggestions, but they won't show if it's been
				 * too soon since the user last dismissed one
				 */

                // if the last dismissal was over three days ago and the delay
                // time in place has passed, show cards as normal
                boolean showHighPriorityOnly = !(TimeUtils.isOlderThan(
                        prefs.getLong("LAST_TIME_CARD_DISMISSED", 0),
                        259200000L)
                        && (prefs.getLong("CardDelayUntil", 0) == 0 || prefs
                        .getLong("CardDelayUntil", 0) < System
                        .currentTimeMillis()));

                // Second pass. showHighPriorityOnly stays true unless the last user dismissal is
                // older than 259200000 ms, three days, and CardDelayUntil is unset or past; a
                // dismissal one day ago therefore limits this pass to priority-5 cards, and a
                // never-set dismissal time of 0 lets everything through.
                for (MessageCard.CardId card : MessageCard.CardId.getShowableCards(account)) {
                    MessageCard.CardState state = this.getState(card);
                    boolean delayedEnough;

                    // Forced cards skip both the priority filter and the account-age delay.
                    if (state != MessageCard.CardState.FORCE_SHOWN) {
                        if (showHighPriorityOnly && card.getPriority() != 5) {
                            continue;
                        }
                        // With a delay from account creation, the card waits until the account is
                        // that old: if the delay is 604800000 ms and the account is 172800000 ms
                        // old, the card is skipped.
                        if (card.getDelayFromAccountCreation() > 0) {
                            if ((System.currentTimeMillis() - account.getSessionInfo().getAccountCreationTime()) < card
                                    .getDelayFromAccountCreation()) {
                                continue;
                            }
                        }
                    }
                    // cases are CardState ordinals
                    switch (state.ordinal()) {
                        // Ordinal 1 defers to shouldSchedule; ordinal 2 is skipped while snoozed
                        // until a future stored time; ordinal 3 is auto-dismissed with the time
                        // set to now after 48 hours and otherwise proceeds; ordinal 4 never
                        // proceeds; ordinals 5 and 8 need shouldSchedule and an elapsed time
                        // strictly above a non-negative delay; ordinal 9 always proceeds; all
                        // others are skipped.
                        case 1:
                            delayedEnough = card.shouldSchedule();
                            break;
                        case 2:
                            if (prefs.getLong(card.getTimePref(), 0) > System.currentTimeMillis()) {
                                // Snoozed
                                continue;
                            }
                            delayedEnough = true;
                            break;
                        case 3:
                            if (System.currentTimeMillis() - prefs.getLong(card.getTimePref(), 0) >= 172800000 /* TIMEOUT */) {
                                this.setStateWithTime(card, MessageCard.CardState.DISMISSED,
                                        false, System.currentTimeMillis());
                                try {
                                    card.getCardProducer().dismissed(context, account, card, true);
                                } catch (Exception e) {
                                    LOGGER.error("getBestCards(): Failed to get producer", e);
                                }
                                delayedEnough = false;
                            } else {
                                delayedEnough = true;
                            }
                            break;
                        case 4:
                            delayedEnough = false;
                            break;
                        case 5:
                        case 8:
                            // The comparison is strict, so with a delay of 0 the stored time must
                            // lie at least 1 ms in the past.
                            delayedEnough = card.shouldSchedule() && card.getDelay() >= 0
                                    && System.currentTimeMillis() - prefs.getLong(card.getTimePref(), 0) > card
                                    .getDelay();
                            break;
                        case 9:
                            delayedEnough = true;
                            break;
                        default:
                            continue;
                    }

                    if (delayedEnough) {
						// The count cap applies only to non-forced cards: a maxCount of 2 with a
						// stored count of 2 excludes the card.
						if (state == MessageCard.CardState.FORCE_SHOWN
								|| prefs.getInt(card.getCountPref(), 0) < card
								.getMaxCount()) {
                            try {
                                if (state != MessageCard.CardState.FORCE_SHOWN) {
                                    // Producers can veto non-forced cards; forced cards are shown
                                    // without asking.
                                    if (!card.getCardProducer().wantToShow(
                                            activity, account, card)) {
                                        continue;
                                    }
                                }
								// Cards already chosen in the first pass are not ranked again.
								if (!mediumPriorityCards.contains(card) && !highPriorityCards.contains(card)) {
                                    boolean shouldShow = false;
                                    boolean isEducational = card
                                            .isEducational();
                                    boolean tipsOff = Prefs
                                            .getBoolean2(
                                                    "USER_EDUCATION_TIPS_OFF",
                                                    false);
                                    // Educational cards are held back while the
                                    // USER_EDUCATION_TIPS_OFF preference is true; all other cards
                                    // pass.
                                    if (!isEducational || !tipsOff) {
                                        shouldShow = true;
                                    }
                                    if (shouldShow) {
                                        // ranking counts medium entries that must stay ahead of
                                        // this candidate; because the candidate is skipped at 1 or
                                        // more, it is kept only if it would go first.
                                        int ranking = 0;
                                        if (state != MessageCard.CardState.FORCE_SHOWN) {
                                            for (MessageCard.CardId mayBeAfter : mediumPriorityCards) {
                                                if (this.getState(mayBeAfter) != MessageCard.CardState.FORCE_SHOWN) {
													// A priority-5 candidate is appended to the high
													// list on each non-forced medium entry met, and its
													// ranking stays 0.
													if (card.getPriority() == 5) {
														highPriorityCards.add(card);
													} else {
														// A lower-priority entry ends the walk, so the
														// candidate goes before it: a priority-4 candidate
														// facing a priority-3 entry keeps ranking 0.
														if (mayBeAfter.getPriority() < card.getPriority()) {
															break;
														}
														if (mayBeAfter.getPriority() == card.getPriority()) {
															// At equal priority, a candidate with an earlier
															// stored time goes ahead only when the entry was not
															// already on screen; an entry in shownCards keeps
															// its place.
															if (prefs.getLong(card.getTimePref(), 0) < prefs
																	.getLong(
																			mayBeAfter.getTimePref(),
																			0)) {
																// If
																// this
																// is
																// not
																// a
																// previously
																// shown
																// card,
																// it
																// goes
																// before
																// shown
																// cards
																if (!shownCards.contains(mayBeAfter)) {
																	break;
																}
															}
														}
														// Here the entry stays ahead, for example a
														// priority-3 entry facing a priority-2 candidate, so
														// the candidate is skipped.
														ranking++;
													}
                                                }
                                            }
                                        }
                                        if (ranking >= 1) {
											continue;
										}
                                        // ranking is 0 here, so the candidate goes to the front.
                                        mediumPriorityCards.add(ranking, card);
                                        // The medium list keeps at most one card; the one pushed
                                        // out is marked dismissed through dismissShownCard if it
                                        // was SHOWN.
                                        if (mediumPriorityCards.size() > 1) {
                                            this.dismissShownCard(mediumPriorityCards
                                                    .remove(mediumPriorityCards.size() - 1));
                                        }
                                    }
                                }
							} catch (Exception e) {
                                LOGGER.error(
                                        "Couldn't add card: " + card.name(), e);
                            }
                        }
                    }
                }

                // Add any selected cards that weren't in the forced
                // list
                highPriorityCards.addAll(mediumPriorityCards.subList(0, Math.min(mediumPriorityCards.size(), 1)));

                // At most one card survives: the first high card if any, otherwise the single
                // medium pick appended just above.
                if (highPriorityCards.size() > 1) {
                    cards = highPriorityCards.subList(0, 1);
                } else {
                    cards = highPriorityCards;
                }
            }
        }

        // A null account leaves cards null, so the isOpen call is never reached with a null
        // account; these returns do not register the holder.
        if (cards == null || cards.size() == 0 || !account.isOpen()) {
            return null;
        }

        LinearLayout holder = new LinearLayout(context);
        holder.setOrientation(LinearLayout.VERTICAL);

        final int sideMargin = (int) context.getResources().getDimension(
                R.dimen.message_card_margin_sides);

        // The holder is registered before its children are added, so it stays recorded even if
        // every card fails to build.
        cardHolderLayouts.put(cardHolder, holder);
        for (CardId card : cards) {
            try {
                View cardView = null;

                // STACK cards use CardStackView, CUSTOM cards use a producer-supplied Card and are
                // skipped when it is null, and all other types use BasicMessageCard.
                if (card.getType() == MessageCard.CardType.STACK) {
                    CardStackView stackView = new CardStackView(activity, account, card);
                    cardView = stackView.getView(context, account.getSessionInfo(), holder);
                } else if (card.getType() == MessageCard.CardType.CUSTOM) {
                    Card customCard = card.getCardProducer().getCustomCard(activity, account, card);
                    if (customCard != null) {
                        cardView = customCard.getView(context, account.getSessionInfo(), holder);
                    } else {
                        LOGGER.debug("skip null custom card:" + card, null);
                        continue;
                    }
                } else {
                    BasicMessageCard dismissCard = new BasicMessageCard(activity, account, card);
                    cardView = dismissCard.createView(context, account.getSessionInfo(), holder);
                }

                // In MainActivity each card is wrapped in an inflated CardView container;
                // elsewhere it is added bare with side margins.
                if (activity instanceof MainActivity) {
                    View frameView = activity.getLayoutInflater().inflate(
                            R.layout.layout_cardview_container, null);
                    ((CardView) frameView.findViewById(R.id.container)).addView(cardView);
                    holder.addView(frameView, LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                } else {
                    holder.addView(cardView, LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    // LinearLayout.addView with a width and height creates
                    // LinearLayout.LayoutParams, so this cast matches what addView attached.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView
                            .getLayoutParams();
                    params.setMargins(sideMargin, 0, sideMargin, 0);
                }

                holder.setClipChildren(false);
                // The CardId tag lets code holding the view find which card it shows.
                cardView.setTag(card);

            } catch (Exception e) {
                LOGGER.error("Error building card " + card.name(), e);
            }
        }

        holder.setVisibility(cardsVisible ? View.VISIBLE : View.GONE);
        return holder;
    }

    /**
     * For a MessageType, cancels the notification under the same offset id showNotification used,
     * then marks it DISMISSED if it was SHOWN. For a CardId, dismisses with the producer notified
     * and the time set to now. Returns true only when the cancel call did not throw, so card
     * dismissals always return false.
     */
    public boolean dismissMessage(AbstractAccount account, MessageCard.CardStatusEvent message) {
        boolean cancelled = false;
        if (message instanceof MessageType) {
            try {
                ClipboardUtils.getNotificationManager(context).cancel(
                        NotificationHelper.offsetNotificationId(account,
                                ((MessageType) message).getNotificationId()));
                cancelled = true;
            } catch (Exception e) {
                LOGGER.error(
                        "dismiss message, couldn't dismiss message: " + ((MessageType) message).name(), e);
            }

            notificationDismissed((MessageType) message);
        } else if (message instanceof CardId) {
            dismissCard(account, (CardId) message, true, true);
        }

        return cancelled;
    }

    /**
     * Collects feature-discovery cards the producer wants, ordered as active cards first, then
     * COMPLETE ones, then BLOCKED ones, and drops cards with neither title nor body.
     */
    public List<BasicMessageCard> getFeatureDiscoveryCards(Activity activity,
                                                       AbstractAccount account) {
        List<BasicMessageCard> cards = new LinkedList<BasicMessageCard>();
        List<BasicMessageCard> completeCards = new LinkedList<BasicMessageCard>();
        List<BasicMessageCard> disabledCards = new LinkedList<BasicMessageCard>();


        AccountMessages.refreshPinLockCard(activity);

        // get all present feature discovery cards
        for (MessageCard.CardId card : MessageCard.CardId.getShowableCards(account)) {
            // Each showable card is filtered by isFeatureDiscovery and then by its producer.
            if (!card.isFeatureDiscovery()) {
                continue;
            }

            try {
                // If the producer cannot be obtained, the error is logged and the card is still
                // listed, because the catch does not skip it.
                if (!card.getCardProducer().wantToShow(activity.getApplicationContext(), account, card)) {
                    continue;
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't get card producer for card: " + card.name(), e);
            }

            MessageCard.CardState state = getState(card);
            if (state == MessageCard.CardState.COMPLETE || state == MessageCard.CardState.BLOCKED) {
                // wait until later to display those cards
                if (getState(card) == MessageCard.CardState.COMPLETE) {
                    addCard(activity, completeCards, card);
                } else if (getState(card) == MessageCard.CardState.BLOCKED) {
                    addCard(activity, disabledCards, card);
                }
            } else {
                // create a message card2 object out of them
                addCard(activity, cards, card);
            }
        }

        // Completed and disabled cards are appended after the active ones, in that order.
        cards.addAll(completeCards);
        cards.addAll(disabledCards);

        // drop cards with neither a title nor a body
        Iterator<BasicMessageCard> iterator = cards.iterator();
        // A card whose body and title are both 0 has no text to show and is removed.
        while (iterator.hasNext()) {
            MessageCard.CardId c = iterator.next().message;
            if (c.getBody() == 0 && c.getTitle() == 0) {
                iterator.remove();
            }
        }

        return cards;
    }

    /**
     * Builds a single margin-free card only when the card is NOT_SHOWN, or when it is SHOWN and
     * shown on notification. A first showing is recorded through markCardShown. The holder is
     * registered and returned even if building the view failed and left it empty; otherwise null
     * is returned and nothing is registered.
     */
    public ViewGroup createCardView(Activity activity, AbstractAccount account, CardHolder cardHolder,
                                    CardId card) {
        if (MessageManager.getInstance2().getState(card) == MessageCard.CardState.NOT_SHOWN || (card.isShownOnNotification() && getState(card) == CardState.SHOWN)) {
            LinearLayout holder = new LinearLayout(activity);
            holder.setOrientation(LinearLayout.VERTICAL);

            try {
                BasicMessageCard dismissCard = new BasicMessageCard(activity, account, card);
                View cardView = dismissCard.createView(context,
                        account.getSessionInfo(), holder);

                holder.addView(cardView, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView
                        .getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                cardView.setTag(card);

                if (getState(card) != CardState.SHOWN) {
                    markCardShown(account, card);
                }

            } catch (Exception e) {
                LOGGER.error("Error building card " + card.name(), e);
            }

            cardHolderLayouts.put(cardHolder, holder);

            return holder;
        }
        return null;
    }

    /**
     * Records the analytics event, marks the card SHOWN with its count raised and the time set to
     * now, logs a breadcrumb, and notifies the producer. A producer failure is logged and
     * PromotionManager is still told.
     */
    public void markCardShown(AbstractAccount account, CardId card) {
        EventTracker2.trackEvent("app_communication", card.getId(), "message_shown", 0);

        setState(card, CardState.SHOWN, true);
        BreadcrumbLog.logCardShown(card.getId());
        try {
            card.getCardProducer().shown(context, account, card);
        } catch (Exception e) {
            LOGGER.error("Couldn't get card producer", e);
        }
        PromotionManager.promotionShown(account, card.getId());
    }

    // registers a holder (moving it to the end of the order) or removes it
    public void setCardHolderActive(CardHolder cardHolder, boolean active) {
        // LinkedHashMap keeps the first insertion position when a key is put again, so an existing
        // holder is removed and re-put to move it to the end while keeping its layout.
        if (active) {
            if (cardHolderLayouts.containsKey(cardHolder)) {
                LinearLayout holder = cardHolderLayouts.get(cardHolder);
                cardHolderLayouts.remove(cardHolder);
                cardHolderLayouts.put(cardHolder, holder);
            } else {
                // A new holder starts with a null layout until a card view is built for it.
                cardHolderLayouts.put(cardHolder, null);
            }
        } else {
            cardHolderLayouts.remove(cardHolder);
        }
    }

    /**
     * True both for an unregistered holder and for one registered without a built layout.
     */
    public boolean isCardHolderEmpty(@NonNull CardHolder cardHolder) {
        return cardHolderLayouts.get(cardHolder) == null;
    }

    /**
     * getNoteListType decides whether buildCardHolderView builds anything for a holder.
     */
    public interface CardHolder {
        void refresh();

        MessageManager.NoteListType getNoteListType();
    }

    /**
     * An unset state falls back to the message's start state, or NOT_SHOWN when that is null.
     * Synchronised with saveState so a read never interleaves with a write.
     */
    public synchronized MessageCard.CardState getState(MessageCard.CardStatusEvent message) {
        MessageCard.CardState initialState = message.getStartState();
        if (initialState == null) {
            initialState = MessageCard.CardState.NOT_SHOWN;
        }
        return MessageCard.CardState.getStateFromInt(prefs
                .getInt(message.getStatePref(), initialState.getPrefValue()));
    }

    /**
     * Writes the state and count every time, but the time only for DISMISSED, USER_DISMISSED and
     * SHOWN; other states keep their old time. apply() updates the in-memory values at once and
     * writes to disk later.
     */
    public synchronized void saveState(MessageCard.CardStatusEvent message,
                                       MessageCard.CardState state, int count, long time) {
        MessageCard.CardState oldState = getState(message);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt(message.getStatePref(), state.getPrefValue());
        if (state == MessageCard.CardState.DISMISSED || state == MessageCard.CardState.USER_DISMISSED
                || state == MessageCard.CardState.SHOWN) {
            prefsEdit.putLong(message.getTimePref(), time);
        }
        // LAST_TIME_CARD_DISMISSED moves only when a card enters USER_DISMISSED from another
        // state; dismissing an already dismissed card leaves it unchanged.
        if (message instanceof CardId) {
            if (oldState != state) {
                if (state == MessageCard.CardState.USER_DISMISSED) {
                    prefsEdit.putLong("LAST_TIME_CARD_DISMISSED", time);
                }
            }
        }
        prefsEdit.putInt(message.getCountPref(), count);
        prefsEdit.apply();
    }

    /**
     * Uses the current time, which saveState stores only for the three time-stamped states.
     */
    public void setState(MessageCard.CardStatusEvent message, MessageCard.CardState state,
                         boolean incrementCount) {
        setStateWithTime(message, state, incrementCount, System.currentTimeMillis());
    }

    public void setStateWithTime(MessageCard.CardStatusEvent message, MessageCard.CardState state,
                                 boolean incrementCount, long time) {
        // The count is read, raised by one if asked and written back: a stored 2 becomes 3.
        int count = prefs.getInt(message.getCountPref(), 0);
        if (incrementCount) {
            count++;
        }
        saveState(message, state, count, time);
    }

    /**
     * Changes only the time, leaving state and count as they are.
     */
    public void setMessageTime(MessageCard.CardStatusEvent message, long messageTime) {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putLong(message.getTimePref(), messageTime);
        prefsEdit.apply();
    }

    /**
     * Only a SHOWN notification becomes DISMISSED, with the time set to now; any other state is
     * left alone.
     */
    public void notificationDismissed(MessageType type) {
        LOGGER.info("notificationDismissed", null);
        MessageCard.CardState state = getState(type);
        if (state == MessageCard.CardState.SHOWN) {
            LOGGER.info("marking notification " + type.name() + " as dismissed", null);
            setState(type, MessageCard.CardState.DISMISSED, false);
        }
    }

    /**
     * Setting the current value again does nothing; a change refreshes every registered holder.
     */
    public void setCardsVisible(boolean visible) {
        if (visible != cardsVisible) {
            cardsVisible = visible;
            refreshCards();
        }
    }

    /** Cards show again: there is a signed-in account. */
    public void enable() {
        setCardsVisible(true);
    }

    /** No card shows while there is no signed-in account. */
    public void disable() {
        setCardsVisible(false);
    }

    /**
     * Writing 0 makes the three-day dismissal check in buildCardHolderView pass, and zeroes the
     * duplicate-guard timestamp stamped when dialogs are shown.
     */
    public void resetLastShownTimes(boolean resetCardDismissed, boolean resetDialogShown) {
        if (resetCardDismissed) {
            prefs.edit().putLong("LAST_TIME_CARD_DISMISSED", 0L).apply();
        }
        if (resetDialogShown) {
            prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", 0L).apply();
        }
    }

    /**
     * commit() writes synchronously, and with every key gone each message reads back as its start
     * state, count 0 and time 0.
     */
    public void clearPreferences() {
        final SharedPreferences myPrefs = this.prefs;
        if (myPrefs != null) {
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * SHOWN and FORCE_SHOWN notification types become DISMISSED with the current time; their
     * counts are kept.
     */
    public void dismissAllNotifications() {
        LOGGER.info("Marking all notifications as dismissed", null);
        for (MessageType mType : MessageCard.MessageType.values()) {
            MessageCard.CardState state = getState(mType);
            if (state == MessageCard.CardState.SHOWN || state == MessageCard.CardState.FORCE_SHOWN) {
                setState(mType, MessageCard.CardState.DISMISSED, false);
            }
        }
    }

    /**
     * The entry set is copied before any posting, so later holder registration does not change the
     * work already queued; off the main looper the work is posted to it.
     */
    public void refreshCards() {
        if (cardHolderLayouts.isEmpty()) {
            LOGGER.info("refreshCards - no card holders visible", null);
        } else {
            final Set<Map.Entry<CardHolder, LinearLayout>> entrySet = new LinkedHashSet<Map.Entry<CardHolder, LinearLayout>>(cardHolderLayouts.entrySet());

            if (Looper.myLooper() == Looper.getMainLooper()) {
                refreshCardsInHolders(entrySet);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCardsInHolders(entrySet);
                    }
                });
            }
        }
    }

    /**
     * Must run on the main looper. A non-empty set returns at once; only a null or empty set
     * reaches the log line.
     */
    protected void refreshCardsInHolders(final Set<Map.Entry<CardHolder, LinearLayout>> entrySet) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        if (entrySet != null && !entrySet.isEmpty()) {
            return;
        }

        LOGGER.info("refreshCardsInCardHolders - no card holders visible", null);
    }

    /**
     * Every CardId, not only showable ones, is checked against the producer class. Needs the main
     * looper: elsewhere dismissCardAndRefresh throws, the catch below swallows it, and no card is
     * dismissed.
     */
    public void dismissCardsOfType(AbstractAccount account, Class<? extends CardProducer> type) {
        for (CardId card : MessageCard.CardId.values()) {
            try {
                if (type.isInstance(card.getCardProducer())) {
                    dismissCardAndRefresh(account, card, true);
                }
            } catch (Exception e) {
                // cards whose producer can't be created are skipped
            }
        }
    }

    /**
     * Stores the dialog's new state without raising its count, and clears dialogShowing so the
     * next showDialogInternal call may pick a new dialog.
     */
    public void setDialogState(MessageCard.CardKey card, MessageCard.CardState state) {
        setState(card, state, false);
        dialogShowing = false;
    }

    /**
     * Refreshes without waiting on the OOB flag, so every promotion dialog producer is updated.
     */
    public void refreshFromOutsideEvent(boolean async) {
        refreshAsync(async, false);
    }

    /**
     * Any previous asynchronous refresh is disposed first. The task is wrapped in
     * CompletableCreate with onAssembly, errors become completion, and the work runs on the io
     * scheduler. A synchronous request made on the main thread is switched to asynchronous to
     * avoid blocking it.
     */
    public void refreshAsync(boolean async, final boolean waitTillOOBCloses) {
        LOGGER.info("refreshFromOutsideEvent async=" + async, null);
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
        RefreshTask refreshTask = new RefreshTask(waitTillOOBCloses);
        ObjectHelper.requireNonNull(refreshTask, "source is null");
        Completable task = RxJavaPlugins.onAssembly(new CompletableCreate(refreshTask)).onErrorComplete().subscribeOn(Schedulers.io());
        if (!async) {
            if (DeviceHelper.isOnMainThread()) {
                LOGGER.warn("refreshFromOutsideEvent - async is false but we're on the main thread; forcing onto background thread",
                        null);
                async = true;
            }
        }
        if (async) {
            refreshDisposable = task.subscribe();
        } else {
            // The caller blocks until the io-thread work completes; no disposable is stored on
            // this path.
            task.blockingAwait();
        }
    }

    /**
     * Per logged-in account it syncs promotion status, then updates every showable card producer
     * and every notification producer. Then, for the current account, it updates promotion dialog
     * producers and may launch one dialog, and finally it refreshes cards.
     */
    private class RefreshTask implements CompletableOnSubscribe {

        private final boolean waitTillOOBCloses;

        RefreshTask(boolean value) {
            waitTillOOBCloses = value;
        }

        /**
         * The finally block completes the emitter whether the body finishes, returns early after
         * disposal, or throws.
         */
        @Override
        public void subscribe(CompletableEmitter emitter) throws Exception {
            try {
                final Iterable<AbstractAccount> allAccs = AppLocator.accountManager().getAccounts();
                for (AbstractAccount acc : allAccs) {
                    if (acc == null) {
                        continue;
                    }
                    if (!acc.isLoggedIn()) {
                        continue;
                    }
                    CardPromotionSyncer.syncPromotionStatus(acc);

                    for (MessageCard.CardId cardId : MessageCard.CardId.getShowableCards(acc)) {
                        // Disposal is checked before each producer, so a newer refreshAsync can
                        // stop this run between updates.
                        if (emitter.isDisposed()) {
                            return;
                        }

                        try {
                            CardProducer producer = cardId.getCardProducer();
                            if (producer != null) {
                                producer.updateStatus(MessageManager.this, acc, cardId, context);
                            }
                        } catch (Exception e) {
                            LOGGER.warn("Couldn't get producer instance " + cardId, e);
                        }
                    }
                    MessageCard.MessageType[] messageTypes = MessageCard.MessageType.values();
                    for (final MessageType key : messageTypes) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        try {
                            key.getNotificationProducer().updateStatus(MessageManager.this, acc, key, context);
                        } catch (Exception e) {
                            LOGGER.warn("Couldn't get producer instance " + key, e);
                        }
                    }
                }
                // Only the current account's dialogs are considered here, not those of every
                // signed-in account.
                AbstractAccount acc = AppLocator.accountManager().getAccount();
                if (acc.isLoggedIn()) {
                    MessageCard.CardKey[] cardKeys = MessageCard.CardKey.values();
                    for (final CardKey key : cardKeys) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        try {
                            final InAppMessage producer = key.getDialogProducer();
                            // When waitTillOOBCloses is true, only producers that allow a
                            // background update are touched; non-promotion dialog producers are
                            // never updated here.
                            if (producer instanceof PromotionsProducer && (!waitTillOOBCloses || ((PromotionsProducer) producer).shouldUpdateFromBackgroundTask())) {
                                producer.updateStatus(MessageManager.this, acc, key, context);
                                MessageCard.CardState state = MessageManager.getInstance2().getState(key);

                                // A freshly updated dialog in NOT_SHOWN or FORCE_SHOWN is forced
                                // through showDialogInternal with FROM_BACKGROUND, which also
                                // keeps the relaunch loop from running if a dialog is already
                                // showing.
                                if ((MessageCard.CardState.NOT_SHOWN.equals(state) ||
                                        MessageCard.CardState.FORCE_SHOWN.equals(state)) &&
                                        EventTracker2.isAppInForeground() &&
                                        producer.wantToShow(context, acc, InAppMessage.Trigger.FROM_BACKGROUND)
                                        ) {
                                    MessageManager.this.showDialogInternal(context, acc, key, InAppMessage.Trigger.FROM_BACKGROUND);
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.warn("Couldn't get producer instance " + key, e);
                            ErrorReporter.reportException(e);
                        }
                    }
                }

                // This runs on an io thread, so refreshCards posts its work to the main looper.
                refreshCards();
            } finally {
                emitter.onComplete();
            }

        }
    }

    /**
     * Only ALL_NOTES, ALL_LINKED_NOTES and ALL_BUSINESS_NOTES holders get cards from
     * buildCardHolderView.
     */
    public enum NoteListType {
        ALL_NOTES,
        ALL_LINKED_NOTES,
        ALL_BUSINESS_NOTES,
        NOTEBOOKS,
        NOTEBOOK_NOTE_LIST,
        TAGS,
        TAG_NOTE_LIST,
        SEARCH,
        UNKNOWN
    }
}
