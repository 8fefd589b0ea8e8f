/*
 * Exercises the home screen widgets end to end under Robolectric. It covers the note list widget's
 * rows and the click intents on them, a list widget's saved settings after the settings cache is
 * cleared, the provider infos a launcher reads from the manifest, and the button bar widget
 * together with its settings screen. The tests that need notes sign in and store settings through
 * WidgetSettingsCache, as a settings screen does. They then act as the launcher, either by asking
 * EvernoteWidgetListService for rows or by asking the shadow AppWidgetManager for drawn views.
 * Pending main-looper work is idled explicitly before results are checked.
 */
package com.evernote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/** The home screen widgets: what a launcher finds to place, and what their taps start. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Before
    public void freshComponent() {
        // Runs before every test, so each test starts from a reset AppLocator component rather
        // than one left by an earlier test.
        AppLocator.resetComponent();
    }

    @Test
    public void aRowOfTheNoteListWidgetOpensItsNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test signs in with its own numeric id (4931, 4933 and 4932 here).
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4931);
        CeNoteFragmentTest.storeNote(account, "note-w1", account.getNotebookUtil().createUniqueNotebook("Home", false).guid,
                "Shopping", "<en-note><div>Tea</div></en-note>");
        // Widget 31 is saved as a last-updated list, so the one stored note should be its only
        // note row.
        setUpListWidget(app, 31);

        // the launcher asks the list service for the widget's rows; row 0 is the header
        RemoteViewsService.RemoteViewsFactory rows = listRows(31);
        // Index 1 is the single stored note, Shopping.
        RemoteViews row = rows.getViewAt(1);
        Intent fillIn = null;
        // RemoteViews keeps its click setup in the private mActions list. The SetOnClickResponse
        // action holds the fill-in intent that the launcher merges into the list's click template.
        // If no such action exists, fillIn stays null.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        // a tap: the launcher sends the list's click template filled in with the row's intent
        EvernoteWidgetListProvider.clickTemplate(app).send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("com.obnevio.voicenote.action.VIEW_NOTE", view.getAction());
        // Resolving through the package manager checks that the manifest routes the VIEW_NOTE
        // action to NoteActivity, not just that some intent was sent.
        ResolveInfo screen = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(NoteActivity.class.getName(), screen.activityInfo.name);

        // Opening NoteActivity with that same intent shows that the fill-in carries enough to load
        // the note.
        CeNoteFragment note = (CeNoteFragment) Robolectric.buildActivity(NoteActivity.class, view).setup().get().getMainFragment();
        // The note loads off the main thread, so this polls up to 1500 times at 20 ms each (30
        // seconds), idling the looper every round, until the title field fills.
        for (int i = 0; i < 1500 && note.titleEditText.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Shopping", note.titleEditText.getText().toString());
    }

    @Test
    public void aListWidgetKeepsItsNotesWhenAnotherWidgetIsSetUpAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4933);
        CeNoteFragmentTest.storeNote(account, "note-w2", account.getNotebookUtil().createUniqueNotebook("Work", false).guid,
                "Agenda", "<en-note><div>Items</div></en-note>");
        setUpListWidget(app, 41);

        // the app's process restarts: the settings cache starts empty, the settings files stay
        ReflectionHelpers.setStaticField(WidgetSettingsCache.class, "widgetSettingsById", null);
        // a second list widget is placed and set up before the first one is drawn again
        setUpListWidget(app, 42);

        // Widget 41's rows are read only after the cache has been cleared and widget 42 has been
        // saved. This shows whether saving 42 left 41's stored settings intact.
        RemoteViewsService.RemoteViewsFactory rows = listRows(41);
        // the header and the note
        assertEquals(2, rows.getCount());
    }

    /** Sets up a list widget of the last updated notes, as its settings screen saves it. */
    private static void setUpListWidget(Application app, int widgetId) {
        WidgetSettingsValues settings = new WidgetSettingsValues(app, widgetId, 3, 13);
        settings.noteListType = WidgetNoteListType.LAST_UPDATED.getId();
        // Saving goes through the cache by widget id, and the list service is later asked for rows
        // by that same id in listRows.
        WidgetSettingsCache.saveSettings(app, settings);
    }

    /** The widget's rows, as the launcher asks the list service for them. */
    private static RemoteViewsService.RemoteViewsFactory listRows(int widgetId) {
        // setupService creates the service, and onGetViewFactory returns the factory for this
        // widget id, as a launcher's bind would.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(EvernoteWidgetListService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // A launcher calls onDataSetChanged before reading rows; it is called here for the same
        // reason, so callers can read getCount and getViewAt right away.
        rows.onDataSetChanged();
        return rows;
    }

    @Test
    public void eachWidgetProviderResolvesItsInfoWhoseLayoutALauncherCanShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        List<String> providers = new ArrayList<>();
        // Each receiver of this package that handles ACTION_APPWIDGET_UPDATE counts as a widget
        // provider. GET_META_DATA is needed, or loadXmlMetaData below has no metadata to read.
        for (ResolveInfo receiver : pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            ActivityInfo info = receiver.activityInfo;
            providers.add(info.name);
            // as the widget service reads a provider: its info's root and its first layout
            XmlResourceParser xml = info.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // A null parser means the provider lacks appwidget-provider metadata; the provider's
            // class name becomes the failure message.
            assertNotNull(info.name, xml);
            // Steps past the XML prolog events until the root element's start tag.
            while (xml.next() != XmlPullParser.START_TAG) {
                // the prolog
            }
            assertEquals("appwidget-provider", xml.getName());
            // Reads initialLayout in the Android namespace; 0 comes back when the attribute is
            // absent.
            int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            // Inflating the layout as RemoteViews checks that it uses only views RemoteViews
            // accepts. A layout that a launcher could not show fails here.
            assertTrue(info.name, new RemoteViews(app.getPackageName(), layout).apply(app, new FrameLayout(app)) != null);
        }
        // All three named providers must be among those found; the full list of found providers is
        // the failure message.
        assertTrue(providers.toString(), providers.contains(EvernoteWidgetProvider.class.getName())
                && providers.contains(EvernoteWidgetListProvider.class.getName())
                && providers.contains(com.evernote.ui.LGSmartBulletinWidget.class.getName()));
    }

    @Test
    public void theWidgetBarShowsItsButtonsAndATapStartsItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoPreferenceFragmentTest.signIn(4932);
        // the launcher places a bar: its provider draws it with the default buttons
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EvernoteWidgetProvider.class, R.layout.app_widget_bar_layout);
        android.view.View bar = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        TextView first = bar.findViewById(R.id.widget_button_0);
        assertEquals("Text note", first.getText().toString());
        assertEquals("Attachment", ((TextView) bar.findViewById(R.id.widget_button_4)).getText().toString());
        first.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.obnevio.voicenote.widget.action.CREATE_NEW_NOTE", started.getAction());

        // its settings screen (the bar's configure screen): Text note swapped for Search; leaving redraws the bar
        org.robolectric.android.controller.ActivityController<Widget4x1SettingsActivity> screen = Robolectric.buildActivity(
                Widget4x1SettingsActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        // The first child of the settings activity's content root is the list of button choices.
        android.widget.ListView choices = (android.widget.ListView) ((android.view.ViewGroup) screen.get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // Unchecking position 0 and checking position 7 swaps Text note for Search. The asserts at
        // the end show the result: Camera becomes button 0 and Search becomes button 4.
        choices.setItemChecked(0, false);
        choices.setItemChecked(7, true);
        // Leaving the screen is done as finish followed by pause. Idling the main looper then lets
        // a redraw posted on the way out run before the bar is read again.
        screen.get().finish();
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        bar = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("Camera", ((TextView) bar.findViewById(R.id.widget_button_0)).getText().toString());
        assertEquals("Search", ((TextView) bar.findViewById(R.id.widget_button_4)).getText().toString());
    }
}
