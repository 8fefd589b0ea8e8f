/*
 * Lays out context cards below an optional education card, in one column or two equal columns. The
 * constructors build a fixed view tree once: a full-width column for the education card, then a
 * row holding two weighted card columns. addContextCards picks the column mode, fills the columns
 * and posts a deferred pass that evens out paired card heights and sets element widths once views
 * have real sizes. A changed layout repeats that pass, and a width change that flips the column
 * mode rebuilds the columns from the stored card list.
 */
package com.evernote.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

public class NoteContextContainer extends LinearLayout {

    protected static final TaggedLogger logger = TextHelpers.createWithMarker(NoteContextContainer.class.getSimpleName(), "tag", NoteContextContainer.class.getSimpleName(), null);

    private ContextEducationCard educationCard;
    private LinearLayout columnsRow;
    private LinearLayout fullWidthColumn;
    private LinearLayout firstColumn;
    private LinearLayout secondColumn;
    private List <LinearLayout> allLayouts = new ArrayList <>();

    /**
     * Cards from the latest addContextCards call; null until then, which makes onSizeChanged skip
     * its re-check and addContextCardsToColumnViews abort.
     */
    private ArrayList <ContextCard> contextCards;

    /**
     * Current column mode, set by addContextCards and by the posted rebuild in onSizeChanged and
     * read by both deferred adjustment passes.
     */
    protected boolean usingTwoColumns;
    /**
     * Kept so a column rebuild reapplies the last card visibility, including one set later through
     * setVisibilityOfContextCards.
     */
    private boolean showContextCards;

    /**
     * Applied to cards only inside addContextCards, so setting it afterwards affects the next
     * call, not cards already shown.
     */
    private OnClickListener itemClickListener;

