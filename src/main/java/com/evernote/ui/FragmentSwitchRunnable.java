/*
 * Swaps the fragment in the activity's fragment container. It can pop the current back-stack entry
 * first. It then picks enter and exit transitions from whether the incoming and current fragments
 * are animated or are filtered note lists, and commits a replace under one fixed tag. Nothing
 * happens once the activity has exited or is finishing. The replace goes on the back stack and is
 * executed at once, so the new fragment is in place when run returns.
 */
package com.evernote.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.ui.animation.AnimationManager;
import com.evernote.ui.animation.ENFade;
import com.evernote.ui.animation.ENSlide;
import com.obnevio.voicenote.R;

import java.util.List;

class FragmentSwitchRunnable implements Runnable {
    final DrawerAbstractActivity activity;
    final boolean clearStack;
    final EvernoteFragment fragment;

    FragmentSwitchRunnable(DrawerAbstractActivity activity, boolean clearStack, EvernoteFragment fragment) {
        this.activity = activity;
        this.clearStack = clearStack;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(!activity.mbIsExited && !activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The shown fragment is looked up before any pop, by the tag every replace here uses;
            // it is null before the first switch.
            Fragment curPage = activity.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
            // When clearStack is false, one back-stack entry is popped. Transitions are first
            // cleared on every fragment so the pop runs unanimated. A failure is logged and the
            // switch still goes ahead.
            if(!clearStack) {
                try {
                    List<Fragment> fragments = fragmentManager.getFragments();

                    for(Fragment fragment : fragments) {
                        AnimationManager.setTransition(fragment, null);
                    }

                    fragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    DrawerAbstractActivity.LOG.error("setFragment - exception thrown calling popBackStack: ", e);
                }
            }

            // Transitions are only chosen when the activity has a transitionAnimator; otherwise
            // the fragments keep whatever transitions they already had.
            if(activity.transitionAnimator != null) {
                // Despite its name, this holds the incoming fragment, not the outgoing one.
                Fragment oldFragment = fragment;

                if(oldFragment != null || curPage != null) {
                    boolean oldFragmentAnimated;
                    if(oldFragment instanceof AnimationManager.Animated && ((AnimationManager.Animated)oldFragment).getAnimationType() != 0) {
                        oldFragmentAnimated = true;
                    } else {
                        oldFragmentAnimated = false;
                    }

                    boolean oldListFragment;
                    if(curPage instanceof AnimationManager.Animated && ((AnimationManager.Animated)curPage).getAnimationType() != 0) {
                        oldListFragment = true;
                    } else {
                        oldListFragment = false;
                    }

                    boolean newListFragment = oldFragment instanceof NoteListFragment &&((NoteListFragment)oldFragment).isFilterTypeEnabled();
                    boolean oldListFragment1 = curPage instanceof NoteListFragment && ((NoteListFragment)curPage).isFilterTypeEnabled();
                    // If either fragment is a note list with filter type enabled, both lose their
                    // transitions. Otherwise: incoming animated and current not means the incoming
                    // slides and the current fades. Current animated and incoming not means the
                    // incoming fades. Both animated means neither is animated. Neither animated
                    // means both fade.
                    if(!newListFragment && !oldListFragment1) {
                        if(oldFragmentAnimated && !oldListFragment) {
                            // All of the incoming fragment's transitions are cleared, and then
                            // only its enter transition is set. For example, animation type 2
                            // gives ENSlide(2).
                            AnimationManager.setTransition(oldFragment, null);
                            oldFragment.setEnterTransition(new ENSlide(((AnimationManager.Animated)oldFragment).getAnimationType()));
                            AnimationManager.setTransition(curPage, new ENFade());
                        } else if(!oldFragmentAnimated && oldListFragment) {
                            AnimationManager.setTransition(oldFragment, new ENFade());
                            AnimationManager.setTransition(curPage, null);
                        } else if(oldListFragment && oldFragmentAnimated) {
                            AnimationManager.setTransition(curPage, null);
                            AnimationManager.setTransition(oldFragment, null);
                        } else {
                            AnimationManager.setTransition(oldFragment, new ENFade());
                            AnimationManager.setTransition(curPage, new ENFade());
                        }
                    } else {
                        AnimationManager.setTransition(curPage, null);
                        AnimationManager.setTransition(oldFragment, null);
                    }
                }
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "EVERNOTE_MAIN_FRAGMENT");
            transaction.addToBackStack("");
            // commitAllowingStateLoss lets the commit go ahead after the activity has saved its
            // state, where commit() would throw; such a change can be lost on restore.
            transaction.commitAllowingStateLoss();
            // Forces the commit to apply synchronously instead of on a later main-thread pass.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
