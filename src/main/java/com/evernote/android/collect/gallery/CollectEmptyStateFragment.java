/*
 * Empty-state screen of the collect gallery, built on the shared FLE layout; an integer mode picks
 * its texts and image. Mode 1 means no action, mode 2 means done with the saved photo count in the
 * title, and mode 3 means nothing saved. Modes 2 and 3 log a shown event, and their button opens
 * the main app screen for the default account before finishing the activity; in mode 1 the button
 * only finishes it.
 */
package com.evernote.android.collect.gallery;

import app.util.ThemeUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.analytics.CollectAnalyticsEvent;
import com.evernote.android.collect.availability.IntentLauncher;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.android.component.ComponentResolver;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

public class CollectEmptyStateFragment extends CollectFleFragment {

    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String EXTRA_SAVED_PHOTOS = "EXTRA_SAVED_PHOTOS";
    private CollectGalleryActivity activity;
    private int mode;
    private int savedPhotoCount;

    private PluralFormatter formatter;

    /**
     * mode must be 1, 2 or 3, or onViewCreated throws.
     */
    public static CollectEmptyStateFragment newInstance(int mode, int savedPhotoCount) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, mode);
        args.putInt(EXTRA_SAVED_PHOTOS, savedPhotoCount);

        CollectEmptyStateFragment f = new CollectEmptyStateFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (CollectGalleryActivity) context;
        // Resolves this context's PluralsProvider, whose formatter builds the count-bearing title
        // for mode 2.
        formatter = ((PluralsProvider) app.text.TextHelpers.resolveComponent(context, "context", PluralsProvider.class,
                "clazz", ComponentResolver.instance, context, PluralsProvider.class)).getFormatter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the arguments are read, never the saved state; missing keys default to mode 1 and 0
        // photos, and null arguments leave mode at 0, which makes onViewCreated throw.
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt(EXTRA_MODE, 1);
            savedPhotoCount = args.getInt(EXTRA_SAVED_PHOTOS, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Copied to a local so the click listener below captures this value.
        int mode = this.mode;

        switch (mode) {
            case 1:
                titleView.setText(R.string.collect_empty_state_title_no_action);
                descriptionView.setText(R.string.collect_empty_state_message_no_action);
                yesButton.setText(R.string.collect_got_it);
                image.setImageResource(R.drawable.collect_vd_educate_no_photos);
                break;
            case 2:
                // N is filled with the count; with savedPhotoCount 4, for example, the formatter
                // picks the plural form for 4.
                titleView.setText(formatter.format(R.string.collect_empty_state_title, "N", String.valueOf(savedPhotoCount)));
                descriptionView.setText(R.string.collect_empty_state_message);
                yesButton.setText(R.string.collect_empty_state_view_in_evernote);
                image.setImageResource(R.drawable.collect_vd_educate_all_done);
                break;
            case 3:
                titleView.setText(R.string.collect_empty_state_title_nothing_saved);
                descriptionView.setText(R.string.collect_empty_state_message_nothing_saved);
                yesButton.setText(R.string.collect_empty_state_view_in_evernote);
                image.setImageResource(R.drawable.collect_vd_educate_found);
                break;
            default:
                throw new IllegalStateException("not implemented");
        }

        // Only the two done variants are tracked; mode 1 logs nothing.
        if (mode == 2 || mode == 3) {
            CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("done_screen", "shown"));
        }

        container.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.bgPrimary));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2 || mode == 3) {
                    // The intent carries the default account and is launched relative to the
                    // activity's own intent.
                    Intent intent = ActivityRouter.createVoiceMainIntent(activity);
                    AppLocator.accountManager().putAccountExtra(intent, AppLocator.defaultAccount());
                    new IntentLauncher(intent, IntentLauncher.LaunchType.ACTIVITY).launch(activity, activity.getIntent());
                    CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("done_screen", "done"));
                }
                // finish runs in every mode, after the launch in modes 2 and 3.
                activity.finish();
            }
        });
    }
}
