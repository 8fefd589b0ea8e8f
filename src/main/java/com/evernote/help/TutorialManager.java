/*
 * Keeps a single registry of tutorials, each an ordered list of steps, and drives whichever one is
 * current. Screens that can show steps register as hosts through tutorialHandlerStarted and leave
 * through tutorialHandlerStopped. loadStep hands each step to the first registered host whose
 * class matches the step's handler class, and falls back to the manager itself. Step progress
 * arrives as app-wide broadcasts that are forwarded to the current tutorial. Every start path
 * first checks isTutorialDisabled, and the current step can be written to and rebuilt from an
 * Activity state bundle by the host that owns it.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.engine.oem.OEMEngineState;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.FLEFullscreenChooserActivity;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.HomeActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.TabletDetector;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 *
 * Play tutorials.
 * 
 */
public enum TutorialManager implements Tutorial.TutorialHost {
    /**
     * The sole instance. Its constructor registers the broadcast receiver and builds the tutorial
     * map, and it runs before the class's static fields are assigned.
     */
    INSTANCE;
    
    /**
     * Identifies each tutorial. The ordinal is what gets written to saved instance state, so
     * reordering the constants changes which tutorial an existing bundle restores.
     */
    public static enum TutorialId {
        /**
         * switch accounts tutorial
         */
        SWITCH_ACCOUNTS_TUTORIAL("TUTORIAL_SWITCH_ACCOUNTS"),
        /**
         * tutorial for first launch of the app
         */
        FIRST_LAUNCH_SKITTLE("TutorialFirstLaunchStateSkittle"),
        IntroduceSkittlesTablet("TUTORIAL_STATE_INTRO_SKITTLE_TABLET"),
        OpenSkittles("TutorialExistingSkittleState"),
        LongPressSkittles("TUTORIAL_STATE_LONG_PRESS_SKITTLE"),
        CreateNotebooks("TutorialCreateNotebooksState"),
        CreateTodoList("TutorialTodoListState"),
        CreateSnapshot("TutorialSnapshotState"),
        MessagingInvitedNewUser("TUTORIAL_STATE_MSG_OB_JUMP"),
        ShowNewTextNote("TUTORIAL_PHONE_NEW_TEXT_NOTE"),
        ShowNewCameraNote("TUTORIAL_PHONE_NEW_CAMERA_NOTE"),
        ChecklistFromNotification("TUTORIAL_CHECKLIST_FROM_NOTI"),
        ReminderFromNotification("TUTORIAL_REMINDER_FROM_NOTI")
        ;

        String mPrefKey;
        
        TutorialId(String aPrefKey) {
            mPrefKey = aPrefKey;
        }

        /**
         * Turns a saved ordinal back into an id and returns null outside the range. With 13
         * constants, 0 gives SWITCH_ACCOUNTS_TUTORIAL, while 13 or -1 give null.
         */
        public static TutorialId fromOrdinal(int ordinal) {
            TutorialId[] ids = values();
            if (ids == null || ordinal < 0 || ordinal >= ids.length) {
                return null;
            }
            return ids[ordinal];
        }

        public String getPrefKey() {
            return mPrefKey;
        }
    }
    
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(TutorialManager.class);

    public static final boolean DEBUG = false;

    private Map<TutorialId, Tutorial> mTutorials;
    protected Tutorial mCurrentTutorial;

    /**
     * Caller-supplied intents keyed by tutorial. launchActivity uses one in place of a fresh
     * intent when no Activity host is registered, and an entry stays until a later call stores
     * another for the same id.
     */
    private Map<TutorialId, Intent> mTutorialIntentExtras = new HashMap<TutorialId, Intent>();

    /**
     * Registered hosts in registration order. Both launchActivity and loadStep pick the earliest
     * matching host, and removal drops the first equal entry.
     */
    private List<Tutorial.TutorialHost> mCurrentHandlers = new Stack<Tutorial.TutorialHost>();
    
