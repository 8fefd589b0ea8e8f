/*
 * Builds the new-note button and its list of note types out of views made in code, and lays them
 * over a container given to setup, which must run before any other call has an effect. The list
 * lives in a vertical column inside a scroll view, and that column's visibility is the open state
 * that clicks, back, configuration changes and tutorial mode read and set. The root's visibility
 * combines the visibility the screen asked for with whether the keyboard is up. A picked type goes
 * to the listener, to the OCR flow, or to an intent that starts its note, in that order of
 * precedence.
 */
package com.evernote.ui.skittles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.QuickNoteLauncher;
import app.ocr.OcrManager;

import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.List;

/**
 * The skittle controller that activities create: a round new-note button in the lower corner of
 * a container, which opens into a column of the note types the user configured
 * ({@link QuickNoteLauncher#getButtons()}). A picked type goes to the listener, when one is set,
 * or starts its note.
 */
public class SkittleConfig implements SkittleController {

    /**
     * Most note types the button opens into: every type that the fullest configuration holds
     * ({@link QuickNoteSkittle#getNotetypeDefaultConfig()}: nine), so none that a user configured is cut.
     */
    private static final int MAX_BUTTONS = 9;

    /**
     * Size in dp of the main button; the column sits 8dp above it and is offset to line up with
     * it.
     */
    private static final int BUTTON_DP = 56;

    /**
     * Size in dp of each note-type button in the open column.
     */
    private static final int SKITTLE_DP = 44;

    /**
     * The activity that starts the OCR flow and the note intents.
     */
    private Activity activity;

    private ViewGroup container;

    /**
     * Holds the column and main button; null before setup and after onDestroy, which is what most
     * methods test before acting.
     */
    private FrameLayout root;

    private ScrollView scroll;

    /**
     * Visible exactly while the list is open.
     */
    private LinearLayout column;

    private Listener listener;

    /**
     * Passed to createNoteIntent for each pick.
     */
    private boolean businessMode;

    /**
     * While true, no collapse by click, back key or setCollapsed takes effect.
     */
    private boolean tutorialMode;

    /**
     * A shown keyboard hides the root whatever visibility was asked for.
     */
    private boolean keyboardShown;

    /**
     * Stored even before setup, so setup's applyVisibility honours an earlier setVisibility call.
     */
    private int visibility = View.VISIBLE;

    public static int getMaxButtonSize() {
        return MAX_BUTTONS;
    }

    /**
     * The intent that starts a note of [skittle] ({@link QuickNoteLauncher#prepareIntent}); null
     * for a type that starts none. [log] records the pick. A business pick goes to the business
     * notebook, which the launcher takes from the account.
     */
    @Nullable
    public static Intent createNoteIntent(Context context, Intent intent, QuickNoteSkittle skittle, boolean log,
                                          boolean business) {
        return QuickNoteLauncher.INSTANCE.prepareIntent(context, intent, skittle, log, null, null);
    }

    /**
     * Gives the same result as createNoteIntent for the same arguments.
     */
    @Nullable
    public static Intent buildIntent(Context context, Intent intent, QuickNoteSkittle skittle, boolean log,
                                     boolean business) {
        return createNoteIntent(context, intent, skittle, log, business);
    }

