/*
 * Shows a full-screen dialog that highlights one or more anchor regions through a SpotlightView
 * and places a text panel (title, body, optional image, action and close buttons) beside the
 * anchor or centered on screen. The constructor inflates the layout, caches every view and wires
 * the click, key and size listeners. layoutSpotlight then sizes the text panel from the anchor's
 * drawable bounds, the display size and a Placement; tablets use dialogPlacement and other devices
 * use placement. onStart schedules the spotlight animation and attaches a global layout listener
 * that re-finds the anchor; onStop detaches them. Across these steps the attached tutorial step is
 * told through onMaskChanged whether the mask is shown or hidden, with all deferred work posted to
 * one main-thread Handler.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.TabletDetector;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

/**
 * Subclasses may override getLayoutId to inflate another layout, but it must hold every id looked
 * up in the constructor, since root, titleView, buttonBar, spotlight, skipButton and actionButton
 * are used there without null checks.
 */
public class SpotlightDialog extends Dialog {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(SpotlightDialog.class);
    protected Handler handler;
    /**
     * Tutorial step that receives onMaskChanged notifications; when it is null, onBackPressed may
     * also track and cancel.
     */
    protected Tutorial.TutorialStep info;
    protected Fragment fragment;
    protected DialogCallbacks listener;
    /**
     * Set by addAnchor; the runnable posted from the constructor reads it to decide whether to
     * report the mask as shown.
     */
    protected boolean spotlightAdded;
    /**
     * Controller whose drawable bounds drive the NEAR and FILL_OPPOSITE_END layouts; DIALOG mode
     * ignores it.
     */
    protected SpotlightView.SpotlightController anchor;
    /**
     * Used on phones; dialogPlacement is used instead whenever TabletDetector.isTablet2() is true.
     */
    protected Placement placement;
    protected Placement dialogPlacement;
    protected View anchorView;
    protected RelativeLayout textLayout;
    protected TextView titleView;
    protected TextView textView;
    protected Drawable image;
    protected String buttonText;
    protected View customView;
    protected SpotlightView spotlight;
    protected Button skipButton;
    protected FrameLayout bottomContainer;
    protected ImageView topImage;
    protected ImageView middleImage;
    /**
     * Kept so updateLayoutListener(false) can remove the same listener instance it added.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last measured size of the largest activity view; 0 means showSpotlight has not seeded it
     * yet.
     */
    protected int lastWidth;
    protected int lastHeight;
    protected View whiteBox;
    protected LinearLayout messageContainer;
    protected TextView stepView;
    protected ViewGroup skipBar;
    protected View topDivider;
    protected ViewGroup sideImages;
    /**
     * Becomes true once an anchor-based layout succeeds; after that addAnchor no longer replaces
     * the layout anchor.
     */
    protected boolean textInitialized;
    protected Activity activity;
    protected RelativeLayout buttonBar;
    /**
     * When true, onStart posts a notification that the mask is shown.
     */
    protected boolean hideOnStart;
    protected View titleCheckmark;
    protected boolean animateEnabled;
    private View.OnClickListener clickListener;
    protected ImageView closeButton;
    protected ImageView bulbButton;
    protected ImageView sideTopImage;
    protected ImageView sideMiddleImage;
    protected InterceptableRelativeLayout.SizeChangedListener sizeListener;
    protected Button actionButton;
    /**
     * Mirrors setCancelable and gates the extra cancel path in onBackPressed.
     */
    protected boolean cancelOnBack;
    /**
     * Applied to textLayout by the DIALOG layout and by showSpotlight.
     */
    protected int visibility;
    /**
     * Runs only if the dialog is still showing and animation is enabled, because it fires 9
     * seconds after onStart.
     */
    protected Runnable animateTask;
    /**
     * Checks isShowing because it is posted from a layout callback and can run after the dialog
     * has closed.
     */
    protected Runnable refindTask;

    public SpotlightDialog(Activity activity) {
        this(activity, null, false, null);
    }

    public SpotlightDialog(Activity activity, Fragment fragment){
        this(activity, fragment, false, null);
    }

    public SpotlightDialog(Activity activity, Fragment fragment, boolean dismissOnTapAnywhere) {
        this(activity, fragment, dismissOnTapAnywhere, null);
    }

