/*
 * Registers one bound instance of the app's widget list provider with the shadow AppWidgetManager,
 * then builds the sign-in screen and scans the activities it started for the widget intro screen.
 * That intent is used to build the intro, whose title is checked and whose positive button must
 * finish it. A second sign-in screen built afterwards must start no intro, which shows that the
 * once-only showing is kept between screens.
 */
package com.evernote.ui.widgetfle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AppLocator;
import com.evernote.widget.EvernoteWidgetListProvider;
import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note on the app's home-screen widget, shown by the sign-in screen once a widget is placed. */
@RunWith(RobolectricTestRunner.class)
public class WidgetFleActivityTest {

    @Test
    public void signInScreenShowsTheWidgetNoteOnceAWidgetIsPlaced() {
        AppLocator.resetComponent();
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, EvernoteWidgetListProvider.class);
        // The provider is installed before a widget is bound to it; 7 is the id given to the
        // placed widget.
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, info);

        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        Intent fle = null;
        // Drains the started-activity queue to its end and keeps the last intent aimed at the
        // intro, since other activities may be started as well. Intents without a component are
        // skipped.
        for (Intent next; (next = shadowOf(landing).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && WidgetFleActivity.class.getName().equals(next.getComponent().getClassName())) {
                fle = next;
            }
        }
        assertNotNull(fle);

        WidgetFleActivity screen = Robolectric.buildActivity(WidgetFleActivity.class, fle).setup().get();
        assertEquals(screen.getString(R.string.widget_fle_title), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The positive button is the one expected to dismiss the intro.
        screen.findViewById(R.id.positive_button).performClick();
        assertEquals(true, screen.isFinishing());

        // shown once: a second sign-in screen does not show it again
        LandingActivityV7 again = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        // Every intent the second sign-in screen started is checked, and none may point at the
        // intro.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertEquals(false, next.getComponent() != null
                    && WidgetFleActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
