/*
 * Animation listener for the home page. At start it shows the background chooser layout; at end it
 * reveals the avatar foreground on the first list row and clears the activity's animating flag.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.obnevio.voicenote.R;

class HomeAvatarAnimationListener extends AnimatorListenerAdapter {
    final HomePageActivity activity ;

    HomeAvatarAnimationListener(HomePageActivity activity) {
        this.activity = activity ;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);

        // Only when the list is scrolled to the very top is row 0 on screen and holding the avatar
        // view.
        if (activity.layoutManager.findFirstVisibleItemPosition() == 0) {
            View firstView = activity.layoutManager.findViewByPosition(activity.layoutManager.findFirstVisibleItemPosition());
            if (firstView != null && firstView.findViewById(R.id.avatar_foreground)!= null) {
                firstView.findViewById(R.id.avatar_foreground).setVisibility(View.VISIBLE);
            }
        }
        // Cleared on every animation end, whether or not the avatar view was found.
        activity.isAnimating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        activity.bgChooseLayout.setVisibility(View.VISIBLE);
    }
}