    /** Puts the button into the lower end corner of [container]. */
    public void setup(Activity activity, ViewGroup container) {
        this.activity = activity;
        // Must be set before the first dp() call below, since dp reads the screen density from it.
        this.container = container;
        Context context = container.getContext();
        root = new FrameLayout(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.END);
        // Starts closed, so isOpen is false until open runs.
        column.setVisibility(View.GONE);
        // a screen too low for all the types scrolls them
        scroll = new ScrollView(context);
        scroll.addView(column);
        FrameLayout.LayoutParams columnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        columnParams.bottomMargin = dp(BUTTON_DP + 8);
        // Centres the smaller buttons over the main one: at density 2, dp(12) is 24px, halved to
        // 12px, which is 6dp on each side of a 44dp button inside 56dp.
        columnParams.setMarginEnd(dp(BUTTON_DP - SKITTLE_DP) / 2);
        root.addView(scroll, columnParams);

        ImageView mainButton = roundButton(context, R.drawable.ic_new_note, Color.rgb(0x00, 0xa8, 0x2d), BUTTON_DP);
        mainButton.setContentDescription(context.getString(R.string.quick_note_skittle_text));
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main button toggles: closing also tells the listener of a cancel, while
                // opening animates the list in.
                if (isOpen()) {
                    setCollapsed(true);
                    if (listener != null) {
                        listener.onSkittleCancel();
                    }
                } else {
                    open(true);
                }
            }
        });
        root.addView(mainButton, new FrameLayout.LayoutParams(dp(BUTTON_DP), dp(BUTTON_DP),
                Gravity.BOTTOM | Gravity.END));

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        rootParams.setMargins(dp(16), dp(16), dp(16), dp(16));
        container.addView(root, rootParams);
        // Applies any visibility or keyboard state recorded before setup.
        applyVisibility();
    }

    public void attach(Activity activity, ViewGroup container) {
        setup(activity, container);
    }

    public void attachTo(Activity activity, ViewGroup container) {
        setup(activity, container);
    }

    /**
     * False before setup and after onDestroy, when column is null.
     */
    private boolean isOpen() {
        return column != null && column.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isEnabled() {
        // Also false while the keyboard is shown, since applyVisibility then sets the root GONE.
        return root != null && root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void open(boolean animate) {
        if (root == null) {
            return;
        }
        // The rows are rebuilt on every open, so changes to the configured types show the next
        // time the list opens.
        column.removeAllViews();
        List<QuickNoteSkittle> skittles = QuickNoteLauncher.INSTANCE.getButtons();
        // the first configured types, the first of them lowest, nearest the button
        for (int i = Math.min(skittles.size(), MAX_BUTTONS) - 1; i >= 0; i--) {
            final QuickNoteSkittle skittle = skittles.get(i);
            LinearLayout row = new LinearLayout(column.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(column.getContext());
            label.setText(skittle.getText());
            label.setTextColor(Color.DKGRAY);
            label.setBackgroundColor(Color.WHITE);
            label.setPadding(dp(8), dp(4), dp(8), dp(4));
            row.addView(label);
            ImageView button = roundButton(column.getContext(), skittle.getIcon(), Color.WHITE, SKITTLE_DP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(SKITTLE_DP), dp(SKITTLE_DP));
            params.leftMargin = dp(8);
            row.addView(button, params);
            // The whole row, label and button, takes the tap.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSkittleClick(view, skittle);
                }
            });
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dp(8);
            column.addView(row, rowParams);
        }
        column.setVisibility(View.VISIBLE);
        // Posted so the scroll runs after layout, when the column's height is known, keeping the
        // lowest rows in view.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
        if (animate) {
            column.setAlpha(0f);
            column.animate().alpha(1f).setDuration(150).start();
        }
    }

    private void onSkittleClick(View view, QuickNoteSkittle skittle) {
        // In tutorial mode the list stays open after a pick.
        if (!tutorialMode) {
            setCollapsed(true);
        }
        // A set listener takes every pick, so the OCR and intent branches below run only without
        // one.
        if (listener != null) {
            listener.onSkittleClick(view, skittle);
            return;
        }
        if (skittle == QuickNoteSkittle.OCR) {
            // OCR starts no note: it opens the picture flow, as the create-note menu starts it
            OcrManager.getInstance().startOcr(activity, "", "");
            return;
        }
        Intent intent = createNoteIntent(activity, new Intent(), skittle, true, businessMode);
        // A type that yields no intent starts nothing.
        if (intent != null) {
            // the new note's screen (the reminder form among them) takes the account it is for, as the create-note menu hands it on
            AppLocator.accountManager().putAccountToIntent(intent, AppLocator.defaultAccount());
            activity.startActivity(intent);
        }
    }

    @Override
    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            // Ignored in tutorial mode; expanding, by contrast, rebuilds the rows without
            // animation.
            if (column != null && !tutorialMode) {
                column.setVisibility(View.GONE);
            }
        } else {
            open(false);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        this.visibility = visibility;
        applyVisibility();
    }

    private void applyVisibility() {
        if (root != null) {
            // The keyboard wins: setVisibility(VISIBLE) while it is up still leaves the root GONE
            // until onKeyboardHidden.
            root.setVisibility(keyboardShown ? View.GONE : visibility);
        }
    }

    @Override
    public void setBusinessMode(boolean businessMode) {
        this.businessMode = businessMode;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back only when it closes the list; otherwise returns false so the activity
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpen() && !tutorialMode) {
            setCollapsed(true);
            if (listener != null) {
                listener.onSkittleCancel();
            }
            return true;
        }
        return false;
    }

    /** The list is built for the screen it opens on, so a turned screen closes it. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setCollapsed(true);
    }

    @Override
    public void restoreState(Bundle savedState) {
        // The saved bundle is not read; a re-created screen always starts with the list closed.
        setCollapsed(true);
    }

    @Override
    public void onKeyboardShown() {
        keyboardShown = true;
        applyVisibility();
    }

    @Override
    public void onKeyboardHidden() {
        keyboardShown = false;
        applyVisibility();
    }

    @Override
    public void setTutorialMode(boolean tutorialMode) {
        this.tutorialMode = tutorialMode;
        // Turning tutorial mode off does not close the list; a later collapse must do that.
        if (tutorialMode) {
            open(false);
        }
    }

    /** Moves the button above a snackbar at the bottom of the screen. */
    @Override
    public void onSnackbarShown() {
        if (root != null) {
            // Lifts the whole root, button and list, by 48dp; onSnackbarDismissed returns it to 0.
            root.animate().translationY(-dp(48)).setDuration(150).start();
        }
    }

    @Override
    public void onSnackbarDismissed() {
        if (root != null) {
            root.animate().translationY(0f).setDuration(150).start();
        }
    }

    @Override
    public void onDestroy() {
        if (root != null) {
            // The container is kept, so dp() still works after this, while the root-checking
            // methods do nothing.
            container.removeView(root);
        }
        root = null;
        scroll = null;
        column = null;
        listener = null;
    }

    private ImageView roundButton(Context context, int icon, int color, int sizeDp) {
        ImageView button = new ImageView(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        button.setBackground(background);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setImageResource(icon);
        // A quarter of the size on each side leaves half for the icon: 56dp at density 2 is 112px,
        // with 28px padding and 56px for the icon.
        int padding = dp(sizeDp) / 4;
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private int dp(int value) {
        // Rounds to whole pixels, so 44dp at density 1.5 gives 66px; needs container set, hence
        // only valid after setup.
        return Math.round(value * container.getResources().getDisplayMetrics().density);
    }
}