    /**
     * Display a spotlight dialog with the specified tutorial step
     */
    public SpotlightDialog(Activity activity, Fragment fragment, Tutorial.TutorialStep info) {
        this(activity, fragment, false, info);
    }

    /**
     * Every public constructor funnels here; fields are set before setContentView so the listeners
     * built below can reach them.
     */
    private SpotlightDialog(Activity activity, Fragment fragment, boolean dismissOnTapAnywhere, Tutorial.TutorialStep step) {
        // The HelpDialog style supplies the dialog theme; window size and flags are adjusted later
        // in onCreate.
        super(activity, R.style.HelpDialog);
        textInitialized = false;
        // Both placements start as NEAR with null sides, so anchor-based layout applies until a
        // caller sets another Placement.
        placement = new Placement(Placement.Mode.NEAR);
        dialogPlacement = new Placement(Placement.Mode.NEAR);
        animateEnabled = true;
        // A tap on the spotlight view dismisses without tracking. The bulb and close buttons
        // record a click event first and then cancel, which calls the cancel listener before the
        // dismiss listener.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int id = view.getId();
                if (id == R.id.spotlight) {
                    dismiss();
                } else if (id == R.id.bulb) {
                    EventTracker2.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0L);
                    SpotlightDialog.this.cancel();
                } else if (id == R.id.close_x) {
                    EventTracker2.trackEvent("internal_android_click", "SpotlightDialog", "DoneBtn", 0L);
                    SpotlightDialog.this.cancel();
                }

            }
        };
        cancelOnBack = true;
        visibility = View.VISIBLE;
        animateTask = new Runnable() {
            @Override
            public void run() {
                if (isShowing() && animateEnabled) {
                    spotlight.startAnimation();
                }
            }
        };
        refindTask = new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                if (spotlight != null) {
                    spotlight.refindAnchorView();
                }
            }
        };


        this.activity = activity;
        // Bound to the main looper so every posted runnable touches views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        this.fragment = fragment;
        this.info = step;


        // Must come before the findViewById calls below, which search the inflated content.
        setContentView(getLayoutId());

        // list all the views for easy retrieval later
        anchorView = findViewById(R.id.anchor);
        textLayout = (RelativeLayout) findViewById(R.id.text_layout);
        topDivider = findViewById(R.id.top_divider);
        titleView = (TextView) findViewById(com.obnevio.voicenote.R.id.title);
        titleCheckmark = findViewById(R.id.title_checkmark);
        textView = (TextView) findViewById(com.obnevio.voicenote.R.id.text);
        topImage = (ImageView) findViewById(R.id.top_image);
        middleImage = (ImageView) findViewById(R.id.middle_image);
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        buttonBar = (RelativeLayout) findViewById(R.id.button_bar);
        // Looked up inside buttonBar so the ids resolve within that bar.
        bulbButton = (ImageView) buttonBar.findViewById(R.id.bulb);
        closeButton = (ImageView) buttonBar.findViewById(R.id.close_x);
        spotlight = (SpotlightView) findViewById(R.id.spotlight);
        actionButton = (Button) findViewById(R.id.action_button);
        skipBar = (ViewGroup) findViewById(R.id.skip_bar);
        skipButton = (Button) findViewById(R.id.skip_button);
        whiteBox = findViewById(R.id.white_box);
        messageContainer = (LinearLayout) findViewById(R.id.message_container_view);
        stepView = (TextView) findViewById(R.id.tutorial_step);
        sideImages = (ViewGroup) findViewById(R.id.side_images);
        // The side image group is optional in the layout; its two images stay null when it is
        // absent, and updateImageVisibility checks for that.
        if (sideImages != null) {
            sideTopImage = (ImageView) sideImages.findViewById(R.id.side_top_image);
            sideMiddleImage = (ImageView) sideImages.findViewById(R.id.side_middle_image);
        }

        // Gives the message box a white background with a 4dp corner radius converted to pixels.
        ViewUtils.setBackgroundWithRoundedCorners(whiteBox, activity.getResources().getColor(R.color.white),
                DeviceHelper.dpToPx(4.0F));

        // Only in DIALOG mode does a size change trigger a re-layout; for example a rotation from
        // 1080x1920 to 1920x1080 posts layoutSpotlight so it can switch to the secondary side.
        sizeListener = new InterceptableRelativeLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(final int newWidth, final int newHeight, final int oldWidth, final int oldHeight) {
                // The window can be gone once the dialog is torn down, so nothing is laid out
                // then.
                if (getWindow() == null) {
                    return;
                }
                LOG.debug("onLayoutChange params w=" + newWidth + " h=" + newHeight + " oldw=" + oldWidth
                        + " oldh=" + oldHeight, null);
                if ((newWidth != oldWidth || newHeight != oldHeight) &&
                        (TabletDetector.isTablet2() ? dialogPlacement : placement).getMode() == Placement.Mode.DIALOG) {
                    // Posted so the new layout is computed after the current size-change pass
                    // finishes, not inside it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutSpotlight();
                        }
                    });
                }
            }
        };
        InterceptableRelativeLayout root = (InterceptableRelativeLayout) findViewById(R.id.root);
        root.setSizeChangedListener(sizeListener);

        // Runs after the title view is attached. If no anchor has been added by then, it tells the
        // step the mask is shown; notifyCallback(false) posts once more, so the step hears it two
        // queue turns later.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                if (!spotlightAdded) {
                    notifyCallback(false);
                }
            }
        });

        // initialize views
        if (step != null) {
            setTitle(step.title);
            textView.setText(Html.fromHtml(step.body));
        }

        if (customView != null) {
            setCustomView(customView);
        }

        bulbButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        spotlight.setOnClickListener(clickListener);
        // Lets the spotlight view decide whether a tap outside the highlighted area should also
        // dismiss.
        spotlight.setClickAnyWhereToDismiss(dismissOnTapAnywhere);
        spotlight.setSpotlightDialog(this);

        if (this.buttonText != null) {
            actionButton.setText(this.buttonText);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new SpotlightActionClickListener(this));
        }

        // Skip cancels without recording a click event, unlike the bulb and close buttons.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpotlightDialog.this.cancel();
            }
        });

        // Back is only tracked here; returning false lets the dialog go on to onBackPressed. The
        // menu key returns true, so it is consumed and never reaches the dialog.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) { // back
                    EventTracker2.trackEvent("internal_android_click", "SpotlightDialog", "BackKey", 0L);
                }

                return keyCode == KeyEvent.KEYCODE_MENU ? true : false; // consume the menu key

            }
        });
    }

    /**
     * Adding attaches a listener to the activity's largest view; removing detaches the stored
     * listener through the decor root's tree observer. Any exception, such as a null view from
     * findLargestView, is caught and logged, so the call never throws.
     */
    private void updateLayoutListener(boolean add) {
        try {
            if (activity != null) {
                if (add) {
                    // observe the largest view below the decor view
                    View largestView = findLargestView(activity.getWindow().getDecorView().getRootView(), 0);
                    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            LOG.debug("onGlobalLayout() new", null);
                            // Posted so the size read below reflects the finished layout pass
                            // rather than one in progress.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isShowing()) {
                                            return;
                                        }
                                        int newW = largestView.getWidth();
                                        int newH = largestView.getHeight();
                                        LOG.debug("onGlobalLayout() actWidth/Height: " + lastWidth + "/" + lastHeight + " newW/newH: " + newW + "/" + newH,
                                                null);
                                        // A size change is only logged; the anchor is re-found
                                        // after every global layout whether or not the size
                                        // changed.
                                        if (newW != lastWidth || newH != lastHeight) {
                                            LOG.debug("onGlobalLayout() size changed", null);
                                        }
                                        lastWidth = newW;
                                        lastHeight = newH;
                                        if (spotlight != null) {
                                            // Posted one more turn so the anchor is re-found after
                                            // any other work already queued.
                                            handler.post(refindTask);
                                        }
                                    } catch (Exception e) {
                                        LOG.debug("onGlobalLayout() - Error updating spotlight dialog", e);
                                    }
                                }
                            });
                        }
                    };
                    largestView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                } else {
                    if (layoutListener != null) {
                        ViewUtils.removeLayoutListener(activity.getWindow().getDecorView().getRootView().getViewTreeObserver(), layoutListener);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Error updating global layout listener state to: " + add, e);
        }
    }

    /*
     * This recursively searches for the largest view from the specified root view,
     * checking children of children up to the specified max depth.
     * Returns the root view itself when no larger child view group is found.
     */
    private View findLargestView(View rootView, int depth) {
        // Depths 0, 1 and 2 are searched; a call at depth 3 yields null, which the caller ignores
        // because null is not a ViewGroup.
        if (depth == 3) {
            return null;
        }
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewRoot = ((ViewGroup) rootView);
        int childCount = viewRoot.getChildCount();
        View biggestView = rootView;
        int biggestPixels = 0;
        for (int i = 0; i < childCount; i++) {
            View child = viewRoot.getChildAt(i);
            if (childCount > 1 && child instanceof ViewGroup) {
                int newSize = child.getWidth() + child.getHeight();
                if (newSize > biggestPixels) {
                    biggestPixels = newSize;
                    biggestView = child;
                }
            } else {
                View biggestViewFromSearch = findLargestView(child, depth + 1);
                if (biggestViewFromSearch instanceof ViewGroup) {
                    int newSize = biggestViewFromSearch.getWidth() + biggestViewFromSearch.getHeight();
                    if (newSize > biggestPixels) {
                        biggestPixels = newSize;
                        biggestView = biggestViewFromSearch;
                    }
                }
            }
        }
        return biggestView;
    }

    /**
     * Without an image every image slot is hidden. Otherwise orientation is inferred from the
     * display's width against its height, not from the configuration: portrait shows the middle
     * image under the text, and landscape shows the side group with its middle image. The top
     * images stay hidden in every case.
     */
    private void updateImageVisibility() {
        if (image == null) {
            if (sideImages != null) {
                sideImages.setVisibility(View.GONE);
            }
            if (topImage != null) {
                topImage.setVisibility(View.GONE);
            }
            if (middleImage != null) {
                middleImage.setVisibility(View.GONE);
            }
            return;
        }
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Get the current orientation
        int orientation = (display.getWidth() > display.getHeight()) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (topImage != null) {
                topImage.setVisibility(View.GONE);
            }
            if (middleImage != null) {
                middleImage.setVisibility(image == null ? View.GONE : View.VISIBLE);
            }
            if (sideImages != null) {
                sideImages.setVisibility(View.GONE);
            }
        } else {
            if (topImage != null) {
                topImage.setVisibility(View.GONE);
            }
            if (middleImage != null) {
                middleImage.setVisibility(View.GONE);
            }
            if (sideImages != null) {
                sideImages.setVisibility(View.VISIBLE);
                if (sideTopImage != null) {
                    sideTopImage.setVisibility(View.GONE);
                }
                if (sideMiddleImage != null) {
                    sideMiddleImage.setVisibility(image == null ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    // true when the anchor's center lies in the left half of the display
    private boolean isAnchorOnRight(SpotlightView.SpotlightController anchor) {
        if (anchor == null) {
            return false;
        }
        final Display display = getWindow().getWindowManager().getDefaultDisplay();
        final int w = display.getWidth();
        final Rect r = anchor.drawable.getBounds();
        final int centerX = r.centerX();

        return centerX < (w >> 1);
    }

    /**
     * The status bar height is taken off the display height before halving. For example, with 1920
     * and a 63-pixel bar the limit is 928, so an anchor centered at y=900 counts as upper half.
     */
    private boolean isAnchorInUpperHalf(SpotlightView.SpotlightController anchor) {
        if (anchor == null) {
            return false;
        }
        final Display display = getWindow().getWindowManager().getDefaultDisplay();
        final int h = display.getHeight() - SpotlightView.getStatusBarHeight(activity);
        final Rect r = anchor.drawable.getBounds();
        final int centerY = r.centerY();

        return centerY < (h >> 1);
    }

    /**
     * Hiding runs synchronously because onStop calls it while the dialog goes away; showing is
     * posted. Both read info at run time, so a null step is skipped.
     */
    protected void notifyCallback(final boolean hideMask) {
        if (hideMask) {
            final Tutorial.TutorialStep current = info;
            if (current != null) {
                current.onMaskChanged(hideMask);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final Tutorial.TutorialStep current = info;
                    if (current != null) {
                        current.onMaskChanged(false);
                    }
                }
            });
        }
    }

    /**
     * The first anchor added before a successful layout becomes the layout anchor and is laid out
     * at once. Later anchors only add extra highlighted regions. In DIALOG mode textInitialized is
     * never set, so each call replaces the anchor.
     */
    public void addAnchor(SpotlightView.SpotlightController anchor) {
        if (!textInitialized) {
            this.anchor = anchor;
            layoutSpotlight();
        }

        spotlight.addSpotlight(anchor);
        spotlight.requestLayout();
        spotlightAdded = true;
    }

    /**
     * Forces one line and lifts the width cap to 2000 pixels. The new params are LinearLayout
     * params, which assumes the text view sits in a LinearLayout.
     */
    public void setSingleLineText() {
        if (textView != null) {
            textView.setSingleLine();
            textView.setMaxLines(1);
            //make sure the width doesn't wrap
            textView.setMaxWidth(2000);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
        }
    }

    /**
     * DIALOG mode positions the panel by its Placement sides alone. Other modes need an anchor
     * with a drawable and size the panel into the space beside it, using the display size as the
     * frame. Each successful path ends by refreshing image visibility for the current orientation.
     */
    protected void layoutSpotlight() {
        Placement.Mode mode = (TabletDetector.isTablet2() ? dialogPlacement : placement).getMode();
        if (mode == Placement.Mode.DIALOG) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            int orientation = getContext().getResources().getConfiguration().orientation;
            Placement p = TabletDetector.isTablet2() ? dialogPlacement : placement;
            // Landscape reads the secondary side and portrait the primary side;
            // createDialogPlacement sets both to CENTER, so the panel stays centered either way.
            Placement.Side side = ((orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ? p.getSecondarySide()
                    : p.getPrimarySide());

            switch (side) {
                case LEFT:
                    textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                case TOP:
                    textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                case RIGHT:
                    textLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                case BOTTOM:
                    textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                case CENTER:
                default:
                    textLayout.setGravity(Gravity.CENTER);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Only CENTER adds a rule, and rules persist on this params object across
                    // later calls.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
            }
            textLayout.setLayoutParams(params);
            textLayout.setVisibility(visibility);
            textLayout.requestLayout();
            updateImageVisibility();
            return;
        }

        SpotlightView.SpotlightController a = anchor;
        if (a == null || a.drawable == null) {
            LOG.debug("Cannot init text.  Spotlight anchor has null drawable.", null);
            // Returns without setting textInitialized, so a later addAnchor or setAnchor can retry
            // the layout.
            return;  // not ready
        }
        textInitialized = true;

        // Bounds are compared directly with display pixels, so they are taken to be in screen
        // coordinates.
        final Rect b = a.drawable.getBounds();
        final Display display = getWindow().getWindowManager().getDefaultDisplay();
        final int w = display.getWidth();
        final int h = display.getHeight();
        final int centerX = b.centerX();
        final int centerY = b.centerY();
        final int barHeight = SpotlightView.getStatusBarHeight(activity);

        // Get the current orientation
        final Context context = getContext();
        Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
        // A wider-than-tall display forces landscape even if the configuration reports otherwise.
        if (w > h) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        LOG.info("initTextLayout() orientation=" + orientation, null);
        final int labelPadding = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_padding);
        final int textAreaMinHeight = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_area_min_height);
        // The minimum text area plus top and bottom padding; any gap smaller than this cannot hold
        // the panel.
        final int textAreaMinHeightWithPadding = textAreaMinHeight + 2 * activity.getResources()
                .getDimensionPixelSize(R.dimen.tutorial_text_top_bottom_padding);
        final int spotlightPadding = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_spotlight_padding);

        Placement p = TabletDetector.isTablet2() ? dialogPlacement : placement;
        switch (p.getMode()) {
            case FILL_OPPOSITE_END: {
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    textLayout.setGravity(Gravity.CENTER_VERTICAL);
                    Placement.Side primary = p.getPrimarySide();
                    // In landscape the panel goes below the anchor when a primary side is set, it
                    // is not LEFT, and the space below clears the minimum. For example, h=1080, a
                    // 63-pixel bar and b.bottom=600 leave 417 pixels.
                    if (primary != null && primary != Placement.Side.LEFT &&
                            (h - (barHeight + b.bottom)) >= textAreaMinHeightWithPadding) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h - b.bottom);
                        params.topMargin = b.bottom;
                        params.leftMargin = 0;
                        textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        textLayout.setLayoutParams(params);
                        textLayout.requestLayout();
                    } else {
                        RelativeLayout.LayoutParams params;
                        // True means the anchor is in the left half, so the panel fills from the
                        // anchor's right edge. For example, w=1920 and b.right=500 give a panel
                        // 1420 wide starting at x=500.
                        if (isAnchorOnRight(anchor)) {
                            params = new RelativeLayout.LayoutParams(w - b.right, h);
                            params.topMargin = 0;
                            params.leftMargin = b.right;
                            textLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        } else {
                            params = new RelativeLayout.LayoutParams(b.left, h);
                            params.topMargin = 0;
                            params.leftMargin = 0;
                            textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        textLayout.setLayoutParams(params);
                        textLayout.requestLayout();
                    }
                } else {
                    Placement.Side primary = p.getPrimarySide();
                    // In portrait the panel goes below the anchor when a primary side is set, it
                    // is not TOP, and the space below clears the minimum; otherwise it takes
                    // whichever of the space below or above the anchor is on the far half.
                    if (primary != null && primary != Placement.Side.TOP &&
                            (h - (barHeight + b.bottom)) >= textAreaMinHeightWithPadding) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h - b.bottom);
                        params.topMargin = b.bottom;
                        params.leftMargin = 0;
                        textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        textLayout.setLayoutParams(params);
                        textLayout.requestLayout();
                    } else {
                        RelativeLayout.LayoutParams params;
                        if (isAnchorInUpperHalf(anchor)) {
                            params = new RelativeLayout.LayoutParams(w, h - b.bottom);
                            params.topMargin = b.bottom;
                            params.leftMargin = 0;
                            textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        } else {
                            // Anchor in the lower half: the panel spans from the top of the window
                            // down to the anchor's top edge, with its content pushed toward the
                            // top.
                            params = new RelativeLayout.LayoutParams(w, b.top);
                            params.topMargin = 0;
                            params.leftMargin = 0;
                            textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        }
                        textLayout.setLayoutParams(params);
                        textLayout.requestLayout();
                    }
                }
                break;
            }
            case NEAR: {
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    textLayout.setGravity(Gravity.CENTER_VERTICAL);
                    RelativeLayout.LayoutParams params;
                    Placement.Side secondary = p.getSecondarySide();
                    // Equivalent to secondary == RIGHT. Only then does landscape try above or
                    // below, right-aligned, before the side placement.
                    if (secondary != Placement.Side.LEFT && secondary == Placement.Side.RIGHT) {
                        // place the text above or below the anchor, aligned right
                        if (isAnchorInUpperHalf(anchor)) {
                            // Space below the anchor, net of the status bar. The anchor's position
                            // in the window still starts the panel at b.bottom.
                            final int height = h - (barHeight + b.bottom);
                            if (height >= textAreaMinHeightWithPadding) {
                                params = new RelativeLayout.LayoutParams(w, h - b.bottom);
                                params.topMargin = b.bottom;
                                params.leftMargin = 0;
                                textLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                            } else {
                                params = null;  // not enough room, fall back to the side placement
                            }
                        } else { // bottom half
                            // Space above the anchor, net of the status bar.
                            if ((b.top - barHeight) >= textAreaMinHeightWithPadding) {
                                params = new RelativeLayout.LayoutParams(w, b.top);
                                params.topMargin = 0;
                                params.leftMargin = 0;
                                textLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                            } else {
                                params = null;  // not enough room, fall back to the side placement
                            }
                        }

                        // A placement above or below was found, so the method returns early and
                        // refreshes the images itself.
                        if (params != null) {
                            textLayout.setLayoutParams(params);
                            textLayout.requestLayout();
                            updateImageVisibility();
                            return;
                        }
                    }

                    // anchor in the left half: text layout to the right of the anchor
                    if (isAnchorOnRight(anchor)) {
                        params = new RelativeLayout.LayoutParams(w - b.right - spotlightPadding, h);
                        params.topMargin = 0;
                        params.leftMargin = b.right + spotlightPadding;
                        textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                    // anchor in the right half or centered: text layout to the left of the anchor
                    else {
                        params = new RelativeLayout.LayoutParams(b.left - spotlightPadding, h);
                        params.topMargin = 0;
                        params.leftMargin = 0;
                        textLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                    textLayout.setLayoutParams(params);
                    textLayout.requestLayout();
                } else {
                    // Portrait NEAR ignores both sides and uses the half of the screen away from
                    // the anchor. For example, h=1920, b.bottom=400 and padding 16 give a panel
                    // 1504 tall starting at y=416.
                    RelativeLayout.LayoutParams params;
                    if (isAnchorInUpperHalf(anchor)) {
                        params = new RelativeLayout.LayoutParams(w, h - b.bottom - spotlightPadding);
                        params.topMargin = b.bottom + spotlightPadding;
                        params.leftMargin = 0;
                        textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    } else {
                        params = new RelativeLayout.LayoutParams(w, b.top - spotlightPadding);
                        params.topMargin = 0;
                        params.leftMargin = 0;
                        textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    }
                    textLayout.setLayoutParams(params);
                    textLayout.requestLayout();
                }
                break;
            }
        }

        // Runs after FILL_OPPOSITE_END and the side or portrait NEAR paths. DIALOG mode has
        // already returned, so it never reaches the switch above.
        updateImageVisibility();
    }

    /**
     * Set the string resource id of the text of the primary action button
     */
    public void setButtonText(int id) {
        buttonText = activity.getString(id);
        if (actionButton != null) {
            actionButton.setText(buttonText);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new SpotlightActionClickListener(this));
        }
    }

    /**
     * Replaces whatever was in the bottom container with the new view, full width and wrapped
     * height.
     */
    public void setCustomView(View custom) {
        if (bottomContainer != null) {
            bottomContainer.removeAllViews();
            bottomContainer.addView(custom, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        customView = custom;
    }

    public void setButtonBarVisibility(int barVisibility) {
        buttonBar.setVisibility(barVisibility);
    }

    /**
     * One object serves as both dismiss and cancel listener; a cancel reaches onCancel and then
     * onDismiss.
     */
    public void setListener(DialogCallbacks listener) {
        this.listener = listener;
        this.setOnDismissListener(listener);
        this.setOnCancelListener(listener);
    }

    public void setDismissOnTapAnywhere(boolean value) {
        if (spotlight != null) {
            spotlight.setClickAnyWhereToDismiss(value);
        }
    }

    public void setOutlineEnabled(boolean enabled) {
        spotlight.setDrawOutline(enabled);
    }

    public void setTextGravity(int gravity) {
        if (textView != null) {
            textView.setGravity(gravity);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cancelOnBack) {
            if (info == null && !TutorialManager.INSTANCE.isInTutorial()) {
                EventTracker2.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0L);
                cancel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        window.setWindowAnimations(R.style.DialogNoAnimation); // no animation when popup dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        layoutSpotlight();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spotlight != null) {
            spotlight.stopAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (hideOnStart) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallback(false);
                }
            });
        }

        if (spotlight != null) {
            handler.removeCallbacks(animateTask);
            handler.postDelayed(animateTask, 9 * 1000L);
        }

        updateLayoutListener(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        notifyCallback(true);
        updateLayoutListener(false);
        if (spotlight != null) {
            handler.removeCallbacks(animateTask);
            spotlight.stopAnimation();
        }
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected int getLayoutId() {
        return R.layout.help_dialog_new;
    }

    public void setMessageGravity(int gravity) {
        if (messageContainer != null) {
            messageContainer.setGravity(gravity);
        }
    }

    /**
     * Sets both phone and tablet placement to the same instance; no layout happens until the next
     * layoutSpotlight.
     */
    public void setPlacement(Placement p) {
        this.dialogPlacement = this.placement = p;
    }

    /**
     * The icon goes to the left of the text; 0 for the other positions means no drawable there.
     */
    public void setTextIcon(@DrawableRes int resId) {
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setTextResource(int resId) {
        String text = getContext().getString(resId);
        textView.setText(text);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        cancelOnBack = cancelable;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        if (title == null) {
            titleView.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Stores the image and feeds it to both the portrait and landscape slots, so a rotation can
     * show it without another call. Passing null hides every image.
     */
    public void setImage(Drawable drawable) {
        image = drawable;
        if (middleImage != null) {
            middleImage.setImageDrawable(drawable);
        }
        if (sideMiddleImage != null) {
            sideMiddleImage.setImageDrawable(drawable);
        }
        updateImageVisibility();
    }

    /**
     * Takes effect only on the next layoutSpotlight call.
     */
    public void setNormalPlacement(Placement placement) {
        this.placement = placement;
    }

    public void setDialogPlacement(Placement placement) {
        this.dialogPlacement = placement;
    }

    /**
     * Unlike addAnchor, this always replaces the layout anchor and does not add a highlighted
     * region to the spotlight view.
     */
    public void setAnchor(SpotlightView.SpotlightController anchor) {
        this.anchor = anchor;
        layoutSpotlight();
    }

    /**
     * The checkmark view is cast to ImageView when shown, so the layout must declare it as one.
     */
    public void setCheckmarkVisible(boolean visible) {
        if (titleCheckmark != null) {
            titleCheckmark.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                ((ImageView) titleCheckmark).setImageResource(R.drawable.tutorial_check);
            }
        }
    }

    /**
     * Set by the first showSpotlight call, so only that call fades the text in.
     */
    protected boolean firstShown;

    /**
     * Re-lays out the panel and shows it with the button bar. The first call fades the text in
     * over 300 ms, and the largest view's size is seeded once while lastWidth is 0.
     */
    public void showSpotlight() {
        boolean firstShow = !firstShown;
        firstShown = true;

        layoutSpotlight();
        textLayout.setVisibility(visibility);
        buttonBar.setVisibility(View.VISIBLE);

        if (firstShow) {
            // only animate right away if we are the first to be shown
            LOG.debug("firstShow -- starting animation", null);
            textLayout.setAlpha(0);
            textLayout.animate().alpha(1).setDuration(300);
        }

        if (lastWidth == 0) {
            try {
                View largestView = findLargestView(activity.getWindow().getDecorView().getRootView(), 0);
                lastWidth = largestView.getWidth();
                lastHeight = largestView.getHeight();
            } catch (Exception e) {
                LOG.error("spotlightReady() - Couldn't get root view height and width", e);
            }
        }
    }

    /**
     * Mode decides the layout strategy; the two sides are read only by the DIALOG and
     * FILL_OPPOSITE_END branches and by landscape NEAR.
     */
    public static class Placement {

        private Mode mode;

        private Side primarySide; // of text view
        private Side secondarySide;

        {
            mode = Mode.NEAR;
        }

        public Placement(Mode mode) {
            this.mode = mode;
        }

        public Placement(Mode mode, Side primarySide, Side secondarySide) {
            this.mode = mode;
            this.primarySide = primarySide;
            this.secondarySide = secondarySide;
        }

        /**
         * In NEAR mode only the RIGHT secondary side matters here, so both NEAR factories behave
         * alike.
         */
        public static Placement createNearTopRight() {
            return new Placement(Mode.NEAR, Side.TOP, Side.RIGHT);
        }

        public static Placement createNearBottomRight() {
            return new Placement(Mode.NEAR, Side.BOTTOM, Side.RIGHT);
        }

        /**
         * Centers the panel in both orientations and makes layout independent of any anchor.
         */
        public static Placement createDialogPlacement() {
            return new Placement(Mode.DIALOG, Side.CENTER, Side.CENTER);
        }

        public Side getSecondarySide() {
            return secondarySide;
        }

        public Mode getMode() {
            return mode;
        }

        public Side getPrimarySide() {
            return primarySide;
        }

        public enum Mode {
            NEAR, // default placement
            FILL_OPPOSITE_END, // text view pinned at left, right, top, or bottom depending on anchor placement relative to center
            DIALOG, // text view positioned according to primary side and secondary side
        }

        /**
         * CENTER is handled only in DIALOG mode; anchor-based modes treat it like any side that is
         * neither LEFT nor TOP.
         */
        public enum Side {
            LEFT,
            TOP,
            RIGHT,
            BOTTOM,
            CENTER
        }

    }

    /**
     * The default callbacks only log; subclass them and pass the result to setListener to react to
     * dismiss or cancel. setListener does not register the click callback.
     */
    public static class DialogCallbacks implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            LOG.debug("onDismiss", null);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            LOG.debug("onCancel", null);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LOG.debug("onClick", null);
        }
    }
}
