/*
 * Builds a banner inside a parent view group that tells the user a note was updated and offers
 * refresh now and refresh later buttons. Callers set the two protected Runnables; a tap runs the
 * matching action if one is set and then slides the banner out. showUpdateBanner fills in the
 * message and slides the banner in, hideBanner animates it away and calls resetBanner at the end,
 * and resetBanner hides the container and every part of it at once.
 */
package com.evernote.ui.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.animation.SimpleAnimationListener;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

public class NoteUpdateBanner {
    /**
     * Either action may stay null, in which case a tap only hides the banner.
     */
    protected Runnable refreshNowAction;
    protected Runnable refreshLaterAction;

    private final ViewGroup container;
    private final TextView editingUserView;
    private final TextView noteUpdatedView;
    private final View refreshNowView;
    private final View refreshLaterView;

    public NoteUpdateBanner(ViewGroup parent) {
        container = parent;
        EvernoteBanner banner = new EvernoteBanner(parent.getContext());
        // Only the editor section of the banner is used; the upper and lower sections stay hidden.
        banner.setUpperBannerVisibility(View.GONE);
        banner.setLowerBannerVisibility(View.GONE);
        banner.setEditorBannerVisibility(View.VISIBLE);

        editingUserView = banner.findViewById(R.id.editing_user);

        noteUpdatedView = banner.findViewById(R.id.note_updated);

        refreshNowView = banner.findViewById(R.id.refresh_now);
        refreshNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshNowAction != null) {
                    refreshNowAction.run();
                }
                hideBanner();
            }
        });

        refreshLaterView = banner.findViewById(R.id.refresh_later);
        refreshLaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshLaterAction != null) {
                    refreshLaterAction.run();
                }
                hideBanner();
            }
        });

        // The banner spans the parent's width and takes only the height its content needs.
        parent.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    public void showUpdateBanner(CharSequence message) {
        final Animation slideInBottomAnimation = AnimationUtils.loadAnimation(container.getContext(),
                R.anim.slide_in_bottom);

        ViewUtils.addBannerAndShow(container, null);

        // If the message is already visible the banner is treated as showing, so a second call
        // neither changes the text nor replays the slide-in.
        if (noteUpdatedView.getVisibility() != View.VISIBLE) {
            editingUserView.setVisibility(View.GONE);

            // Make the refresh elements visible
            noteUpdatedView.setText(message);
            noteUpdatedView.setVisibility(View.VISIBLE);
            refreshNowView.setVisibility(View.VISIBLE);
            refreshLaterView.setVisibility(View.VISIBLE);

            container.startAnimation(slideInBottomAnimation);
        }
    }

    public void hideBanner() {
        // A container that is already gone needs no slide-out, so repeated hides do nothing.
        if (container.getVisibility() == View.GONE) {
            return;
        }
        final Animation slideOutBottomAnimation = AnimationUtils.loadAnimation(container.getContext(),
                R.anim.slide_out_bottom);

        slideOutBottomAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are hidden only after the slide-out ends so the animation can play on
                // visible content.
                resetBanner();
            }
        });

        container.startAnimation(slideOutBottomAnimation);
    }

    public void resetBanner() {
        container.setVisibility(View.GONE);
        editingUserView.setVisibility(View.GONE);
        noteUpdatedView.setVisibility(View.GONE);
        refreshNowView.setVisibility(View.GONE);
        refreshLaterView.setVisibility(View.GONE);
    }
}
