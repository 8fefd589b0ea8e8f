/*
 * Tracks one tutorial as an ordered list of step ids, a current index and an overall state, and
 * persists them as JSON in app preferences under the tutorial's key so that an interrupted flow
 * can resume. The constructor restores the state, and the index and start time only for a started
 * tutorial. start, startAt and startFromStep set the index, save, and then load the step through
 * TutorialManager and advance it, which calls its onShow. Steps broadcast complete, failure or
 * go-back intents carrying their id ordinal. onStepCompleted, onStepFailed and onStepGoBack each
 * ignore any id that does not match the current step before they move the index, restart a step or
 * record failure, and then save.
 */
package com.evernote.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.text.TextHelpers;
import app.util.BroadcastUtils;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.help.Tutorial.TutorialStep.StepState;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.tablet.TabletMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tutorial {

  protected static final TaggedLogger LOGGER;

  static {
    String simpleName = Tutorial.class.getSimpleName();
    LOGGER = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
  }

  /**
   * Implemented by screens that run steps: they toggle the mask and build the step object for an
   * id and its arguments.
   */
  public interface TutorialHost {
    void setMaskVisibility(boolean hide);
    TutorialStep loadTutorialStep(TutorialStepId id, Bundle args);
  }

  // IDs of tutorial steps. Ordinals are used as step ids; append new steps to the end.
  public enum TutorialStepId {
    SWITCH_ACCOUNTS_TIP(DrawerAbstractActivity.class, false),
    START_LOGIN_TUTORIAL(TutorialManager.class, false),
    SHOW_SKITTLES_TIP(NoteListFragment.class, false),
    SHOW_SKITTLES_TABLET_TIP(TabletMainActivity.class, false),
    SHOW_SKITTLES_TIP_LONG_PRESS(NoteListFragment.class, false),
    SHOW_SKITTLES_DIALOG(NoteListFragment.class, false),
    OPEN_SKITTLE(NoteListFragment.class, false),
    SHOW_NEW_TEXT_NOTE(NoteListFragment.class, false),
    SHOW_NEW_CAMERA_NOTE(NoteListFragment.class, false),
    OPEN_DRAWER(DrawerAbstractActivity.class, false),
    CREATE_LIST_FOR_TOMORROW(NewNoteFragment.class, true),
    CREATE_TODO_LIST(NewNoteFragment.class, true),
    WAIT_FOR_TODO_ENTER(NewNoteFragment.class, false),
    LAUNCH_MULTISHOT_AND_WAIT(NewNoteFragment.class, false),
    DOCUMENT_SAVED(HomeDrawerFragment.class, true),
    ACCESS_ANYWHERE(HomeDrawerFragment.class, true),
    USE_EVERNOTE(HomeDrawerFragment.class, true),
    CREATE_NOTEBOOKS(NotebookFragment.class, false),
    MSG_OB_TO_THREAD(DrawerAbstractActivity.class, false),
    MSG_OB_START_NEW_USER_CARDS(TutorialManager.class, false),
    LAUNCH_ONBOARDING_OVERVIEW(TutorialManager.class, false),
    LAUNCH_MAIN_SCREEN(TutorialManager.class, false),
    CLOSE_DRAWER(DrawerAbstractActivity.class, false),
    WELCOME_FLE_GREEN_OVERLAY(TutorialManager.class, false),
    CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),
    CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING(NewNoteFragment.class, false),
    CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX(NewNoteFragment.class, false),
    CHECKLIST_STEP_4_SUCCESS_DIALOG(HomeDrawerFragment.class, false),
    REMINDER_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),
    SKITTLE_CLICK_PLUS(NoteListFragment.class, false),
    SKITTLE_CLICK_TEXT_NOTE(NoteListFragment.class, false),
    SKITTLE_CLICK_CAMERA(NoteListFragment.class, false),
    SKITTLE_CLICK_REMINDER(NoteListFragment.class, false),
    SKITTLE_CLICK_HANDWRITING(NoteListFragment.class, false),
    SKITTLE_SUCCESS(NoteListFragment.class, false);

    /**
     * The host class a step belongs to, and whether it shows a mask; this enum only stores these
     * values and returns them.
     */
    private Class<? extends TutorialHost> mHandlerClass;
    private boolean mHasMask;

    TutorialStepId(Class<? extends TutorialHost> hostClass, boolean hasMask) {
      mHandlerClass = hostClass;
      mHasMask = hasMask;
    }

    public Class<? extends TutorialHost> getHandlerClass() {
      return mHandlerClass;
    }

    public boolean hasMask() {
      return mHasMask;
    }
  }

  private TutorialManager.TutorialId tutorialId;     // ID of this tutorial instance
  private StepState state = StepState.NOT_STARTED;
  private int stepIndex = 0;               // index of the current step
  private List<TutorialStepId> steps = new ArrayList<TutorialStepId>();
  /**
   * -1 means the tutorial has not started; saveState writes it only when it is positive.
   */
  private long startTime = -1;
  /**
   * Cached step object; getCurrentStep loads it lazily, and each startNextStep replaces it when
   * the index moves.
   */
  private TutorialStep currentStepImpl;

  public Tutorial(TutorialManager.TutorialId id) {
    tutorialId = id;
    // With no saved JSON, the defaults stay: NOT_STARTED, index 0, no start time.
    String json = Prefs.getAppPrefs(Evernote.getAppContext()).getString(tutorialId.getPrefKey(), null);
    if(json != null) {
      LOGGER.debug("Tutorial(): " + json, null);
      try {
        JSONObject config = new JSONObject(json);
        // An unknown ordinal becomes NOT_STARTED; a COMPLETE or FAILURE tutorial keeps index 0. On
        // malformed JSON, fields read before the error keep their new values.
        state = StepState.fromOrdinal(config.getInt("state"));
        if(state == StepState.STARTED) {
          stepIndex = config.getInt("curStep");
          if(config.has("startTime")) {
            startTime = config.getLong("startTime");
          }
        }
      } catch(JSONException e) {
        LOGGER.error("Error reading state", e);
      }
    }
  }

  /**
   * Resets the step index, reports the tutorial as done and saves its state.
   */
  public void abort() {
    LOGGER.info(TextHelpers.newBuilderWith("tutorial aborted: id=").append(tutorialId).toString(), null);
    // Unlike complete, abort leaves the state alone, so a STARTED tutorial is saved as started at
    // step 0.
    stepIndex = 0;
    TutorialManager.INSTANCE.notifyComplete(this);
    saveState();
  }

  public synchronized void addStep(TutorialStepId id) {
    steps.add(id);
  }

  /**
   * @return TutorialStepId
   */
  public synchronized TutorialStepId getCurrentStepId() {
    TutorialStepId id = null;
    // Past the last step this returns null; for example, index 3 with three steps.
    if(stepIndex < steps.size()) {
      id = steps.get(stepIndex);
    }
    return id;
  }

  /**
   *
   * @return TutorialStep that is in the process of being executed.
   */
  public synchronized TutorialStep getCurrentStep() {
    TutorialStepId stepId = getCurrentStepId();
    // Loaded once for the current id and then reused, even if the index changes without
    // startNextStep.
    if(currentStepImpl == null) {
      currentStepImpl = TutorialManager.INSTANCE.loadStep(stepId);
    }
    return currentStepImpl;
  }

  /**
   * @return TutorialId
   */
  public TutorialManager.TutorialId getId() {
    return tutorialId;
  }

  /**
   * @return TutorialStepId
   */
  public synchronized TutorialStepId getNextStepId() {
    TutorialStepId id = null;
    if(stepIndex+1 < steps.size()) {
      id = steps.get(stepIndex + 1);
    }
    return id;
  }

  /**
   * Linear scan that compares enum ordinals, the same int form that steps broadcast; returns null
   * when this tutorial lacks that step.
   */
  public TutorialStepId findStepById(int stepId) {
    for(TutorialStepId id : steps) {
      if(id.ordinal()==stepId) {
        return id;
      }
    }

    return null;
  }

  public boolean isFinished() {
    return state == StepState.COMPLETE || state == StepState.FAILURE;
  }

  public boolean isStarted() {
    return state != StepState.NOT_STARTED;
  }

  /**
   * Serialize state of tutorial so we can handle interrupted
   * flows, etc.
   */
  public void saveState() {
    String json = null;
    try {
      JSONObject config = new JSONObject();
      config.put("state", state.ordinal());
      if(startTime > 0) {
        config.put("startTime", startTime);
      }

      if(state == StepState.STARTED)
      {
        config.put("curStep", stepIndex);
        JSONArray arr = new JSONArray();
        // Writes one entry for each index below curStep, for example three entries when curStep is
        // 3, each taken from getCurrentStep(); the constructor reads back only state, curStep and
        // startTime.
        for(int i=0; i<stepIndex; i++) {
          TutorialStep stepImpl = getCurrentStep();
          if(stepImpl == null) {
            // no step implementation: record the row as completed
            arr.put(StepState.COMPLETE);
          } else {
            arr.put(stepImpl.state.ordinal());
          }
        }
        config.put("steps", arr);
      }
      json = config.toString();
    } catch(Exception e) {
      LOGGER.error("Error writing state", e);
    }

    // On an error json stays null and is still written, so a later constructor finds no JSON and
    // keeps its defaults.
    Prefs.getAppPrefs(Evernote.getAppContext())
      .edit().putString(tutorialId.getPrefKey(), json).apply();
  }

  public void startNextStepWithHost(TutorialHost parentImpl) {
    // Loads the step through the host-taking overload and passes no state, so advance keeps a
    // RESTARTED step as it is; steps.get throws if the index is past the end.
    TutorialStepId stepId = steps.get(stepIndex);
    LOGGER.info("startNextStep() " + stepId, null);
    currentStepImpl = TutorialManager.INSTANCE.loadStep(parentImpl, stepId);
    if(currentStepImpl != null) {
      TutorialStep.advance(currentStepImpl, null);
    } else {
      LOGGER.error("startNextStep couldn't get stepImpl for: " + stepId, null);
    }
  }

  /**
   * Callers pass STARTED for a fresh step and RESTARTED when going back; null, from ensureStarted,
   * lets advance keep an already started state.
   */
  private void startNextStep(@Nullable StepState stepState) {
    TutorialStepId stepId = steps.get(stepIndex);
    LOGGER.info("startNextStep() " + stepId, null);
    currentStepImpl = TutorialManager.INSTANCE.loadStep(stepId);
    if(currentStepImpl != null) {
      TutorialStep.advance(currentStepImpl, stepState);
    } else {
      LOGGER.error("startNextStep couldn't get stepImpl for: " + stepId, null);
    }
  }


  /**
   * Starts the current step only when no step object exists yet, as after the constructor restores
   * a tutorial.
   */
  void ensureStarted() {
    if(currentStepImpl == null) {
      startNextStep(null);
    }
  }

  /**
   * whether or not it's safe to start this tutorial
   * @return
   */
  public final boolean canStart() {
    // Only one tutorial runs at a time; beyond that, a tutorial that is started or finished can
    // never pass this check again.
    if(TutorialManager.INSTANCE.isInTutorial()) {
      return false;
    }
    return state == StepState.NOT_STARTED;
  }

  public synchronized void start(AbstractAccount account) {
    if(steps != null && !steps.isEmpty()) {
      state = StepState.STARTED;
      stepIndex = 0;
      startTime = System.currentTimeMillis();
      // Saved before the step is shown, so an interruption during onShow resumes at this step.
      saveState();
      startNextStep(StepState.STARTED);
    } else {
      LOGGER.error("start() - can't start an empty tutorial", null);
    }
  }

  /**
   * Start at a given step index.
   */
  public synchronized void startAt(AbstractAccount account, int index) {
    if(steps != null && !steps.isEmpty()) {
      // Accepts 0 through size-1, for example 0 to 4 for five steps; any other index only logs.
      if(index >=0 && index <= steps.size() - 1) {
        state = StepState.STARTED;
        stepIndex = index;
        startTime = System.currentTimeMillis();
        saveState();
        startNextStep(StepState.STARTED);
      } else {
        LOGGER.error("start() - invalid start step: " + index, null);
      }
    } else {
      LOGGER.error("start() - can't start an empty tutorial", null);
    }
  }

  public synchronized void startFromStep(AbstractAccount account, TutorialStepId stepId) {
    if(steps != null && !steps.isEmpty()) {
      state = StepState.STARTED;
      stepIndex = 0;
      // If stepId is not in the list, the loop leaves stepIndex equal to the size, and steps.get
      // in startNextStep throws IndexOutOfBoundsException.
      for(TutorialStepId id: steps) {
        if(id==stepId) {
          break;
        }
        stepIndex++;
      }
      startTime = System.currentTimeMillis();
      saveState();
      startNextStep(StepState.STARTED);
    } else {
      LOGGER.error("start() - can't start an empty tutorial", null);
    }
  }

  /**
   * Give note that current step was completed with success
   * @param stepId
   */
  void onStepCompleted(int stepId) {
    TutorialStepId curStepId = getCurrentStepId();
    // A late or repeated report is dropped: once the index has moved, a second completion for the
    // old step no longer matches.
    if(curStepId == null || curStepId.ordinal()!=stepId) {
      TextHelpers.warnMessage("stepCompleted, but not matching active step id: ", stepId, LOGGER, null);
      return;
    }

    TextHelpers.warnMessage("stepCompleted id: ", stepId, LOGGER, null);
    stepIndex++;

    // Saving after the next step starts records the new index; past the last step, complete resets
    // the index and saves instead.
    if(stepIndex < steps.size()) {
      startNextStep(StepState.STARTED);
      saveState();
    } else {
      complete();
    }
  }

  /**
   * Give note that current step was completed with failure
   * @param stepId
   */
  void onStepFailed(int stepId) {
    TutorialStepId curStepId = getCurrentStepId();
    if(curStepId == null || curStepId.ordinal()!=stepId) {
      TextHelpers.warnMessage("stepFailure, but not matching active step id: ", stepId, LOGGER, null);
      return;
    }

    // Failure finishes the whole tutorial, so isFinished turns true, and the index stays on the
    // failed step.
    state = StepState.FAILURE;
    LOGGER.info("stepFailure id: " + stepId, null);
    saveState();
  }

  void onStepGoBack(int stepId) {
    TutorialStepId curStepId = getCurrentStepId();
    if(curStepId == null || curStepId.ordinal()!=stepId) {
      TextHelpers.warnMessage("stepGoBack, but not matching active step id: ", stepId, LOGGER, null);
      return;
    }

    TextHelpers.warnMessage("stepGoBack id: ", stepId, LOGGER, null);
    // Clamped at zero; for example, going back from index 0 restarts step 0 as RESTARTED.
    stepIndex = Math.max(0, stepIndex-1);
    startNextStep(StepState.RESTARTED);
    saveState();
  }

  public void complete() {
    LOGGER.info(TextHelpers.newBuilderWith("tutorialComplete: id=").append(tutorialId).toString(), null);
    // Because the state becomes COMPLETE, saveState writes only state and startTime, not curStep
    // or steps.
    stepIndex = 0;
    state = StepState.COMPLETE;
    TutorialManager.INSTANCE.notifyComplete(this);
    saveState();
  }

  // Subclasses can do work before showing, count shows, etc.
  public static abstract class TutorialStep {

    public enum StepState {
      NOT_STARTED,
      STARTED,
      COMPLETE,
      FAILURE,
      RESTARTED;

      /**
       * Ordinals out of range, for example 9, fall back to NOT_STARTED instead of throwing.
       */
      public static StepState fromOrdinal(int ord) {
        for(StepState state : StepState.values()) {
          if(ord == state.ordinal()) {
            return state;
          }
        }
        return NOT_STARTED;
      }
    }

    protected String title, body;
    protected TutorialStepId stepId;
    protected StepState state = StepState.NOT_STARTED;

    public TutorialStep(TutorialStepId id)  {
      stepId = id;
      title = body = null;
    }

    public TutorialStep(TutorialStepId id, String title, String body)  {
      this.stepId = id;
      this.title = title;
      this.body = body;
    }

    public abstract void onShow();

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onMaskChanged(boolean mask) {
    }

    /**
     * An explicit state always wins; with null, a NOT_STARTED, COMPLETE or FAILURE step becomes
     * STARTED while STARTED and RESTARTED stay, and onShow runs in every case.
     */
    static void advance(TutorialStep step, StepState state) {
      if(state != null) {
        // override state directly if provided
        step.state = state;
      } else {
        // otherwise make sure the step counts as started, keeping RESTARTED
        if (step.state != StepState.STARTED && step.state != StepState.RESTARTED) {
          step.state = StepState.STARTED;
        }
      }

      step.onShow();
    }

    public StepState getState() {
      return state;
    }

    public TutorialStepId getStepId() {
      return stepId;
    }

    /**
     * COMPLETE, FAILURE and RESTARTED all count as done.
     */
    public boolean isDone() {
      return state != StepState.NOT_STARTED && state != StepState.STARTED;
    }

    public boolean canSkip() {
      return false;
    }

    /**
     * Your tutorial step can be completed by implementing this method in
     * your class and calling when it is completed.
     */
    public void complete() {
      state = StepState.COMPLETE;
      // notify the tutorial of the active step that we've completed
      Context context = Evernote.getAppContext();
      Intent intent = new Intent("com.evernote.help.TUTORIAL_STEP_COMPLETE");
      // The id goes out as its enum ordinal, the int that onStepCompleted compares with the
      // current step.
      intent.putExtra("TUTORIAL_STEP_ID", stepId.ordinal());
      BroadcastUtils.sendEvernoteBroadcast(context, intent);
    }

    public void fail() {
      state = StepState.FAILURE;
      // notify the tutorial of the active step that we've failed
      Intent intent = new Intent("com.evernote.help.TUTORIAL_STEP_FAILURE");
      intent.putExtra("TUTORIAL_STEP_ID", stepId.ordinal());
      BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
    }

    public void goBack() {
      // Resets the step to NOT_STARTED before the broadcast, so a later advance with null state
      // marks it STARTED again.
      state = StepState.NOT_STARTED;
      // notify the tutorial of the active step that we're going back
      Intent intent = new Intent("com.evernote.help.TUTORIAL_STEP_GO_BACK");
      intent.putExtra("TUTORIAL_STEP_ID", stepId.ordinal());
      BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
    }

    @Override
    public String toString() {
      return TextHelpers.newBuilderWith("Step - ").append(title).toString();
    }
  }
}
