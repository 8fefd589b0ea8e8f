package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The list widget's service: it gives each list widget its rows (NoteListRemoteViewsFactory), keeps
 * per widget what the last load of its list found, and runs the widgets' update requests one after
 * the other off the caller's thread.
 */
public class EvernoteWidgetListService extends RemoteViewsService {

    static final TaggedLogger LOG = TaggedLogger.forClass(EvernoteWidgetListService.class);

    /** What the last load of a widget's list found: it failed, or it found nothing. */
    public static class WidgetTransientInfo {
        public volatile boolean listError;
        public volatile boolean noNotes;
    }

    /** The reminder list's load state beside it: the account was read, a note sync was running. */
    public static class TransientInfo extends WidgetTransientInfo {
        public volatile boolean accountInit;
        public volatile boolean noteSyncRunning;
    }

    /** The note list's name of the same record. */
    public static class ListStatus extends TransientInfo {
    }

    private static final SparseArray<ListStatus> STATUS = new SparseArray<>();
    private static final ExecutorService UPDATES = Executors.newSingleThreadExecutor();

    public static synchronized ListStatus getStatus(int widgetId) {
        ListStatus status = STATUS.get(widgetId);
        if (status == null) {
            status = new ListStatus();
            STATUS.put(widgetId, status);
        }
        return status;
    }

    public static TransientInfo getTransientInfo(int widgetId) {
        return getStatus(widgetId);
    }

    /** Forgets what every widget's list held, so each loads afresh (a new locale, for example). */
    public static synchronized void reset() {
        STATUS.clear();
    }

    /** Leaving the app is when the widgets catch up with what changed in it. */
    public static void notifyAppBackgrounded() {
        enqueueUpdate(new Intent(Intent.ACTION_RUN).putExtra("CAUSE_OF_UPDATE", "ACTION_APP_BACKGROUNDED"));
    }

    /**
     * An update request (CAUSE_OF_UPDATE says why): with a WIDGET_ID the frame of that widget is
     * bound again (its list state); without one every list widget reloads its rows.
     */
    public static void enqueueUpdate(final Intent intent) {
        UPDATES.execute(new Runnable() {
            @Override
            public void run() {
                update(Evernote.getAppContext(), intent);
            }
        });
    }

    public static void requestUpdate(Intent intent) {
        enqueueUpdate(intent);
    }

    static void update(Context context, Intent intent) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            LOG.debug("update - cause " + intent.getStringExtra("CAUSE_OF_UPDATE"), null);
            if (intent.hasExtra("WIDGET_ID")) {
                int widgetId = intent.getIntExtra("WIDGET_ID", 0);
                WidgetSettingsValues settings = WidgetSettingsCache.getSettings(context, widgetId);
                if (settings != null) {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);
                    EvernoteWidgetListProvider.bindListLayout(context, views, settings);
                    manager.partiallyUpdateAppWidget(widgetId, views);
                }
            } else {
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, EvernoteWidgetListProvider.class));
                manager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
            }
        } catch (Exception e) {
            LOG.error("update failed", e);
        }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NoteListRemoteViewsFactory(getApplicationContext(), intent);
    }
}
