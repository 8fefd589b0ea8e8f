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

import androidx.annotation.Nullable;

import app.core.QuickNoteLauncher;

import com.obnevio.voicenote.R;

import java.util.List;

/**
 * The skittle controller that activities create: a round new-note button in the lower corner of
 * a container, which opens into a column of the note types the user configured
 * ({@link QuickNoteLauncher#getButtons()}). A picked type goes to the listener, when one is set,
 * or starts its note.
 */
public class SkittleConfig implements SkittleController {

    /** Most note types the button opens into. */
    private static final int MAX_BUTTONS = 5;

    private static final int BUTTON_DP = 56;

    private static final int SKITTLE_DP = 44;

    private Activity activity;

    private ViewGroup container;

    private FrameLayout root;

    private LinearLayout column;

    private Listener listener;

    private boolean businessMode;

    private boolean tutorialMode;

    private boolean keyboardShown;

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

    @Nullable
    public static Intent buildIntent(Context context, Intent intent, QuickNoteSkittle skittle, boolean log,
                                     boolean business) {
        return createNoteIntent(context, intent, skittle, log, business);
    }

    /** Puts the button into the lower end corner of [container]. */
    public void setup(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        Context context = container.getContext();
        root = new FrameLayout(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setVisibility(View.GONE);
        FrameLayout.LayoutParams columnParams = new FrameLayout.LayoutParams(dp(BUTTON_DP),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        columnParams.bottomMargin = dp(BUTTON_DP + 8);
        root.addView(column, columnParams);

        ImageView mainButton = roundButton(context, R.drawable.ic_account_plus, Color.rgb(0x00, 0xa8, 0x2d), BUTTON_DP);
        mainButton.setContentDescription(context.getString(R.string.quick_note_skittle_text));
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        applyVisibility();
    }

    public void attach(Activity activity, ViewGroup container) {
        setup(activity, container);
    }

    public void attachTo(Activity activity, ViewGroup container) {
        setup(activity, container);
    }

    private boolean isOpen() {
        return column != null && column.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isEnabled() {
        return root != null && root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void open(boolean animate) {
        if (root == null) {
            return;
        }
        column.removeAllViews();
        List<QuickNoteSkittle> skittles = QuickNoteLauncher.INSTANCE.getButtons();
        for (int i = skittles.size() - 1; i >= 0; i--) {
            if (skittles.size() - 1 - i >= MAX_BUTTONS) {
                break;
            }
            final QuickNoteSkittle skittle = skittles.get(i);
            ImageView button = roundButton(column.getContext(), skittle.getIcon(), Color.WHITE, SKITTLE_DP);
            button.setContentDescription(column.getContext().getString(skittle.getText()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSkittleClick(view, skittle);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(SKITTLE_DP), dp(SKITTLE_DP));
            params.bottomMargin = dp(8);
            column.addView(button, params);
        }
        column.setVisibility(View.VISIBLE);
        if (animate) {
            column.setAlpha(0f);
            column.animate().alpha(1f).setDuration(150).start();
        }
    }

    private void onSkittleClick(View view, QuickNoteSkittle skittle) {
        if (!tutorialMode) {
            setCollapsed(true);
        }
        if (listener != null) {
            listener.onSkittleClick(view, skittle);
            return;
        }
        Intent intent = createNoteIntent(activity, new Intent(), skittle, true, businessMode);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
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
        if (tutorialMode) {
            open(false);
        }
    }

    /** Moves the button above a snackbar at the bottom of the screen. */
    @Override
    public void onSnackbarShown() {
        if (root != null) {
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
            container.removeView(root);
        }
        root = null;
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
        int padding = dp(sizeDp) / 4;
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * container.getResources().getDisplayMetrics().density);
    }
}
