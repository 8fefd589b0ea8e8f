/*
 * Finds content related to a note on a background thread and reports it through a listener, with
 * at most one query running and at most one waiting behind it. A single instance holds the running
 * flag and a FindRelatedQueue, both used only under its own lock. When a worker thread finishes,
 * it clears the flag, takes the waiting query and starts it with that query's own listener.
 * Results go into RelatedResultCache, which a broadcast receiver flushes when a save broadcast
 * carries a note_type of 3. The class also fetches and toggles related-content source preferences,
 * checks whether Context is enabled, and builds the education dialog.
 */
package com.evernote.context;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.messages2.RelatedContentSourcePreference;
import com.evernote.edam.notestore.RelatedQuery;
import com.evernote.sharing2.RelatedResult;
import com.evernote.edam.notestore.RelatedResultSpec;
import com.evernote.account.Note;
import com.evernote.api.types.RelatedContentType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.Features;
import com.obnevio.voicenote.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ContextManager {

    protected final static TaggedLogger LOG;

    static {
        String simpleName = ContextManager.class.getSimpleName();
        LOG = new TaggedLogger(simpleName, null);
    }

    public interface SourceActivationListener {
        void onSourceActivationFailed(final String sourceId, final String sourceName, final boolean setActivated);
        void onSourceActivationChanged(final String sourceId, final String sourceName, final boolean setActivated);
    }

    public interface FindRelatedListener {
        void onRelatedContentUnavailable(String noteGuid);
        void onRelatedContentEmpty(String noteGuid);
        void onRelatedContentReceived(String noteGuid, RelatedResult result);
    }

    /**
     * Registered in the constructor for the SAVE_NOTE_DONE action. A missing extra reads as 0, so
     * only an explicit note_type of 3 clears every cached related result.
     */
    private BroadcastReceiver mNoteChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, Intent pEvent) {
            LOG.debug("mNoteChangedFilter/onReceive - called", null);
            if (pEvent != null && pEvent.getIntExtra("note_type", 0) == 3) {
                LOG.debug("mNoteChangedFilter/onReceive - NOTE_TYPE_NOTE_DELETE", null);
                RelatedResultCache.getInstance().flushCache();
            }
        }
    };

    /**
     * True from the moment findRelatedContent claims the slot until its worker's finally block
     * clears it. It is guarded by this instance's lock, so a call made in between is queued rather
     * than run.
     */
    protected boolean relatedQueryRunning = false;

    /**
     * Created lazily by getInstance, so the running flag and queue are shared by every caller that
     * goes through it.
     */
    private static ContextManager instance;

    /**
     * Used to register the receiver, to build the business session and to read app preferences.
     */
    protected Context context;

    /**
     * The list last fetched by getRelatedContentSourcePreferences. setSourceActivatedLocally edits
     * its entries in place so they match a change just sent, without fetching again.
     */
    private List<RelatedContentSourcePreference> relatedSources = new ArrayList<RelatedContentSourcePreference>();

    /**
     * Holds at most one waiting query, because add drops any older one first.
     */
    protected FindRelatedQueue findRelatedQueue = new FindRelatedQueue();

    private ContextManager() {
        context = Evernote.getAppContext();

        IntentFilter lNoteChangedFilter = new IntentFilter();
        lNoteChangedFilter.addAction("com.obnevio.voicenote.action.SAVE_NOTE_DONE");
        context.registerReceiver(mNoteChangedReceiver, lNoteChangedFilter);
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards.
     */
    public static ContextManager getInstance() {
        if (ContextManager.instance == null) {
            instance = new ContextManager();
        }
        return instance;
    }

    /**
     * Removes notes of type UNKNOWN from the related result.
     *
     * @param accountInfo   account used to look up the note types
     * @param relatedResult related result; notes are removed from it in place
     * @return the type of each note that was kept
     */
    public static HashMap<String, NoteListHelper.NoteListType> removeUnknownTypeNotes(@NonNull AbstractAccount accountInfo, RelatedResult relatedResult) {
        HashMap<String, NoteListHelper.NoteListType> map;

        // A null result or a null note list yields an empty map and leaves the result untouched.
        if (relatedResult == null || relatedResult.getNotes() == null) {
            LOG.debug("removeNotesOfUnknownType - relatedResult is null or has no notes", null);
            map = new HashMap<String, NoteListHelper.NoteListType>();
        } else {
            map = new HashMap<String, NoteListHelper.NoteListType>();
            String noteGuid;
            NoteListHelper.NoteListType nlt;
            // The explicit iterator lets iterator.remove() drop notes from the result's own list
            // while walking it. Removing through the list itself would throw
            // ConcurrentModificationException. For example, with note A of a known type and note B
            // of type UNKNOWN, the map holds only A and B is gone from relatedResult.
            for (Iterator<Note> iterator = relatedResult.getNotes().iterator(); iterator.hasNext();) {
                noteGuid = iterator.next().getGuid();
                try {
                    nlt = accountInfo.notes().getNoteListType(noteGuid);
                    if (nlt != NoteListHelper.NoteListType.UNKNOWN) {
                        map.put(noteGuid, nlt);
                    } else {
                        LOG.debug("removeNotesOfUnknownType - removing note with guid: " + noteGuid, null);
                        iterator.remove();
                    }
                } catch (Exception e) {
                    // The note type could not be read, so the note is removed from the result
                    LOG.error("removeNotesOfUnknownType - exception thrown while getting note type", e);
                    LOG.debug("removeNotesOfUnknownType - removing note with guid: " + noteGuid, null);
                    iterator.remove();
                }
            }
        }
        return map;
    }
    /**
     * This method is asynchronous. It will throw off a thread for the query, and give the
     * findRelatedListener object the result when the thread is finished.
     * While a query is running, a new query is queued instead.
     */
    public void findRelatedContent(final AbstractAccount accountInfo,
                                   final String noteGuid,
                                   final int maxRelatedNotes,
                                   final boolean isBusinessNote,
                                   final FindRelatedListener findRelatedListener)
    {

        LOG.debug("findRelatedContent - called with note GUID, " + noteGuid + ". isBusinessNote = " + isBusinessNote, null);

        // The flag is read and written under this object's lock, on the calling thread here and on
        // the worker thread in the finally block.
        synchronized (this) {
            // If a query is already in flight, this call becomes the waiting query, replacing any
            // earlier waiting one. It returns without notifying its listener now.
            if (relatedQueryRunning) {
                LOG.warn("findRelatedContent - in the process of finding related content; queueing query for note with guid: "
                        + noteGuid, null);
                WeakReference<FindRelatedListener> weakObject = new WeakReference<ContextManager.FindRelatedListener>(findRelatedListener);
                FindRelatedQueue.FindRelatedQuery query =
                        new FindRelatedQueue.FindRelatedQuery(noteGuid, maxRelatedNotes, isBusinessNote, weakObject);
                findRelatedQueue.add(query);
                return;
            } else {
                // The slot is claimed before the thread starts, so a call racing in sees the flag
                // already set.
                relatedQueryRunning = true;
            }
        }

        /**
         * The listener is held weakly so that the worker thread does not keep it alive.
         */
        final WeakReference<FindRelatedListener> interfaceWeakReference =
                new WeakReference<ContextManager.FindRelatedListener>(findRelatedListener);

        // A new thread serves each call that gets the slot. The flag set above stays true until
        // this thread's finally block runs.
        Thread thread = new Thread() {
            @Override
            public void run() {
                SyncConnection syncConnection = null;
                RelatedResult relatedResult = null;
                FindRelatedListener fl;
                FindRelatedQueue.FindRelatedQuery query;

                try {

                    // With no account nothing is queried. Because this return leaves the method
                    // after finally, no listener callback is made, though finally still passes on
                    // any waiting query.
                    if (accountInfo == null) {
                        LOG.warn("findRelatedContent - accountInfo is null; returning now", null);
                        return;
                    }

                    // A request goes out only for a non-null GUID, and only when maxRelatedNotes
                    // is positive or the note is not linked. For example, maxRelatedNotes 0 on a
                    // linked note skips the request, leaves relatedResult null and reports
                    // unavailable.
                    if (noteGuid != null &&
                            (maxRelatedNotes > 0 || !accountInfo.notes().isLinkedNote(noteGuid))) {

                        RelatedQuery params = new RelatedQuery();
                        params.setNoteGuid(noteGuid);
                        // The limits and content types come from buildSearchParams.
                        // maxRelatedNotes is not sent with the request and is only passed to the
                        // cache.
                        RelatedResultSpec searchParams = buildSearchParams();

                        String authToken;
                        EvernoteSession personalSession = EvernoteService.getSession(
                                Evernote.getAppContext(), accountInfo.getInfo());
                        BaseSession session = personalSession;
                        // Business notes go through the business session with that session's
                        // token. Personal notes use the account's stored token on the personal
                        // session.
                        if (isBusinessNote) {
                            LOG.debug("findRelatedContent - calling findRelated() on business session", null);
                            session = personalSession.getBusinessSession(context);
                            authToken = session.getAuthenticationToken();
                        } else {
                            LOG.debug("findRelatedContent - calling findRelated() on personal Evernote session", null);
                            authToken = accountInfo.getInfo().getAuthToken();
                        }
                        // Kept in a local so the finally block can close it even when findRelated
                        // throws.
                        syncConnection = session.getSyncConnection();
                        relatedResult =
                                session.findRelated(syncConnection, authToken, params, searchParams);

                        // Any non-null result is cached, including one with no hits, because the
                        // hit count is only checked further down.
                        if (relatedResult != null) {
                            RelatedResultCache.getInstance().cacheRelatedResult(noteGuid, maxRelatedNotes, relatedResult);
                        }

                        // disconnect
                        session.getSyncConnection().close();
                    }

                    // The listener may have been collected while the request ran; in that case the
                    // result is only cached and logged.
                    fl = interfaceWeakReference.get();

                    if (fl != null) {
                        if (relatedResult == null) {
                            fl.onRelatedContentUnavailable(noteGuid);
                        } else {
                            // Hits are notes plus related content, each counted only when its list
                            // is non-null. For example, 2 notes and a null content list give 2,
                            // the label num_context_result_2 and the received callback. Two empty
                            // lists give 0 and the empty callback.
                            int numhits = 0;
                            if (relatedResult.getNotes() != null) {
                                numhits += relatedResult.getNotes().size();
                            }
                            if (relatedResult.getRelatedContent() != null) {
                                numhits += relatedResult.getRelatedContent().size();
                            }
                            EventTracker2.trackEvent("context","context_request_executed","num_context_result_" + numhits,null);
                            if (numhits == 0) {
                                fl.onRelatedContentEmpty(noteGuid);
                            } else{
                                fl.onRelatedContentReceived(noteGuid, relatedResult);
                            }

                        }
                    } else {
                        LOG.warn("findRelatedContent - interfaceWeakReference does not hold an interface anymore! " +
                                "noteGuid = " + noteGuid, null);
                    }
                    // Returning inside the try still runs finally and then leaves the method. So
                    // the success path never reaches the unavailable callback after the try
                    // statement.
                    return;
                } catch (AppFeedbackInfo e) {
                    // The service-declared error is logged with its message, parameter and error
                    // code. Control then passes through finally to the unavailable callback below.
                    String stringy = "EDAMUserException";
                    LOG.error("findRelatedContent - " + stringy + " thrown: ", e);
                    String errorMessage = e.getMessage();
                    String errorParam = e.getParameter();
                    String errorCode = e.getErrorCode()+"";
                    String displayMessage =
                            errorMessage + " - " + errorParam + " - " + errorCode;
                    LOG.error(displayMessage, null);
                } catch (Exception e) {
                    // Any other exception is logged the same way and also ends in the unavailable
                    // callback.
                    String stringy = "exception";
                    LOG.error("findRelatedContent - " + stringy + " thrown: ", e);
                    LOG.error(e.getMessage() + " - " + e.getLocalizedMessage() + " - " + e.getCause(), null);
                } finally {
                    // Closes the connection whether findRelated returned or threw.
                    if (syncConnection != null) {
                        syncConnection.close();
                    }

                    // Clearing the flag and taking the waiting query happen under one lock. A call
                    // arriving in between is therefore either queued before the poll, or finds the
                    // flag clear and starts its own thread.
                    synchronized (ContextManager.this) {
                        relatedQueryRunning = false;
                        query = findRelatedQueue.isEmpty() ? null : findRelatedQueue.poll();
                    }

                    // The queued query reuses this call's account, since only the GUID, limit,
                    // business flag and listener were stored with it.
                    if (query != null) {
                        LOG.debug("findRelatedContent - mFindRelatedQueue is not empty; attempting to process queued query", null);

                        // The queued query's own weak listener receives the queued note's results.
                        fl = query.findRelatedListenerWeakRef.get();

                        if (fl != null) {
                            LOG.debug("findRelatedContent - WeakReference to interface holds something; " +
                                    "calling findRelatedContent for note with guid = " + query.noteGuid, null);
                            // This call runs on the finishing worker thread. It only sets the flag
                            // and starts a fresh thread, or queues the query if another call got
                            // the slot first, so the chain does not deepen this thread's stack.
                            findRelatedContent(accountInfo,
                                    query.noteGuid,
                                    query.maxResults,
                                    query.businessNote,
                                    fl);
                        } else {
                            // A waiting query whose listener was collected is dropped, not
                            // requeued.
                            LOG.debug("findRelatedContent - WeakReference to interface holds nothing; " +
                                    "not processing queued query for note with guid = " + query.noteGuid, null);

                        }
                    }
                }

                // Reached only after an exception was caught
                fl = interfaceWeakReference.get();
                if (fl != null) {
                    fl.onRelatedContentUnavailable(noteGuid);
                }
            }
        };
        thread.start();
    }

    /**
     * Runs the service call on the caller's thread, unlike the other service calls here. On
     * success the fetched list replaces relatedSources, so later local activation changes edit it.
     * On any exception it returns null and keeps the previous list.
     */
    List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(AbstractAccount accountInfo) {

        try {
            BaseSession session = EvernoteService.getSessionForAccount(accountInfo);
            relatedSources = session.getRelatedContentSourcePreferences();
            return relatedSources;
        } catch (Exception e) {
            LOG.error("getRelatedContentSourcePreferences() - exception thrown: ", e);
            return null;
        }
    }

    /**
     * Every request asks for up to 4 notes and up to 4 related items of the three listed content
     * types, without debug info.
     */
    protected RelatedResultSpec buildSearchParams() {

        RelatedResultSpec searchParams = new RelatedResultSpec();
        searchParams.setMaxNotes(4);

        searchParams.setMaxRelatedContent(4);

        searchParams.setWritableNotebooksOnly(false);
        searchParams.setWritableNotebooksOnly(false);

        searchParams.setIncludeDebugInfo(false);

        HashSet<RelatedContentType> contentTypes = new HashSet<RelatedContentType>();
        contentTypes.add(RelatedContentType.NEWS_ARTICLE);
        contentTypes.add(RelatedContentType.PROFILE_PERSON);
        contentTypes.add(RelatedContentType.PROFILE_ORGANIZATION);
        searchParams.setRelatedContentTypes(contentTypes);

        return searchParams;
    }

    /**
     * @return True or false based on whether the account has the Context feature and has not toggled off Context
     * in the Global Settings
     */
    public boolean isContextEnabled(AbstractAccount accountInfo) {
        if (hasContextFeature(accountInfo) == false) {
            LOG.info("isContextEnabled - user has free account; Context is not enabled; returning false", null);
            return false;
        }
        SharedPreferences prefs = Prefs.getAppPrefs(context);
        // The setting defaults to true, so a missing key leaves Context on. Since the feature
        // check runs first, this preference only matters for accounts that have the feature.
        if (prefs.getBoolean("CONTEXT_ENABLED", true) == false) {
            LOG.info("isContextEnabled - global Context setting is toggled off in Settings; returning false", null);
            return false;
        }
        return true;
    }

    /**
     * isContextEnabled builds on this check and adds the user's own setting.
     */
    public boolean hasContextFeature(AbstractAccount accountInfo) {
        return AppLocator.features().isEnabledForAccount(Features.Feature.CONTEXT, accountInfo);
    }

    /**
     * Builds the Context education dialog.
     *
     * @param activity     The activity starting the education dialog
     * @param buttonTextId New ID to use for the button, or 0 to keep the default text
     * @return The dialog, and never <code>null</code>
     */
    public static <T extends Activity & AppAccountProviderPlugin.AccountProvider> Dialog showEducationDialog(T activity, @StringRes int buttonTextId) {
        final Dialog dialog = new Dialog(activity);
        // With dimming cleared, the activity stays fully visible behind the dialog, which sits at
        // the bottom of the screen.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // The margin is a fraction of the container height, so 0.15 lifts the dialog 15% of the
        // height above the bottom edge.
        lp.verticalMargin = .15f;

        // requestWindowFeature must come before setContentView, which is why the content is set
        // last.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.context_education_dialog, null);

        TextView tv = (TextView) v.findViewById(R.id.desc);
        // The default description is kept unless the account reports isObnevio.
        if (activity.getAccount().getInfo().isChinaAccount()) {
            tv.setText(R.string.context_education_desc_yxbj);
        }
        // Both the main button and the dismiss button only dismiss the dialog.
        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 0 is never a valid resource ID, so it serves as "no override" and the layout's own
        // button text stays.
        if (buttonTextId != 0) {
            tv = (TextView) v.findViewById(R.id.button);
            tv.setText(buttonTextId);
        }

        v.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        // The dialog is returned unshown; the caller must call show().
        return dialog;
    }

    /**
     * Sends the activation change on a new thread and reports back through a weakly held listener.
     * The local copy in relatedSources is updated only after the server call succeeds, and only
     * then is onSourceActivationChanged called. Any exception, from the session lookup or from the
     * call, leads to onSourceActivationFailed instead, and the local copy is left alone.
     */
    public void setRelatedContentSourceActivated(final AbstractAccount accountInfo,
                                                  final String sourceId,
                                                  final String sourceName,
                                                  final boolean setActivated,
                                                  final SourceActivationListener listener) {

        LOG.debug("setRelatedContentSourceActivated() - begin. Attempting to set sourceId, " + sourceId + ", to activated state: " + setActivated, null);

        final WeakReference<SourceActivationListener> listenerWeakReference =
                new WeakReference<ContextManager.SourceActivationListener>(listener);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    BaseSession session = EvernoteService.getSessionForAccount(accountInfo);
                    session.setRelatedContentSourceActivated(sourceId, setActivated);
                    LOG.debug("setRelatedContentSourceActivated() - set sourceId, " +
                            sourceId + ", to activated state: " + setActivated, null);
                    // If relatedSources was never fetched or lacks this ID, nothing changes
                    // locally, but success is still reported.
                    setSourceActivatedLocally(sourceId, setActivated);

                    SourceActivationListener l = listenerWeakReference.get();
                    if (l != null) {
                        l.onSourceActivationChanged(sourceId, sourceName, setActivated);
                    }
                } catch (Exception e) {
                    LOG.error("setRelatedContentSourceActivated() - exception thrown: ", e);
                    SourceActivationListener l = listenerWeakReference.get();
                    if (l != null) {
                        l.onSourceActivationFailed(sourceId, sourceName, setActivated);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Searches linearly and updates only the first entry with this ID. sourceId must be non-null
     * once the list has entries, since equals is called on it.
     */
    protected void setSourceActivatedLocally(String sourceId, boolean activated) {
        for (RelatedContentSourcePreference rcsp : relatedSources) {
            if (sourceId.equals(rcsp.getSourceId())) {
                rcsp.setActivated(activated);
                return;
            }
        }
    }


}
