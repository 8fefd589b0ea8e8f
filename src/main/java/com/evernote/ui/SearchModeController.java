/*
 * Drives a toolbar search mode for a fragment. A click starts a search action mode on the
 * fragment's toolbar and then, on a later main-loop pass, builds an overlay on the window's decor
 * view. It animates snapshots of the search bar's background, hint and icon toward the action bar
 * strip while sliding contentView. A SearchAnimatorListener reveals the search container near the
 * end, runs closedAction and later removes the overlay. exitSearchIfActive and closeSearch cancel
 * the animators, clear the query, restore the bar, finish the action mode and run exitAction; the
 * searchMode flag keeps clicks from re-entering.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.animation.CubicBezierInterpolator;
import com.evernote.ui.animation.SimpleAnimatorListener;
import com.evernote.ui.animation.ViewSnapshotHelper;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchModeController implements View.OnClickListener {

    protected final static TaggedLogger LOG;

    static {
        // The simple class name serves both as the logger name and as the value of its "tag"
        // marker.
        String simpleName = SearchModeController.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /** interpolator used for the search animations */
    public static final CubicBezierInterpolator SEARCH_INTERPOLATOR = new CubicBezierInterpolator( .64f, .2f, .16f, .88f );

    /** List with started animations */
    protected List<Animator> runningAnimators;

    /** reference to host activity */
    protected Activity activity;

    /** reference to parent fragment */
    private EvernoteFragment fragment;

    /** hint for missing search query */
    protected CharSequence hintText;

    /** edit text for the search query */
    protected EditText searchEditText;

    /** text watcher which reacts on query text updates */
    protected TextWatcher textWatcher;

    /** container with search field */
    protected EditTextContainerView searchContainer;

    /** indicates if search mode is active or not */
    private boolean searchMode;

    /** action mode callback */
    protected ActionMode.Callback callback;

    /** action mode which is currently active */
    protected ActionMode actionMode;

    /** handler to schedule steps */
    protected Handler handler;

    /** status bar height used to indicate offset for animation */
    private int statusBarHeight;

    /** action bar height used to indicate offset for animation */
    private int actionBarHeight;

    /** window manager required for calculating width of window */
    private WindowManager windowManager;

    /** overlay layout which holds the animated views */
    protected AbsoluteLayout overlayLayout;

    /** view from which the animation starts */
    private View anchorView;

    /** view which does a translation */
    protected View contentView;

    /** search bar view */
    private View searchBar;

    /** listener which is triggered once the search has been started */
    private Runnable enterAction;

    /** listener which is triggered when the search is opened */
    private Runnable openedAction;

    /** listener which is triggered once the opening animation has ended */
    private Runnable closedAction;

    /** listener which is triggered once the search has been exited */
    private Runnable exitAction;

    /**
     * Optional; when it is null, both the top and the bottom offsets count as 0 in the content
     * slide.
     */
    SearchOffsetProvider offsetProvider;

    /**
     * Keeps a strong reference to the current SearchActionModeCallback because the toolbar only
     * receives it through WeakActionModeCallback. Without this field the callback could be
     * garbage-collected, and the action mode would stop forwarding create, prepare and click
     * events.
     */
    private ActionMode.Callback pendingCallback;

    public SearchModeController(Activity activity, EvernoteFragment fragment, CharSequence hint, TextWatcher textWatcher,
                                View startView, View searchBar, View contentView) {
        this.activity = activity;
        this.fragment = fragment;
        this.hintText = hint;
        this.textWatcher = textWatcher;
        this.handler = new Handler();

        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the platform dimen isn't found, so statusBarHeight then
        // stays 0 and the open animation targets the very top of the screen.
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if(statusBarId > 0){
            statusBarHeight = resources.getDimensionPixelSize(statusBarId);
        }

        // The appcompat action bar height sets the height of the strip the search bar grows into
        // and the end of the content slide.
        actionBarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

        // The window manager is used only to read the display width when the open animation is
        // laid out.
        this.windowManager = ClipboardUtils.getWindowManager(activity);
        this.anchorView = startView;
        this.searchBar = searchBar;
        this.contentView = contentView;
    }


    /**
     * Closes the search if it is active.
     *
     * @return true if search has been closed
     */
    public boolean exitSearchIfActive() {
        // Returns true only when it actually exits. In the other branch searchMode is already
        // false, so it returns false. Unlike closeSearch, it passes false and leaves the keyboard
        // open.
        if (searchMode) {
            searchMode = false;
            exitSearchMode(false);
            return true;
        }

        return searchMode;
    }

    /**
     * The steps run in this order: cancel animations, reset the query, restore the bar, finish the
     * action mode, collapse the tablet search, run exitAction, and refresh the toolbar. It runs
     * even when searchMode is already false, which is how closeSearch behaves.
     */
    private void exitSearchMode(boolean closeKeyboard) {
        // we're not in search active anymore
        searchMode = false;

        // stop all animations
        if(runningAnimators != null) {
            // Cancelling the set makes the framework call SearchAnimatorListener.onAnimationEnd,
            // which nulls runningAnimators, schedules the overlay removal and runs closedAction.
            // The loop still finishes because it iterates the list it already holds.
            for(Animator a: runningAnimators) {
                a.cancel();
            }

            runningAnimators = null;
        }

        // delete text from edit text and close keyboard
        if(searchEditText != null) {
            if (closeKeyboard) {
                // The keyboard is hidden only for closeSearch; the value 2 is passed through to
                // KeyboardUtils as is.
                KeyboardUtils.hideKeyboard(activity, searchEditText.getWindowToken(), 2);
            }

            searchEditText.setText(null);
        }

        // show search bar again
        View searchBarContainer = (View)searchBar.getParent();
        // The search bar's parent was set GONE by the open animation, so it is made visible again
        // here; searchBar is assumed to have a View parent.
        searchBarContainer.setVisibility(View.VISIBLE);

        // Nulling the action mode after finish keeps a later exit from finishing it a second time.
        if(actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        // close search in activity fragment if needed
        if(activity instanceof TabletMainActivity) {
            if(((TabletMainActivity)activity).isSearchExpanded()) {
                ((TabletMainActivity)activity).setSearchExpanded(fragment, false);
            }
        }

        if(exitAction != null) {
            exitAction.run();
        }

        fragment.refreshToolbar();
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setActionModeCallback(ActionMode.Callback callback) {
        this.callback = callback;
    }

    public void setClosedAction(Runnable action) {
        closedAction = action;
    }

    public void setExitAction(Runnable action) {
        exitAction = action;
    }

    /**
     * Sets the flag without running any enter or exit steps, so onClick and exitSearchIfActive
     * then act on the new value.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public void onClick(final View view) {
        // While search mode is on, a click is only logged, so repeated taps can't start a second
        // action mode or animation.
        if(searchMode) {
            LOG.info("Already in search mode", null);
            return;
        }

        searchMode = true;

        // The arrays are final so the posted runnable can fill them in; targetPoint is reused for
        // the background and then for the hint.
        final int[] openingPoint = new int[2];
        final int[] targetPoint = new int[2];

        // The action mode starts at once, and the animation is posted to run on a later pass of
        // the main loop.
        startSearch(null);

        handler.post(new Runnable() {
            @Override
            public void run() {

                // abort if the activity is being stopped
                if (activity.isFinishing()) {
                    return;
                }

                // The overlay is created once and reused until the delayed cleanup removes it. It
                // is added to the decor view at full size, so its children can be placed at the
                // on-screen coordinates measured below.
                if(overlayLayout == null) {
                    Window window = activity.getWindow();
                    View v = window.getDecorView();
                    // With no decor view the search mode stays active without an animation, and
                    // runningAnimators stays null.
                    if (v == null) {
                        LOG.warn("couldn't find decor view, so just starting the search mode", null);
                        return;
                    }

                    overlayLayout = new AbsoluteLayout(activity);
                    ((ViewGroup) v).addView(overlayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                // A plain view carrying the search bar's background is placed at the bar's
                // on-screen position and grows from there into the action bar strip.
                View animationContainer = new View(activity);
                ViewUtils.setBackgroundSafely(animationContainer, searchBar.getBackground());
                searchBar.getLocationOnScreen(openingPoint);

                int[] size = new int[] {searchBar.getWidth(), searchBar.getHeight()};
                int[] screen = new int[] {windowManager.getDefaultDisplay().getWidth(), actionBarHeight};

                // Centres a bar-sized box in a screen-wide, action-bar-high strip below the status
                // bar. For example, with a 1080 px screen, a 168 px action bar, a 1000x120 bar and
                // a 72 px status bar: x = (1080-1000)/2 = 40 and y = 72 + (168-120)/2 = 96.
                targetPoint[0] = (screen[0] - size[0])/2;
                targetPoint[1] = statusBarHeight + (screen[1] - size[1])/2;
                overlayLayout.addView(animationContainer, new AbsoluteLayout.LayoutParams(searchBar.getWidth(), searchBar.getHeight(), openingPoint[0], openingPoint[1]));

                // Each scale factor simplifies to screen/size: 1080/1000 = 1.08 horizontally and
                // 168/120 = 1.4 vertically. Scaling happens about the view's centre (the default
                // pivot), so after moving to the centred box it exactly fills the strip: x 0..1080
                // and y 72..240 in the example.
                ObjectAnimator backgroundAnimator = ObjectAnimator.ofPropertyValuesHolder(animationContainer,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, targetPoint[0] - openingPoint[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, targetPoint[1]-openingPoint[1]),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1, ((float)size[0] + (screen[0]-size[0]))/size[0]),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, ((float)size[1] + (screen[1] - size[1])) / size[1]));


                ImageView animationIcon = ViewSnapshotHelper.createSnapshotView(searchBar.findViewById(com.obnevio.voicenote.R.id.search_icon));
                int iconWidth = searchBar.findViewById(com.obnevio.voicenote.R.id.search_icon).getWidth();
                int iconHeight = searchBar.findViewById(com.obnevio.voicenote.R.id.search_icon).getHeight();
                // The icon stays hidden while the remaining positions are measured and is made
                // visible again once the anchor and content locations are read.
                searchBar.findViewById(com.obnevio.voicenote.R.id.search_icon).setVisibility(View.INVISIBLE);
                int[] searchEditTextLoc = new int[2];
                searchEditText.getLocationOnScreen(searchEditTextLoc);
                // For the hint, x becomes the edit text's left edge and y keeps the centred strip
                // position, so the hint snapshot ends where the query text sits.
                targetPoint[0] = searchEditTextLoc[0];
                targetPoint[1] = statusBarHeight + (screen[1] - size[1])/2;

                TextView textView = (TextView)searchBar.findViewById(com.obnevio.voicenote.R.id.search_hint);
                int[] textLoc = new int[2];
                textView.getLocationOnScreen(textLoc);
                ImageView textAnimationView = ViewSnapshotHelper.createSnapshotView(textView);
                // The hint snapshot takes the bar's height and top instead of its own, so it moves
                // by the same vertical offset as the background.
                overlayLayout.addView(textAnimationView, new AbsoluteLayout.LayoutParams(textView.getWidth(), searchBar.getHeight(), textLoc[0], openingPoint[1]));
                ObjectAnimator textAnimator = ObjectAnimator.ofPropertyValuesHolder(textAnimationView,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, targetPoint[0]-textLoc[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, targetPoint[1]-openingPoint[1]));


                int[] iconLoc = new int[2];
                int[] targetLoc = new int[2];
                searchBar.findViewById(com.obnevio.voicenote.R.id.search_icon).getLocationOnScreen(iconLoc);
                // The icon keeps its offset inside the bar relative to the centred bar. For
                // example, an icon 30 px right of the bar's left edge gets target x = 40 + 30 = 70
                // with the numbers above, and it fades to alpha 0 on the way.
                targetLoc[0] = (screen[0] - size[0])/2 + iconLoc[0]-openingPoint[0];
                targetLoc[1] = (screen[1] - size[1])/2 + iconLoc[1] - openingPoint[1] + statusBarHeight;
                overlayLayout.addView(animationIcon, new AbsoluteLayout.LayoutParams(iconWidth, iconHeight, iconLoc[0], iconLoc[1]));
                ObjectAnimator iconAnimator = ObjectAnimator.ofPropertyValuesHolder(animationIcon,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, targetLoc[0]-iconLoc[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, targetLoc[1]-iconLoc[1]),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));


                textAnimationView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                final int[] anchorPoint = new int[2];
                int[] layoutPoint = new int[2];
                int[] contentPoint = new int[2];

                anchorView.getLocationOnScreen(anchorPoint);
                contentView.getLocationOnScreen(contentPoint);
                View actionBar = (View)contentView.getParent();
                actionBar.getLocationOnScreen(layoutPoint);
                // restore visibility after calculating point
                searchBar.findViewById(com.obnevio.voicenote.R.id.search_icon).setVisibility(View.VISIBLE);

                // contentView starts just below the anchor. For example, an anchor 200 px below
                // the content's top and 120 px tall, with a top offset of 0, gives a start of 320.
                int startYPoint = anchorPoint[1]-contentPoint[1];
                startYPoint = startYPoint + anchorView.getHeight();
                ((View) searchBar.getParent()).setVisibility(View.GONE);

                int offsetTop = offsetProvider == null ? 0 : offsetProvider.getTopOffset();
                int offsetBottom = offsetProvider == null ? 0 : offsetProvider.getBottomOffset();

                startYPoint += offsetTop;

                // The end is the action bar height minus the parent's screen y, plus the bottom
                // offset. For example, a parent at y 72 with a 168 px action bar and no offset
                // ends at 96.
                int endPoint = actionBarHeight - layoutPoint[1] + offsetBottom;

                // Setting the start translation before the animator starts keeps the first frame
                // from showing the content at its old position.
                contentView.setTranslationY(startYPoint);
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                final ObjectAnimator scrollAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, startYPoint, endPoint);
                // This runs on a normal end and also when exitSearchMode cancels the set. The
                // zero-to-zero animator resets the translation to 0, the hardware layer is dropped
                // and a layout is requested, so contentView settles at its laid-out position
                // rather than at endPoint.
                scrollAnimator.addListener(new SimpleAnimatorListener() {
                                               @Override
                                               public void onAnimationEnd(Animator animation) {
                                                   scrollAnimator.cancel();
                                                   ObjectAnimator x = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, 0);
                                                   x.start();
                                                   contentView.clearAnimation();
                                                   contentView.invalidate();
                                                   contentView.setLayerType(View.LAYER_TYPE_NONE, null);
                                                   contentView.requestLayout();
                                               }
                                           }
                );
                scrollAnimator.setDuration(350);

                // Animates 0 to 1 only to drive onAnimationUpdate, which reveals searchContainer
                // once the fraction passes 0.99.
                ValueAnimator finalizationAnimator = ValueAnimator.ofFloat(0,1);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(backgroundAnimator, textAnimator, iconAnimator, scrollAnimator, finalizationAnimator);
                set.setInterpolator(SEARCH_INTERPOLATOR);

                // The listener captures the current overlay and closedAction, so setting a new
                // closed action afterwards doesn't affect this run.
                SearchAnimatorListener listener = new SearchAnimatorListener(overlayLayout, closedAction);

                finalizationAnimator.addUpdateListener(listener);
                set.addListener(listener);

                // The set's duration of 350 ms applies to every child animator, and the shared
                // interpolator eases all parts alike.
                set.setDuration(350);

                // collect all running animations and save them so that we can stop them when the search gets closed
                runningAnimators = new ArrayList<>();
                // These are what exitSearchMode cancels, and the non-null list tells the delayed
                // overlay cleanup that an animation is still using the overlay.
                runningAnimators.add(set);
                runningAnimators.add(finalizationAnimator);

                set.start();

                if(activity instanceof TabletMainActivity) {
                    if(!((TabletMainActivity)activity).isSearchExpanded()) {
                        ((TabletMainActivity)activity).setSearchExpanded(fragment, true);
                    }
                }

                // Both actions run right after the set starts, not when it ends; openedAction runs
                // before enterAction.
                if(openedAction != null){
                    openedAction.run();
                }
                if(enterAction != null) {
                    enterAction.run();
                }
            }
        });

    }

    public void setOffsetProvider(SearchOffsetProvider provider) {
        offsetProvider = provider;
    }

    public void setEnterAction(Runnable action) {
        enterAction = action;
    }

    public void setOpenedAction(Runnable action) {
        openedAction = action;
    }

    /**
     * Refreshes the toolbar first and then starts an action mode on it. The callback is passed to
     * the toolbar through a weak wrapper, and pendingCallback keeps it reachable. initialQuery is
     * handed to SearchActionModeCallback unchanged, and onClick passes null.
     */
    public void startSearch(String initialQuery) {
        fragment.refreshToolbar();
        ViewGroup toolbar = fragment.getToolbar();
        pendingCallback = new SearchActionModeCallback(this, initialQuery);
        toolbar.startActionMode(new WeakActionModeCallback(pendingCallback));
    }

    /**
     * Unlike exitSearchIfActive, this runs the exit steps even when search mode is off, and it
     * hides the keyboard.
     */
    public void closeSearch() {
        exitSearchMode(true);
    }

    /**
     * Provides additional offsets for the content animation of the search mode.
     */
    public interface SearchOffsetProvider {

        /**
         * @return offset for top layout calculations
         */
        int getTopOffset();

        /**
         * @return offset for bottom layout calculations
         */
        int getBottomOffset();
    }

    /**
     * Attached both as the AnimatorSet's listener and as the finalization animator's update
     * listener, so one object sees the frames and the end of the same open animation.
     */
    private class SearchAnimatorListener extends SimpleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        View view;
        Runnable endAction;
        /**
         * Makes the container reveal happen at most once per open animation.
         */
        boolean revealed;

        public SearchAnimatorListener(View view, Runnable endAction) {
            this.view = view;
            this.endAction = endAction;
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // A null list marks the open animation as finished, which the delayed cleanup relies
            // on.
            runningAnimators = null;

            // remove the overlay after a delay
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 250 ms after the end; skipped while a newer animation reuses the
                    // overlay or when it has already been removed.
                    if (runningAnimators != null || overlayLayout == null) {
                        return;
                    }
                    // The overlay is removed from whichever ViewGroup holds it and then nulled, so
                    // the next open builds a fresh one.
                    ViewParent parent = overlayLayout.getParent();
                    if(parent instanceof ViewGroup) {
                        ((ViewGroup)parent).removeView(overlayLayout);
                    }

                    overlayLayout = null;
                }
            }, 250);

            // The end action runs right away, on a normal end or on a cancel, before the delayed
            // overlay removal.
            if(endAction != null) {
                endAction.run();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The reveal happens only while search mode is still on, and searchContainer has to be
            // set by the time the fraction passes 0.99.
            if(isSearchMode() && !revealed && animation.getAnimatedFraction() > 0.99f) {
                revealed = true;
                searchContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Forwards each ActionMode.Callback method to a weakly held callback. Once that callback has
     * been collected, create, prepare and item clicks return false and destroy does nothing; a
     * false from onCreateActionMode makes the framework abort the action mode.
     */
    public static class WeakActionModeCallback implements ActionMode.Callback {

        private WeakReference<ActionMode.Callback> callback;

        public WeakActionModeCallback(ActionMode.Callback callback) {
            this.callback = new WeakReference<>(callback);
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ActionMode.Callback cb = callback.get();
            return cb != null && cb.onActionItemClicked(mode, item);

        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback cb = callback.get();
            return cb != null && cb.onCreateActionMode(mode, menu);

        }

        public void onDestroyActionMode(ActionMode mode) {
            ActionMode.Callback cb = callback.get();
            if (cb != null) {
                cb.onDestroyActionMode(mode);
            }
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback cb = callback.get();
            return cb != null && cb.onPrepareActionMode(mode, menu);
        }
    }
}
