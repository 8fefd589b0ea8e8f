package com.evernote.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The update of all list widgets, as the app's start asks the widget receiver for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetUpdateReceiverTest.DataChanges.class)
public class WidgetUpdateReceiverTest {

    /** Robolectric's widget manager drops the call that makes the home screen reload a widget's list; this keeps it. */
    @Implements(AppWidgetManager.class)
    public static class DataChanges extends ShadowAppWidgetManager {
        static final List<int[]> LISTS = new CopyOnWriteArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            assertEquals(android.R.id.list, viewId);
            LISTS.add(ids);
        }
    }

    @Before
    public void setUp() {
        AppLocator.resetComponent();
        DataChanges.LISTS.clear();
    }

    @Test
    public void theAppStartReloadsTheListOfEachPlacedListWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataChanges widgets = (DataChanges) shadowOf(AppWidgetManager.getInstance(app));
        int[] placed = widgets.createWidgets(EvernoteWidgetListProvider.class, R.layout.app_widget_list_layout, 2);

        // as Evernote's start-up thread sends it; the update runs on the list service's own thread
        app.sendBroadcast(new Intent("com.obnevio.voicenote.action.APP_STARTED"));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1500 && DataChanges.LISTS.isEmpty(); i++) {
            Thread.sleep(20);
        }

        assertEquals(1, DataChanges.LISTS.size());
        assertArrayEquals(placed, DataChanges.LISTS.get(0));
    }
}
