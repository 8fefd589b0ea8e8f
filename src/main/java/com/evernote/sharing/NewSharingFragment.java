package com.evernote.sharing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

/**
 * The sharing screen of a {@link NewSharingPresenter}: its public link toggle shows the link's
 * state as the drawable's level (0 off, 1 on) and spins while the change is made; the link button
 * is offered while the link is on.
 */
public class NewSharingFragment extends Fragment {
    static final TaggedLogger LOGGER = TaggedLogger.forClass(NewSharingFragment.class);

    Activity mActivity;
    NewSharingPresenter presenter;
    ImageView publicLinkToggle;
    Button publicLinkButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        publicLinkToggle = new ImageView(context);
        // placeholder art: grey while the link is off, green while it is on
        LevelListDrawable levels = new LevelListDrawable();
        levels.addLevel(0, 0, new ColorDrawable(Color.GRAY));
        levels.addLevel(1, 1, new ColorDrawable(Color.GREEN));
        publicLinkToggle.setImageDrawable(levels);
        publicLinkToggle.setImageLevel(presenter != null && presenter.canUsePublicLink() ? 1 : 0);
        publicLinkButton = new Button(context);
        publicLinkButton.setText(R.string.copy_link);
        root.addView(publicLinkToggle, new LinearLayout.LayoutParams(96, 96));
        root.addView(publicLinkButton);
        updatePublicLinkViews();
        return root;
    }

    NewSharingPresenter getPresenter() {
        return presenter;
    }

    /** The link button is there only while the link is on. */
    void updatePublicLinkViews() {
        boolean on = publicLinkToggle.getDrawable().getLevel() == 1;
        publicLinkButton.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * The change went through: the spin ends after its turn, and then the toggle flips and the
     * views follow it (copying the new link when asked).
     */
    static void onPublicLinkToggled(NewSharingFragment fragment, RotateAnimation animation, boolean shouldCopyLink) {
        animation.setRepeatCount(0);
        animation.setAnimationListener(new PublicLinkToggleListener(fragment, shouldCopyLink));
    }
}
