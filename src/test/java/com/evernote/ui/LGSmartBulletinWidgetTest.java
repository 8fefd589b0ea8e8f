package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The LG home screen widget: note type buttons and a dismissable card when signed in, a button that opens the app when signed out. */
@RunWith(RobolectricTestRunner.class)
public class LGSmartBulletinWidgetTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aPlacedWidgetShowsTheNoteTypesAndHidesItsCardOnceDismissedAndOpensTheAppOnceSignedOut() {
        AccountInfoPreferenceFragmentTest.signIn(4952);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // placing the widget updates it
        int id = widgets.createWidget(LGSmartBulletinWidget.class, R.layout.lg_smart_bulletin_signed_out);
        View view = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.quick_note_skittle_text), ((TextView) view.findViewById(R.id.icon_text_0)).getText().toString());
        assertEquals(app.getString(R.string.quick_note_skittle_camera), ((TextView) view.findViewById(R.id.icon_text_1)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lg_smart_bulletin_card).getVisibility());
        assertTrue(view.findViewById(R.id.icon_img_0).hasOnClickListeners());

        // the card's button sends the widget its dismiss broadcast
        new LGSmartBulletinWidget().onReceive(app, new Intent(app, LGSmartBulletinWidget.class)
                .setAction("com.evernote.ui.LGSmartBulletinWidget.DISMISS_CARD_ACTION"));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.lg_smart_bulletin_card).getVisibility());

        // signing out (LOGOUT_DONE.V2) leaves one button that opens the app
        new LGSmartBulletinWidget().onReceive(app, new Intent("com.obnevio.voicenote.action.LOGOUT_DONE.V2"));
        assertTrue(widgets.getViewFor(id).findViewById(R.id.button).hasOnClickListeners());
    }
}
