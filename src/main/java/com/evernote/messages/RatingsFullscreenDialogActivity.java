package com.evernote.messages;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

/**
 * The full-screen app rating: six star ratings (overall, ease of use, features, performance,
 * stability, translation, in that order) and a feedback text, which FeedbackReportTask reads
 * and sends while the views are still there.
 */
public class RatingsFullscreenDialogActivity extends Activity {

    static final TaggedLogger LOG = TaggedLogger.forClass(RatingsFullscreenDialogActivity.class);

    private static final int[] RATING_IDS = {R.id.rating_overall, R.id.rating_ease_of_use,
            R.id.rating_features, R.id.rating_performance, R.id.rating_stability, R.id.rating_translation};

    EditText feedbackText;

    private final RatingBar[] ratings = new RatingBar[RATING_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ratings_fullscreen_dialog);
        feedbackText = findViewById(R.id.feedback_text);
        for (int i = 0; i < RATING_IDS.length; i++) {
            ratings[i] = findViewById(RATING_IDS[i]);
        }
    }

    /** The stars given in rating {@code index} (0 overall ... 5 translation). */
    byte getRating(int index) {
        return (byte) ratings[index].getRating();
    }
}
