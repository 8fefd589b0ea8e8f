/*
 * First-launch screen over the collect gallery. It logs a landing event on a fresh creation and
 * shows a button labelled with the image count when images exist. Tapping the button turns the FLE
 * off in storage, sets the notification FLE count to 2 and asks the activity to hide this screen.
 * Creating the view also marks the collect screen as opened in storage.
 */
package com.evernote.android.collect.gallery;

import app.util.ThemeUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.analytics.CollectAnalyticsEvent;
import com.evernote.android.collect.CollectStorage;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.android.component.ComponentResolver;
import com.obnevio.voicenote.R;

public class CollectGalleryFleFragment extends CollectFleFragment {

    private CollectGalleryActivity activity;

    private PluralFormatter formatter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (CollectGalleryActivity) context;
        formatter = ((PluralsProvider) app.text.TextHelpers.resolveComponent(context, "context", PluralsProvider.class,
                "clazz", ComponentResolver.instance, context, PluralsProvider.class)).getFormatter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null only on a fresh creation, so recreation does not log the
        // landing event again.
        if (savedInstanceState == null) {
            // This relies on onAttach, which runs before onCreate, having already set activity.
            CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("collect", "landing_screen", CollectAnalyticsEvent.EntrySource.entrySourceLabel(activity.getEntrySource()), activity.getImageCount()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView.setText(R.string.collect_gallery_fle_title);
        descriptionView.setText(R.string.collect_gallery_fle_message);
        image.setImageResource(R.drawable.collect_vd_educate_found);

        container.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.bgPrimary));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectStorage storage = CollectManager.getInstance().getStorage();
                storage.setShowFle(false);
                storage.setNotificationFleCount(2);
                activity.setGalleryFleVisible(false, true);
            }
        });

        int imageCount = activity.getImageCount();
        // In the empty state, or with zero images, the button becomes INVISIBLE, keeping its space
        // so the layout does not shift.
        if (!activity.isEmptyState() && imageCount > 0) {

            // With 5 images, for example, N becomes "5" and the formatter picks the matching
            // plural form.
            yesButton.setText(formatter.format(R.string.collect_gallery_fle_view_photos, "N", String.valueOf(imageCount)));
        } else {

            yesButton.setVisibility(View.INVISIBLE);
        }

        // This is set on every view creation, including after recreation.
        CollectManager.getInstance().getStorage().setCollectScreenOpened(true);
    }
}
