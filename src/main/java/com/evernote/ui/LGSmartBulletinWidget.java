/*
 * Drives a home-screen widget that shows quick-note shortcuts when signed in and a sign-in button
 * when signed out. onUpdate checks the login state and calls updateWidgets for every widget id.
 * onReceive repaints all instances after login or logout broadcasts, and handles the card's
 * dismiss action. When signed in, each skittle icon is drawn into a bitmap and paired with its
 * label and a click intent for the new note. A dismissed flag in private preferences hides the
 * info card on every later update.
 */
package com.evernote.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.evernote.util.WidgetUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

/**
 * Short cut to create a quick note for lg
 */

public class LGSmartBulletinWidget extends AppWidgetProvider {

    /**
     * Six skittles are listed, but the slot arrays below have five entries, so the loop only fills
     * slots for the first five.
     */
    private static final QuickNoteSkittle[] SKITTLES = {QuickNoteSkittle.TEXT, QuickNoteSkittle.CAMERA, QuickNoteSkittle.AUDIO, QuickNoteSkittle.HANDWRITING, QuickNoteSkittle.REMINDER, QuickNoteSkittle.OCR};
    /**
     * Slot arrays are parallel; index i of each refers to the i-th skittle.
     */
    private static final int[] SKITTLE_CONFIG_IDS = new int[]{
            R.id.skittle_0,
            R.id.skittle_1,
            R.id.skittle_2,
            R.id.skittle_3,
            R.id.skittle_4,
    };

    private static final int[] ICON_IMAGE_IDS = new int[]{
            R.id.icon_img_0,
            R.id.icon_img_1,
            R.id.icon_img_2,
            R.id.icon_img_3,
            R.id.icon_img_4,

    };

    private static final int[] ICON_TEXT_IDS = new int[]{
            R.id.icon_text_0,
            R.id.icon_text_1,
            R.id.icon_text_2,
            R.id.icon_text_3,
            R.id.icon_text_4,
    };

    /**
     * Rebuilds the RemoteViews for every widget id from scratch and pushes them; signIn picks the
     * signed-in or signed-out layout.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean signIn) {
        for (int widgetId : appWidgetIds) {
            if (signIn) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lg_smart_bulletin_signed_in);
                // render each skittle icon into a bitmap and attach its label and new-note intent
                LayoutInflater inflater = LayoutInflater.from(context);
                // Used only as the inflate parent so layout params resolve; it is never shown.
                LinearLayout container = new LinearLayout(context);
                int i = 0;
                for (QuickNoteSkittle skittle : LGSmartBulletinWidget.SKITTLES) {
                    EvernoteTextView skittleIcon = (EvernoteTextView) inflater.inflate(R.layout.lg_smart_bulletin_skittle_text, container, false);
                    skittleIcon.setText(skittle.getIcon());
                    skittleIcon.setGravity(Gravity.CENTER);
                    // measure(0, 0) passes UNSPECIFIED in both directions, so the icon takes its
                    // natural size. Layout and the drawing cache then give a bitmap, because
                    // RemoteViews can only host a fixed set of view classes.
                    skittleIcon.measure(0, 0);
                    skittleIcon.layout(0, 0, skittleIcon.getMeasuredWidth(), skittleIcon.getMeasuredHeight());
                    skittleIcon.setDrawingCacheEnabled(true);

                    if (i < ICON_IMAGE_IDS.length) {
                        // The icon is sent as a bitmap into the image slot; the label goes to the
                        // matching text slot.
                        views.setImageViewBitmap(ICON_IMAGE_IDS[i], skittleIcon.getDrawingCache());
                    }

                    if (i < ICON_TEXT_IDS.length) {
                        views.setTextViewText(ICON_TEXT_IDS[i], context.getResources().getText(skittle.getText()));
                    }

                    if (i < SKITTLE_CONFIG_IDS.length && i < LGSmartBulletinWidget.SKITTLES.length) {
                        // set the intent to be used for each skittle button
                        Intent intent = WidgetUtils.createIntentForNoteType(context, new Intent(), LGSmartBulletinWidget.SKITTLES[i]);

                        // attach the current account to the intent
                        AppLocator.accountManager().setAccountInIntent(intent, AppLocator.accountManager().getAccount());

                        if (intent != null) {
                            // The click target is the icon image, not the label.
                            views.setOnClickPendingIntent(ICON_IMAGE_IDS[i], PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        } else {
                            ErrorReporter.reportException(new Exception(TextHelpers.newBuilderStringIntString("Somehow got a null intent from getWidgetNewNoteIntent: index:", i, " with skittle config:").append(LGSmartBulletinWidget.SKITTLES[i].getString()).toString()));
                        }
                    }

                    i++;
                }


                SharedPreferences preferences = context.getSharedPreferences("SMART_BULLETIN_PREF", Context.MODE_PRIVATE);

                // Once dismissed, the card stays hidden for all later updates, since nothing here
                // clears the flag.
                if (preferences.getBoolean("PREF_KEY_CARD_DISMISSED", false)) {
                    views.setViewVisibility(R.id.lg_smart_bulletin_card, View.GONE);
                } else {
                    views.setViewVisibility(R.id.lg_smart_bulletin_card, View.VISIBLE);

                    // The dismiss broadcast is addressed back to this provider, where onReceive
                    // records the dismissal.
                    PendingIntent dismissIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LGSmartBulletinWidget.class).setAction("com.evernote.ui.LGSmartBulletinWidget.DISMISS_CARD_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.smart_bulletin_card_button, dismissIntent);
                }

                // Each widget id gets its own RemoteViews built in this pass.
                appWidgetManager.updateAppWidget(widgetId, views);
            } else {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lg_smart_bulletin_signed_out);
                Intent intent = new Intent(context, HomeActivity.class);
                // NEW_TASK is needed because the widget host starts the activity outside any of
                // the app's tasks.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                views.setOnClickPendingIntent(R.id.button, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(widgetId, views);
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Super still handles the standard widget broadcasts, which is how onUpdate gets called.
        super.onReceive(context, intent);

        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if (context == null || context.getResources() == null) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Looks up every placed instance of this widget; with none there is nothing to repaint.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, LGSmartBulletinWidget.class));

        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        if ("com.obnevio.voicenote.action.LOGIN_RESULT".equals(intent.getAction())) {
            int status = intent.getIntExtra("status", 0);

            // Only status 1 repaints as signed in; any other status, including a missing extra
            // that reads as 0, leaves the widgets unchanged.
            if (status == 1) {
                updateWidgets(context, appWidgetManager, appWidgetIds, true);
            }
        } else if ("com.obnevio.voicenote.action.LOGOUT_DONE.V2".equals(intent.getAction())) {
            updateWidgets(context, appWidgetManager, appWidgetIds, false);
        } else if("com.evernote.ui.LGSmartBulletinWidget.DISMISS_CARD_ACTION".equals(intent.getAction())){
            SharedPreferences preferences = context.getSharedPreferences("SMART_BULLETIN_PREF", Context.MODE_PRIVATE);
            // commit writes the flag synchronously before the repaint below reads it.
            preferences.edit().putBoolean("PREF_KEY_CARD_DISMISSED", true).commit();

            // Goes through onUpdate so the repaint also re-checks the login state.
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The current login state decides which layout every instance gets.
        boolean signIn = AppLocator.accountManager().isLoggedIn();
        updateWidgets(context, appWidgetManager, appWidgetIds, signIn);
    }
}