    private TutorialManager() {
        // The receiver maps each of these three actions to the matching callback on the current
        // tutorial.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evernote.help.TUTORIAL_STEP_COMPLETE");
        filter.addAction("com.evernote.help.TUTORIAL_STEP_GO_BACK");
        filter.addAction("com.evernote.help.TUTORIAL_STEP_FAILURE");
        Evernote.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    LOGGER.error("Action is null", null);
                    return;
                }

                // Reading the field once into a local keeps the null check and the call on the
                // same object even if another thread clears mCurrentTutorial in between. With no
                // current tutorial the event is dropped.
                Tutorial tutorial = mCurrentTutorial;
                if (tutorial == null) {
                    return;
                }

                // A broadcast without this extra is treated as step 0.
                int stepId = intent.getIntExtra("TUTORIAL_STEP_ID", 0);
                switch (action) {
                    case "com.evernote.help.TUTORIAL_STEP_COMPLETE":
                        tutorial.onStepCompleted(stepId);
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_FAILURE":
                        tutorial.onStepFailed(stepId);
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_GO_BACK":
                        tutorial.onStepGoBack(stepId);
                        break;
                }
            }
        }, filter);
        // Runs after the receiver is registered. isTutorialDisabled, reached from here, copes with
        // the null LOGGER that this early call sees.
        loadTutorials();
    }

    private void loadTutorials() {
        // When disabled, the map is an empty HashMap rather than null, so getTutorials does not
        // rebuild it and getTutorial returns null for every id until reloadTutorials runs again.
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("loadTutorials - isTutorialDisabled() returned true; aborting", null);
            }
            mTutorials = new HashMap<>();
            mCurrentTutorial = null;
            return;
        }
        // An EnumMap keeps entries in the declaration order of TutorialId. LongPressSkittles gets
        // no entry here, so looking it up yields null.
        Map<TutorialId, Tutorial> map = new EnumMap<>(TutorialId.class);

        // first launch
        Tutorial t = new Tutorial(TutorialId.FIRST_LAUNCH_SKITTLE);
        // Users in the A_SKITTLE_FLE experiment group get the six-step walkthrough, and every
        // other group gets only the single SKITTLE_CLICK_PLUS step.
        if (TestGroups.getGroup(Experiment.SKITTLE_EXPERIMENT_GROUPS) == SkittleExperimentGroups.SkittleGroup.A_SKITTLE_FLE) {
            t.addStep(Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS);
            t.addStep(Tutorial.TutorialStepId.SKITTLE_CLICK_TEXT_NOTE);
            t.addStep(Tutorial.TutorialStepId.SKITTLE_CLICK_CAMERA);
            t.addStep(Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER);
            t.addStep(Tutorial.TutorialStepId.SKITTLE_CLICK_HANDWRITING);
            t.addStep(Tutorial.TutorialStepId.SKITTLE_SUCCESS);
        } else {
            t.addStep(Tutorial.TutorialStepId.SKITTLE_CLICK_PLUS);
        }
        map.put(TutorialId.FIRST_LAUNCH_SKITTLE, t);

        t = new Tutorial(TutorialId.IntroduceSkittlesTablet);
        t.addStep(Tutorial.TutorialStepId.SHOW_SKITTLES_TABLET_TIP);
        map.put(TutorialId.IntroduceSkittlesTablet, t);

        t = new Tutorial(TutorialId.OpenSkittles);
        t.addStep(Tutorial.TutorialStepId.OPEN_SKITTLE);
        map.put(TutorialId.OpenSkittles, t);

        t = new Tutorial(TutorialId.CreateNotebooks);
        t.addStep(Tutorial.TutorialStepId.CREATE_NOTEBOOKS);
        map.put(TutorialId.CreateNotebooks, t);

        t = new Tutorial(TutorialId.CreateTodoList);
        t.addStep(Tutorial.TutorialStepId.CREATE_LIST_FOR_TOMORROW);
        t.addStep(Tutorial.TutorialStepId.CREATE_TODO_LIST);
        t.addStep(Tutorial.TutorialStepId.WAIT_FOR_TODO_ENTER);
        t.addStep(Tutorial.TutorialStepId.ACCESS_ANYWHERE);
        map.put(TutorialId.CreateTodoList, t);

        // CreateSnapshot is registered only on devices that support multishot. Elsewhere
        // getTutorial returns null for it and startTutorial does nothing.
        if (AppLocator.features().isMultishotSupported(Evernote.getAppContext())) {
            t = new Tutorial(TutorialId.CreateSnapshot);
            t.addStep(Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT);
            t.addStep(Tutorial.TutorialStepId.DOCUMENT_SAVED);
            map.put(TutorialId.CreateSnapshot, t);
        }

        t = new Tutorial(TutorialId.MessagingInvitedNewUser);
        t.addStep(Tutorial.TutorialStepId.MSG_OB_START_NEW_USER_CARDS);
        t.addStep(Tutorial.TutorialStepId.MSG_OB_TO_THREAD);
        map.put(TutorialId.MessagingInvitedNewUser, t);

        // Both new-note tutorials begin with the same OPEN_SKITTLE step that OpenSkittles uses
        // before showing their own step.
        t = new Tutorial(TutorialId.ShowNewTextNote);
        t.addStep(Tutorial.TutorialStepId.OPEN_SKITTLE);
        t.addStep(Tutorial.TutorialStepId.SHOW_NEW_TEXT_NOTE);
        map.put(TutorialId.ShowNewTextNote, t);

        t = new Tutorial(TutorialId.ShowNewCameraNote);
        t.addStep(Tutorial.TutorialStepId.OPEN_SKITTLE);
        t.addStep(Tutorial.TutorialStepId.SHOW_NEW_CAMERA_NOTE);
        map.put(TutorialId.ShowNewCameraNote, t);

        t = new Tutorial(TutorialId.ChecklistFromNotification);
        t.addStep(Tutorial.TutorialStepId.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE);
        t.addStep(Tutorial.TutorialStepId.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
        t.addStep(Tutorial.TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
        t.addStep(Tutorial.TutorialStepId.CHECKLIST_STEP_4_SUCCESS_DIALOG);
        map.put(TutorialId.ChecklistFromNotification, t);

        t = new Tutorial(TutorialId.ReminderFromNotification);
        t.addStep(Tutorial.TutorialStepId.REMINDER_STEP_1_HIGHLIGHT_SKITTLE);
        map.put(TutorialId.ReminderFromNotification, t);

        t = new Tutorial(TutorialId.SWITCH_ACCOUNTS_TUTORIAL);
        t.addStep(Tutorial.TutorialStepId.SWITCH_ACCOUNTS_TIP);
        map.put(TutorialId.SWITCH_ACCOUNTS_TUTORIAL, t);

        // The field receives the map only once it is fully built, so readers of mTutorials never
        // get a partly filled map from this method.
        mTutorials = map;
    }

    /**
     * Blocks the existing-user web clipper card and makes the new user tutorial cards showable
     */
    protected void enableNewUserCards() {
        MessageManager mm = MessageManager.getInstance();
        mm.setState(MessageCard.CardKey.WC_TUTORIAL_EXISTING, MessageCard.CardState.BLOCKED, false);

        // Only one notebooks card is made showable: the tablet one on tablets and the phone one
        // elsewhere. refreshCards afterwards applies all the state changes.
        if (TabletDetector.isTablet()) {
            mm.setState(MessageCard.CardId.TUTORIAL_USE_NOTEBOOKS_TABLET, MessageCard.CardState.NOT_SHOWN, false);
        } else {
            mm.setState(MessageCard.CardId.TUTORIAL_USE_NOTEBOOKS, MessageCard.CardState.NOT_SHOWN, false);
        }

        mm.setState(MessageCard.CardId.TUTORIAL_WEB_CLIPPER, MessageCard.CardState.NOT_SHOWN, false);
        mm.refreshCards();
    }
    
    public synchronized Tutorial getCurrentTutorial() {
        return mCurrentTutorial;
    }

    /**
     * Both step getters return null when no tutorial is current instead of failing.
     */
    public synchronized Tutorial.TutorialStepId getCurrentTutorialStep() {
        return mCurrentTutorial == null ? null : mCurrentTutorial.getCurrentStepId();
    }

    public synchronized Tutorial.TutorialStep getCurrentTutorialStepImpl() {
        return mCurrentTutorial == null ? null : mCurrentTutorial.getCurrentStep();
    }

    @Nullable
    public Tutorial getTutorial(TutorialId id) {
        // Goes through getTutorials, so the map is built lazily if it is still null. Ids with no
        // registered tutorial give null.
        return getTutorials().get(id);
    }

    public synchronized Map<TutorialId, Tutorial> getTutorials() {
        if (mTutorials == null) {
            loadTutorials();
        }
        return mTutorials;
    }
    
    /**
     * True while a tutorial has been started and is not finished yet
     */
    public boolean isInTutorial() {
        // A tutorial that is current but not yet started, or already finished, counts as not in a
        // tutorial.
        return mCurrentTutorial != null && mCurrentTutorial.isStarted() && !mCurrentTutorial.isFinished();
    }
    
    /**
     * @return true if the tutorial should not be started. This is true if:
     * <ol>
     *    <li>{@code AppLocator.features().restrictsFirstLaunchTutorial()} is true but {@link AppPrefs.TestOptions#FIRST_LAUNCH_TUTORIAL_ENABLED} is not enabled</li>
     *    <li>{@link OEMEngineState#isNativeOnboardingBlocked()} is true</li>
     * </ol>
     */
    public synchronized boolean isTutorialDisabled() {
        // The test option only matters on builds whose features restrict the first-launch
        // tutorial, and there it must be set for tutorials to run.
        if (AppLocator.features().restrictsFirstLaunchTutorial() && !AppPrefs.TestPrefs.firstLaunchTutorialEnabled.value()) {
            // LOGGER can be null here because the INSTANCE constructor calls loadTutorials, which
            // calls this method, before the static LOGGER field is assigned.
            if (LOGGER != null) {
                LOGGER.debug("isTutorialDisabled - FIRST_LAUNCH_TUTORIAL_ENABLED test option is true; returning true", null);
            }
            return true;
        }
        if (OEMEngineState.isNativeOnboardingBlocked()) {
            if (LOGGER != null) {
                LOGGER.debug("isTutorialDisabled - blockNativeOnboarding() is true; returning true", null);
            }
            return true;
        }
        if (LOGGER != null) {
            LOGGER.debug("isTutorialDisabled - returning false", null);
        }
        return false;
    }

    protected void launchActivity(Class<? extends Activity> clazz, TutorialId tutorialId) {
        // The first registered host that is an Activity starts the screen from its own context,
        // and the stored extra intent is not consulted on that path.
        for (Tutorial.TutorialHost host : mCurrentHandlers) {
            if (host instanceof Activity) {
                Activity launchingHost = (Activity) host;
                Intent intent = new Intent(launchingHost, clazz);
                launchingHost.startActivity(intent);
                return;
            }
        }

        // With no Activity host, the application context is used, which needs
        // FLAG_ACTIVITY_NEW_TASK. A stored intent for tutorialId replaces the plain one, and
        // setFlags then overwrites any flags it carried.
        Context ctx = Evernote.getAppContext();
        Intent intent = new Intent(ctx, clazz);
        if (tutorialId != null) {
            Intent passedInIntent = mTutorialIntentExtras.get(tutorialId);
            if (passedInIntent != null) {
                LOGGER.debug("launchActivity - passing an intent for call from tutorialId = " + tutorialId.name(), null);
                intent = passedInIntent;
            }
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Get a new TutorialStep for the given id if a relevant handler is available
     * Steps that do not rely on local handlers or do not use the mask can be returned immediately
     */
    public synchronized Tutorial.TutorialStep loadStep(Tutorial.TutorialStepId stepId) {
        // Loads through the first host whose class is the step's handler class, which also sets
        // that host's mask. Steps with no handler class go straight to the fallback.
        for (Tutorial.TutorialHost host : mCurrentHandlers) {
            if (stepId.getHandlerClass() != null && stepId.getHandlerClass().isInstance(host)) {
                return loadStep(host, stepId);
            }
        }

        // Launch the given step with no handler, it should use the tutorial controller for anything appropriate
        return loadTutorialStep(stepId, null);
    }

    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId stepId, Bundle savedInstanceState) {
        // Dispatches on the step's ordinal, so these cases follow the declaration order of
        // TutorialStepId, and every other step yields null here. Each of the three steps does its
        // work in onShow and completes at once, so none waits for user input.
        switch (stepId.ordinal()) {
            case 19:
                return new Tutorial.TutorialStep(stepId) {
                    @Override
                    public void onShow() {
                        enableNewUserCards();
                        complete();
                    }
                };
            case 21:
                return new Tutorial.TutorialStep(stepId) {
                    @Override
                    public void onShow() {
                        launchActivity(HomeActivity.class);
                        complete();
                    }
                };
            case 23:
                return new Tutorial.TutorialStep(stepId, null, null) {
                    @Override
                    public void onShow() {
                        launchActivity(FLEFullscreenChooserActivity.class);
                        complete();
                    }
                };
        }

        return null;
    }
    
    public synchronized void notifyComplete(Tutorial t) {
        // Clearing the field first means isInTutorial, the step getters and the receiver all see
        // no tutorial. Every registered host then hides its mask.
        mCurrentTutorial = null;

        for (Tutorial.TutorialHost handler : mCurrentHandlers) {
            handler.setMaskVisibility(false);
        }
    }

    /**
     * Reload tutorial data from scratch
     */
    public void reloadTutorials() {
        // Rebuilds the map, so the disabled check, the experiment group and multishot support are
        // read again. The current tutorial is dropped because it refers to an object from the old
        // map.
        loadTutorials();
        mCurrentTutorial = null;
    }

    /**
     * Put the current tutorial back to its previous step state if the provided handler is appropriate
     */
    public void restoreSavedInstanceIfNeeded(AbstractAccount account, Tutorial.TutorialHost newHandler, Bundle savedInstanceState) {
        // Both keys default to -1, the value meaning nothing was saved. saveInstanceIfNeeded
        // writes them together.
        int stepId = savedInstanceState.getInt("SI_TUTORIAL_STEP", -1);
        int tutorialId = savedInstanceState.getInt("SI_TUTORIAL_ID", -1);

        if (tutorialId == -1 || stepId == -1) {
            // no state to restore
            return;
        }

        TutorialId convertedTutorialId = TutorialId.fromOrdinal(tutorialId);
        if (convertedTutorialId == null) {
            LOGGER.warn("restoreSavedInstanceState() - invalid tutorial id=" + tutorialId, null);
            return;
        }

        // An id with no registered tutorial ends the restore here, which includes every id while
        // tutorials are disabled.
        Tutorial tutorial = getTutorial(convertedTutorialId);
        if (tutorial == null) {
            return;
        }

        // A running tutorial is resumed only if it is the saved one and its current step belongs
        // to this host's class. A different running tutorial is left alone, and the saved state is
        // ignored.
        if (isInTutorial()) {
            Tutorial currentTutorial = getCurrentTutorial();
            if (tutorial.equals(currentTutorial)) {
                Tutorial.TutorialStepId currStepId = currentTutorial.getCurrentStepId();
                if (currStepId == null || currStepId.getHandlerClass() == null
                        || !currStepId.getHandlerClass().isInstance(newHandler)) {
                    return;
                }

                currentTutorial.startNextStepWithHost(newHandler);
            }
        } else {
            // With nothing running, the saved step ordinal is looked up in the tutorial, and the
            // tutorial restarts from that step only when the new host can handle it.
            Tutorial.TutorialStepId tutorialStepId = tutorial.findStepById(stepId);
            if (tutorialStepId == null || tutorialStepId.getHandlerClass() == null
                    || !tutorialStepId.getHandlerClass().isInstance(newHandler)) {
                return;
            }

            startTutorialAtStep(account, tutorial, tutorial.findStepById(stepId));
        }
    }

    /**
     * Save the state of the current tutorial state to allow it to be recreated if scrapped by the OS
     */
    public void saveInstanceIfNeeded(Tutorial.TutorialHost host, Bundle outState) {
        // Only the host that owns the current step writes state. Recreating any other host
        // therefore finds no keys, and the restore returns at once.
        if (isInTutorial()) {
            Tutorial.TutorialStepId stepId = getCurrentTutorial().getCurrentStepId();
            if (stepId == null || stepId.getHandlerClass() == null
                    || !stepId.getHandlerClass().isInstance(host)) {
                return;
            }

            // Both values are ordinals, matching fromOrdinal and findStepById on the restore side.
            outState.putInt("SI_TUTORIAL_ID", getCurrentTutorial().getId().ordinal());
            outState.putInt("SI_TUTORIAL_STEP", stepId.ordinal());
        }
    }

    /**
     * Call this to save current tutorial state
     */
    public synchronized void saveTutorialState() {
        if (mCurrentTutorial != null) {
            mCurrentTutorial.saveState();
        }
    }
    
    /**
     * @return true if we should start the first launch tutorial
     */
    public boolean shouldShowFirstLaunch() {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstLaunch - isTutorialDisabled() returned true; aborting", null);
            }
            return false;
        }

        // A user counts as new for seven days after account creation. An account created three
        // days ago gives about 259,200,000 ms, under the 604,800,000 ms limit, so the
        // FIRST_LAUNCH_DONE flag decides. At eight days the method returns false whatever the flag
        // says.
        int numDaysInWeek = 7;
        long userCreationDate = AppLocator.accountManager().getAccount().getAccountInfo().getUserCreationTime();
        long msInWeek = TimeUnit.DAYS.toMillis(numDaysInWeek);
        long timeSinceCreation = System.currentTimeMillis() - userCreationDate;
        if (timeSinceCreation > msInWeek) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstLaunch - is not new user, i.e. such which was created during a week; aborting", null);
            }
            return false;
        }

        return !AppPrefs.FIRST_LAUNCH_DONE.value();
    }

    public boolean shouldShowFirstReminder(int count) {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstReminder - isTutorialDisabled() returned true; aborting", null);
            }
            return false;
        }
        // True only when the threshold pref is set, count has reached it and the experiment allows
        // the message. With the pref at 3, counts of 3 and above pass and 2 fails.
        return AppPrefs.showFirstReminderExperimentAtXNotes.isSet()
                && AppPrefs.showFirstReminderExperimentAtXNotes.value() <= count
                && FirstNoteReminderTest.showMessage();
    }

    public synchronized void startTutorial(AbstractAccount account, TutorialId tutorialId) {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting", null);
            }
            return;
        }

        // LongPressSkittles, which has no entry in the map, returns here without starting
        // anything.
        Tutorial tutorial = mTutorials.get(tutorialId);
        if (tutorial == null) {
            return;
        }
        startTutorial(account, tutorial);
    }

    public synchronized void startTutorialAtNextStep(AbstractAccount account, Tutorial tutorial) {
        // When no step follows, the tutorial is completed instead of restarted.
        Tutorial.TutorialStepId next = tutorial.getNextStepId();
        if (next != null) {
            startTutorialAtStep(account, tutorial, next);
        } else {
            tutorial.complete();
        }
    }

    public synchronized void startTutorialAtStep(AbstractAccount account, Tutorial tutorial, Tutorial.TutorialStepId stepId) {
        // The given tutorial becomes current even if another one was running, and the previous one
        // receives no call.
        mCurrentTutorial = tutorial;
        mCurrentTutorial.startFromStep(account, stepId);
    }

    /**
     * start the tutorial, but only if it can be started
     * @return true if the tutorial was actually started
     */
    public synchronized boolean startTutorialIfNeeded(AbstractAccount account, TutorialId id) {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorialIfNeeded - isTutorialDisabled() returned true; aborting", null);
            }
            return false;
        }

        Tutorial tutorial = getTutorial(id);
        // canStart lets the tutorial refuse, so the return value tells the caller whether anything
        // was started.
        if (tutorial != null && tutorial.canStart()) {
            startTutorial(account, tutorial);
            return true;
        }
        return false;
    }

    public synchronized void startTutorialWithIntentExtra(AbstractAccount account, TutorialId tutorialId, Intent extra) {
        // The extra is stored before starting so launchActivity can find it when a step opens a
        // screen. A null extra or id stores nothing, and the tutorial starts as usual.
        if (extra != null && tutorialId != null) {
            LOGGER.debug("startTutorialWithIntentExtra - putting intent in map for tutorialId = " + tutorialId.name(), null);
            mTutorialIntentExtras.put(tutorialId, extra);
        }

        startTutorial(account, tutorialId);
    }

    /**
     * Call this method anytime a tutorial-capable component begin working
     * This registers the component and lets the current tutorial continue with it
     */
    public synchronized void tutorialHandlerStarted(Tutorial.TutorialHost handler) {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("tutorialHandlerStarted - isTutorialDisabled() returned true; aborting", null);
            }
            return;
        }

        LOGGER.debug("tutorialHandlerStarted: " + handler, null);
        // The host is registered before ensureStarted, so the current tutorial can load its
        // waiting step on it. While tutorials are disabled, hosts are not registered at all.
        mCurrentHandlers.add(handler);
        if (mCurrentTutorial != null) {
            mCurrentTutorial.ensureStarted();
        }
    }

    /**
     * Call this method anytime a tutorial-capable component shuts down
     */
    public synchronized void tutorialHandlerStopped(Tutorial.TutorialHost handler) {
        LOGGER.debug("tutorialHandlerStopped: " + handler, null);
        // A host that was never added, as happens while tutorials are disabled, is not in the
        // list, but its mask is still hidden.
        mCurrentHandlers.remove(handler);
        handler.setMaskVisibility(false);
    }

    /**
     * Works like the step-id overload but positions the tutorial by an int step value through
     * startAt.
     */
    public synchronized void startTutorialAtStep(AbstractAccount account, Tutorial tutorial, int stepId) {
        mCurrentTutorial = tutorial;
        mCurrentTutorial.startAt(account, stepId);
    }

    /**
     * Get a new TutorialStep of the given type with the given handler and no saved state bundle
     */
    public synchronized Tutorial.TutorialStep loadStep(Tutorial.TutorialHost handler, Tutorial.TutorialStepId stepId) {
        return loadStep(handler, stepId, null);
    }

    /**
     * Get a new TutorialStep of the given type with the given handler and optional saved state bundle
     * Most steps should be simple properties of the handler, however those which have optional
     * information stored in the bundle can refer to the saved instance state
     */
    public synchronized Tutorial.TutorialStep loadStep(Tutorial.TutorialHost handler, Tutorial.TutorialStepId stepId, Bundle savedInstanceState) {
        LOGGER.debug("loadStep: " + stepId.name(), null);

        Tutorial.TutorialStep step = handler.loadTutorialStep(stepId, savedInstanceState);
        // The mask follows the step's hasMask only when the host produced a step. A null step
        // leaves the mask as it was.
        if (step != null) {
            handler.setMaskVisibility(stepId.hasMask());
        }
        return step;
    }

    /**
     * The entry used by every path that begins at the tutorial's first step. It replaces any
     * current tutorial without calling the old one.
     */
    public synchronized void startTutorial(AbstractAccount account, Tutorial tutorial) {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting", null);
            }
            return;
        }

        LOGGER.info("startTutorial t: " + tutorial, null);
        mCurrentTutorial = tutorial;
        mCurrentTutorial.start(account);
    }

    protected void launchActivity(Class<? extends Activity> clazz) {
        launchActivity(clazz, null);
    }

    @Override
    public void setMaskVisibility(boolean show) {
        // noop
    }
}
