package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * The card that explains the note's context panel (layout context_education_card) above the
 * context cards, until the user confirms or dismisses it.
 */
public class ContextEducationCard extends LinearLayout {

    /** Told when the user dismisses the card or asks to learn more. */
    public interface Listener {
        void onDismissed();

        void onConfirmed();
    }

    private Listener listener;

    public ContextEducationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the card: the description, a "learn more" button and, unless {@code confirmOnly}, a
     * "not now" button.
     */
    public void setup(Context context, boolean confirmOnly) {
        removeAllViews();
        TextView description = new TextView(context);
        description.setText(R.string.context_education_desc_yxbj);
        addView(description);

        Button confirm = new Button(context);
        confirm.setText(R.string.learn_more);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        });
        addView(confirm);

        if (!confirmOnly) {
            Button dismiss = new Button(context);
            dismiss.setText(R.string.not_now);
            dismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });
            addView(dismiss);
        }
    }

    public void setInterface(Listener listener) {
        this.listener = listener;
    }
}