    /**
     * Static and bound to the main looper, so each posted runnable runs on the UI thread in a
     * later message, after the current callback has returned.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Defers adjusting the card pair heights and the element widths to a runnable posted on the
     * main looper's message queue.
     * @param callerMethod the name of the calling method so we know what triggered the layout call
     */
    private void adjustElementDimensions(String callerMethod) {
        TextHelpers.logConcatenated("adjustElementDimensions - called from ", callerMethod, logger, null);
        // Right after cards are added they are not laid out yet and report 0 for height and width,
        // which both adjustments treat as nothing to do; running later lets them read the sizes
        // from the finished layout.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adjustContextCardPairHeights();
                adjustWidthOfElements();
            }
        });
    }

    private void configureViews(Context context) {
        // Clears any children so the tree built below is the only content, as the other methods
        // rely on exactly this structure.
        if (getChildCount() > 0) {
            logger.warn("configureViews - child count is greater than 0; removing all views and continuing", null);
            this.removeAllViews();
        }

        logger.debug("configureViews - called", null);

        LayoutParams fillWidthLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 on both columns splits the row's width equally; the same params
        // object is shared by the two columns.
        LayoutParams sharedDualColumnLayoutParams = new LayoutParams(0 /* column width */, LayoutParams.WRAP_CONTENT, 1 /* column takes up half of the two-column layout */);

        fullWidthColumn = new LinearLayout(context);
        fullWidthColumn.setOrientation(VERTICAL);
        fullWidthColumn.setLayoutParams(fillWidthLayoutParams);
        fullWidthColumn.setGravity(Gravity.CENTER);

        columnsRow = new LinearLayout(context);
        columnsRow.setOrientation(HORIZONTAL);
        columnsRow.setLayoutParams(fillWidthLayoutParams);

        firstColumn = new LinearLayout(context);
        firstColumn.setOrientation(VERTICAL);
        firstColumn.setLayoutParams(sharedDualColumnLayoutParams);
        firstColumn.setGravity(Gravity.CENTER);

        secondColumn = new LinearLayout(context);
        secondColumn.setOrientation(VERTICAL);
        secondColumn.setLayoutParams(sharedDualColumnLayoutParams);

        columnsRow.addView(firstColumn);
        columnsRow.addView(secondColumn);

        this.addView(fullWidthColumn);
        this.addView(columnsRow);

        allLayouts.add(fullWidthColumn);
        allLayouts.add(firstColumn);
        allLayouts.add(secondColumn);
    }

    private void resetColumnViews() {
        if (firstColumn != null) {
            firstColumn.removeAllViews();
            firstColumn.setVisibility(View.GONE);
        }

        if (secondColumn != null) {
            secondColumn.removeAllViews();
            secondColumn.setVisibility(View.GONE);
        }
    }

    private static boolean shouldUseTwoColumns(int containerViewWidthDp, int numContextCards) {
        logger.debug("shouldUseTwoColumns - viewWidth = " + containerViewWidthDp + "; cardCount = " + numContextCards, null);
        // Two columns need at least 800 dp and an even card count, so cards always pair up: 900 dp
        // with 4 cards gives true, 900 dp with 3 or 600 dp with 4 gives false. Zero cards at 800
        // dp or more also gives true.
        return containerViewWidthDp >= 800 && numContextCards % 2 == 0;
    }

    //region Public Methods

    public void addContextCards(ContextEducationCard educationCard, ArrayList <ContextCard> contextCards, boolean showContextCards, int containerViewKeyWidthDp) {
        // A repeat call first empties the full-width and card columns and drops back to one
        // column, so earlier cards and an earlier education card don't remain shown.
        if (this.contextCards != null) {
            logger.warn("addContextCards - called, but mContextCardList already initialized and has cards in it", null);
            logger.debug("resetContentViews - called", null);
            if (fullWidthColumn != null) {
                fullWidthColumn.removeAllViews();
                fullWidthColumn.setVisibility(View.GONE);
            }
            resetColumnViews();
            usingTwoColumns = false;
        }

        // With a null education card the earlier one stays stored for hideEducationCard, and on a
        // repeat call the full-width column stays hidden.
        if (educationCard != null) {
            this.educationCard = educationCard;
            this.fullWidthColumn.addView(educationCard);
            this.fullWidthColumn.setVisibility(View.VISIBLE);
        }

        usingTwoColumns = shouldUseTwoColumns(containerViewKeyWidthDp, contextCards.size());

        this.showContextCards = showContextCards;
        this.contextCards = contextCards;

        addContextCardsToColumnViews();

        if (itemClickListener != null) {
            for (ContextCard card : contextCards) {
                card.setOnClickListener(itemClickListener);
            }
        }

        this.setVisibility(View.VISIBLE);

        adjustElementDimensions("addContextCards");
    }

    /**
     * Rebuilds column contents from contextCards in the current mode; resetColumnViews first
     * detaches every card, so the same card views can be added again after a mode change.
     */
    protected void addContextCardsToColumnViews() {
        if (contextCards == null) {
            logger.error("addContextCardsToColumnViews - mContextCardList is null; aborting!", null);
            return;
        }

        TextHelpers.logAppendedBoolean(new StringBuilder("addContextCardsToColumnViews - mUsingTwoColumns = ").append(usingTwoColumns).append("; mShowContextCards = "), showContextCards, logger, null);

        resetColumnViews();

        if (this.usingTwoColumns) {
            firstColumn.setVisibility(View.VISIBLE);
            secondColumn.setVisibility(View.VISIBLE);
        } else {
            firstColumn.setVisibility(VISIBLE);
            secondColumn.setVisibility(GONE);
        }

        // Place the context cards into the appropriate columns
        boolean addToFirstColumn = true;
        // In two-column mode cards alternate, so with 4 cards the first column gets cards 0 and 2
        // and the second gets 1 and 3; child i of each column then forms pair i for
        // adjustContextCardPairHeights.
        for (ContextCard contextCard : contextCards) {
            if (!this.usingTwoColumns) { // need to be one column view only
                firstColumn.addView(contextCard);
            } else { // need to be two column view only; add cards in pairs
                if (addToFirstColumn) {
                    firstColumn.addView(contextCard);
                } else {
                    secondColumn.addView(contextCard);
                }
                addToFirstColumn = !addToFirstColumn;
            }
            // Cards fill their column in two-column mode but wrap their content in one column,
            // where adjustWidthOfElements later gives them one shared fixed width.
            LinearLayout.LayoutParams layoutParams = this.usingTwoColumns ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contextCard.setLayoutParams(layoutParams);
        }

        if (showContextCards) {
            this.setVisibilityOfContextCards(View.VISIBLE);
        } else {
            this.setVisibilityOfContextCards(View.GONE);
        }
    }

    /**
     * Makes each pair as tall as its taller card, e.g. 120 px and 150 px both become 150 px. A
     * first-column card without a partner, or a pair not yet measured, keeps its size; one params
     * object is shared by both cards.
     */
    protected void adjustContextCardPairHeights() {
        ContextCard contextCard1;
        ContextCard contextCard2;

        if (this.usingTwoColumns) {
            for (int i = 0; i < firstColumn.getChildCount(); ++i) {
                contextCard1 = (ContextCard)firstColumn.getChildAt(i);
                contextCard2 = (ContextCard)secondColumn.getChildAt(i);

                if (contextCard1 == null || contextCard2 == null) {
                    logger.warn("adjustContextCardPairHeights - one of the context cards is null; continuing to next pair", null);
                    continue;
                }

                int maxHeightOfTwoCards = Math.max(contextCard1.getHeight(), contextCard2.getHeight());

                if (maxHeightOfTwoCards > 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxHeightOfTwoCards);
                    contextCard1.setLayoutParams(layoutParams);
                    contextCard2.setLayoutParams(layoutParams);
                } else {
                    logger.warn("adjustContextCardPairHeights - maxHeightOfTwoCards is 0; not updating height of cards", null);
                }
            }
        }
    }

    protected void adjustWidthOfElements() {
        if (fullWidthColumn == null || firstColumn == null) {
            return; // halt if views aren't initialized by this point in time
        }

        if (this.usingTwoColumns) {
            LayoutParams fillWidthLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < fullWidthColumn.getChildCount(); i++) {
                View view = fullWidthColumn.getChildAt(i);
                view.setLayoutParams(fillWidthLayoutParams);
            }
        } else {
            // Widest card in the first column, at least the minimum item width and at most this view's width
            int widestCardWidthPx;
            if (firstColumn != null && firstColumn.getChildCount() != 0) {
                // Starts from the minimum item width dimension, takes the largest current card
                // width and caps it at this view's width: with a 300 px minimum, cards of 250 and
                // 340 px and a 320 px container, the result is 320 px.
                int widest = (int) getResources().getDimension(R.dimen.context_items_min_width);
                for (int i = 0; i < firstColumn.getChildCount(); i++) {
                    widest = Math.max(widest, firstColumn.getChildAt(i).getWidth());
                }
                widestCardWidthPx = Math.min(getWidth(), widest);
                logger.debug("getWidestContextCardWidth - widest card width = " + widestCardWidthPx, null);
            } else {
                logger.error("getWidestContextCardWidth - mFirstCardColumnView is null or has no children; returning 0", null);
                widestCardWidthPx = 0;
            }
            // Zero means there are no cards or this view has no width yet; widths stay as they are
            // until a later posted pass.
            if (widestCardWidthPx == 0) {
                logger.debug("adjustWidthOfElements - widestCardWidth is zero; aborting setting width during this pass", null);
                return;
            }
            // The education card and every first-column card share this one width, so in
            // single-column mode they line up at the widest card's width.
            LayoutParams fixedWidthLayoutParams = new LayoutParams(widestCardWidthPx, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < fullWidthColumn.getChildCount(); i++) {
                View view = fullWidthColumn.getChildAt(i);
                view.setLayoutParams(fixedWidthLayoutParams);
            }

            for (int i = 0; i < firstColumn.getChildCount(); i++) {
                View view = firstColumn.getChildAt(i);
                view.setLayoutParams(fixedWidthLayoutParams);
            }

        }
    }

    /**
     * Only hides the card view; the full-width column keeps its visibility.
     */
    public void hideEducationCard() {
        if (this.educationCard != null) {
            this.educationCard.setVisibility(View.GONE);
        }
    }

    //endregion

    //region Overrides

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            adjustElementDimensions("onLayout");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skipped while hidden or before any cards were added; the width goes through
        // DeviceHelper.toDp because shouldUseTwoColumns compares against 800 dp.
        if (getVisibility() == VISIBLE && contextCards != null) {
            int newContainerViewWidthDp = DeviceHelper.toDp(w);

            int numContextCards = contextCards == null ? 0 : contextCards.size();
            final boolean shouldNowUseTwoColumns = shouldUseTwoColumns(newContainerViewWidthDp, numContextCards);

            // Only a flip of the column mode rebuilds; the rebuild is posted rather than run
            // inside this size callback, and it applies the mode computed from the new width.
            if (shouldNowUseTwoColumns != usingTwoColumns) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("onSizeChanged - shouldNowUseTwoColumns, " + shouldNowUseTwoColumns + ", does not match mUsingTwoColumns; updating column layout", null);
                        usingTwoColumns = shouldNowUseTwoColumns;
                        addContextCardsToColumnViews();
                        adjustElementDimensions("onSizeChanged");
                    }
                });
            }
        }
    }

    //endregion

    //region Getters/Setters

    public void setOnContainerItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Gathers children from both columns before applying the visibility, and records whether cards
     * are visible so addContextCardsToColumnViews reapplies it on a rebuild; it relies on the
     * columns that configureViews creates.
     */
    public void setVisibilityOfContextCards(int visibility) {
        ArrayList <View> contextCardWidgets = new ArrayList <>();

        for (int i = 0; i < firstColumn.getChildCount(); ++i) {
            contextCardWidgets.add(firstColumn.getChildAt(i));
        }

        for (int i = 0; i < secondColumn.getChildCount(); ++i) {
            contextCardWidgets.add(secondColumn.getChildAt(i));
        }

        for (View view : contextCardWidgets) {
            view.setVisibility(visibility);
        }

        this.showContextCards = visibility == View.VISIBLE;
    }

    //endregion

    //region Constructors

    public NoteContextContainer(Context context) {
        // Each constructor builds the column tree, so the columns exist before any other method
        // runs.
        super(context);
        configureViews(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureViews(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureViews(context);
    }
    //endregion
}
