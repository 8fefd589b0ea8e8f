/*
 * Draws a tutorial step as a full-window, semi-dark overlay added to the activity's decor view,
 * with a white box at the bottom holding the type's name with the step count, its description and
 * a skip button. Each of the three ways out (description tap, skip, or a tap around the box when
 * not modal) goes through hide, which detaches the overlay once and tells the listener which of
 * them it was. The prompt is built first and attached either at once or after a delay on the main
 * thread.
 */
package com.evernote.ui.skittles;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * A step of the skittle tutorial laid over the screen: what the note type does, the step number
 * and a button to leave the tutorial. Tapping the description tries the note type; tapping
 * around it dismisses the step.
 */
public class SkittleTutorialPrompt {

    /**
     * Called once per prompt, from the first hide.
     */
    public interface OnHidePromptListener {
        /** [tried]: the user tapped the description; [skipped]: the user left the tutorial. */
        void onHide(boolean tried, boolean skipped);
    }

    private final Activity activity;

    /**
     * Fills the whole window; clickable so taps never reach the screen beneath, even on a modal
     * prompt with no click handler.
     */
    private final FrameLayout overlay;

    private OnHidePromptListener listener;

    /**
     * Set by the first hide; makes later hides do nothing and stops a delayed attach from showing
     * the prompt.
     */
    private boolean hidden;

    /**
     * Builds the views only; nothing is shown until attach adds the overlay.
     */
    private SkittleTutorialPrompt(Activity activity, QuickNoteSkittle skittle, int step, int steps,
                                  int descriptionRes, boolean modal) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        // Black at alpha 0x99, about 60% opaque, dims the screen behind the box.
        overlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        overlay.setClickable(true);
        // A modal prompt gets no handler here, so a tap around the box is swallowed without hiding
        // it.
        if (!modal) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide(false, false);
                }
            });
        }

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        // With a type titled "Note", step 2 of 5 reads "Note  2/5".
        title.setText(activity.getString(skittle.getText()) + "  " + step + "/" + steps);
        box.addView(title);

        TextView description = new TextView(activity);
        description.setTextColor(Color.DKGRAY);
        description.setText(descriptionRes);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(true, false);
            }
        });
        box.addView(description);

        Button skip = new Button(activity);
        skip.setText(R.string.collect_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(false, true);
            }
        });
        box.addView(skip);

        // The box spans the width and sits at the bottom of the overlay.
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Shows step [step] of [steps] for [skittle] at once. */
    public static SkittleTutorialPrompt show(Activity activity, QuickNoteSkittle skittle, int step, int steps,
                                             boolean animate, int descriptionRes) {
        // Prompts shown this way are never modal: a tap around the box dismisses them.
        SkittleTutorialPrompt prompt = new SkittleTutorialPrompt(activity, skittle, step, steps, descriptionRes, false);
        prompt.attach(animate);
        return prompt;
    }

    /**
     * Shows the step after [delayMs]; a [modal] prompt ignores taps around it. A prompt hidden
     * before the delay ends is never shown.
     */
    public static SkittleTutorialPrompt showWithDelay(final Activity activity, QuickNoteSkittle skittle, int step,
                                                      int steps, final boolean animate, int descriptionRes,
                                                      long delayMs, boolean modal) {
        final SkittleTutorialPrompt prompt =
                new SkittleTutorialPrompt(activity, skittle, step, steps, descriptionRes, modal);
        // Runs on the main looper so the view work in attach happens on the UI thread whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A finishing activity also gets no prompt, so the overlay is not added to a
                // window being torn down.
                if (!prompt.hidden && !activity.isFinishing()) {
                    prompt.attach(animate);
                }
            }
        }, delayMs);
        return prompt;
    }

    /**
     * Set after show returns; a hide before then goes unreported.
     */
    public void setOnHidePromptListener(OnHidePromptListener listener) {
        this.listener = listener;
    }

    private void attach(boolean animate) {
        // Adding to the decor view covers the whole window, toolbar included, not just the content
        // area.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (animate) {
            overlay.setAlpha(0f);
            overlay.animate().alpha(1f).setDuration(200).start();
        }
    }

    /**
     * Safe to reach more than once; only the first call detaches and notifies.
     */
    private void hide(boolean tried, boolean skipped) {
        if (hidden) {
            return;
        }
        hidden = true;
        // A prompt hidden before its delayed attach has no parent, so there is nothing to remove.
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (listener != null) {
            listener.onHide(tried, skipped);
        }
    }
}
