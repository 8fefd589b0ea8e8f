package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.SvgImageLoader;
import com.evernote.util.TimeUtils;
import com.obnevio.voicenote.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one card of a multi-card stack and handles moving back and forth through it.
 */
public class CardStackView implements Card {

    //#region Constants

    /**
     * Describes the cards seen by users and the last time
     * they were shown to the user
     */
    private static Map<String, Long> lastShownTimes = new HashMap<>();

    /** tag to be prepended to every log message to help identify the class **/
    protected static final TaggedLogger LOG = TaggedLogger.forClass(CardStackView.class);

    //#endregion Constants

    //#region Fields

    /**
     * The account associated with this card.
     */
    protected AbstractAccount account;

    /**
     * The stack of cards being shown
     */
    protected CardStack cardStack;

    /**
     * Encapsulates the action by the user to transition to the next card
     * (or application state) that happens after the card is interacted with.
     */
    protected CardStack.CardState cardActions;

    /**
     * Current displayed card represented by a card stack.
     * (e.g. showing 2 of 3 in the stack)
     */
    protected CardStack.Card cardInfo;

    /**
     * The activity to communicate with to perform the actions on this card
     * after the user has interacted with it.
     */
    protected Activity activity;

    /**
     * specifies the type of card - since there can be multiple cards within a stack
     */
    protected MessageCard.CardId card;

    /**
     * the producer that supplies the card stack and the content of its cards
     */
    protected CardStackProducer cardProducer;

    /**
     * Icon resource displayed on the remote card
     */
    private int iconRes;

    /**
     * Title resource displayed on the remote card
     */
    private int titleRes;

    /**
     * Body resource displayed on the remote card
     */
    private int bodyRes;

    /**
     * The title of the card.
     */
    private String title;

    /**
     * The body of the card.
     */
    private String body;

    /**
     * The body of the card to be highlighted.
     */
    private String highlightableBody;

    /**
     * The remote card view to display.
     */
    private ViewGroup cardContainer;

    /**
     * Set to true if the card should be able to be dismissed, false otherwise.
     */
    private boolean dismissible = true;

    /**
     * The dismiss button on the card view, allowing it to be hidden
     * or shown.
     */
    private View dismissButton;

    //#endregion Fields

    //#region Methods

    /**
     * initializes a new instance of the CardStackView, binding the data
     * associated with this view to the card view itself.
     *
     * @param activity
     *              for launching intents from the card.
     * @param account
     *              account associated with this view
     * @param card
     *              specifies the message card associated with this view.
     *
     * @throws Exception
     */
    public CardStackView(Activity activity, @NonNull AbstractAccount account, MessageCard.CardId card) throws Exception {
        // The card's producer must be a CardStackProducer, otherwise the cast throws a
        // ClassCastException.
        this.activity = activity;
        this.account = account;
        this.card = card;
        this.cardProducer = (CardStackProducer) card.getCardProducer();
        this.cardStack = cardProducer.getCardStack(activity, account, card);
        updateCardInfo(cardStack.getCurrentCard());
    }

    /**
     * updates the local state by using the card info provided to set
     * title resources, icons, bodies, etc.
     *
     * @param cardInfo
     *              the card info specifying the data to which to update the card's status.
     *
     * @throws Exception
     */
    private void updateCardInfo(CardStack.Card cardInfo) throws Exception {

        // report the card as shown unless that was already done within the last interval
        boolean show = !lastShownTimes.containsKey(cardInfo.getCardId()) || TimeUtils.isOlderThan(lastShownTimes.get(cardInfo.getCardId()), TimeUtils.minutesToMillis(1));
        // Shown events for the same card id are reported at most once a minute, so rebinding or
        // paging back does not inflate counts.
        if(show) {
            EventTracker2.trackEvent("app_communication", cardInfo.getCardId(), "message_shown", 0L);
            lastShownTimes.put(cardInfo.getCardId(), System.currentTimeMillis());
        }

        this.cardInfo = cardInfo;
        this.iconRes = cardInfo.getIconResId();
        this.titleRes = cardInfo.getTitleResId();
        this.bodyRes = cardInfo.getBodyResId();

        CardStackProducer cardProducer = cardInfo.getHandler();
        if (cardProducer != null) {
            // A resource id of zero or less means the producer supplies the value; title and body
            // text are only used when their resource ids are not positive.
            if (iconRes <= 0) {
                iconRes = cardProducer.getIcon(activity, account, cardInfo);
            }

            if (titleRes <= 0) {
                title = cardProducer.getTitle(activity, account, cardInfo);
            }

            if (bodyRes <= 0) {
                body = cardProducer.getBody(activity, account, cardInfo);
            }

            highlightableBody = cardProducer.getHighlightableBodyText(activity, account, cardInfo);
        }

        cardActions = cardInfo.getState();
    }

    @Override
    public View getView(Context context, AppAccountInfo account, ViewGroup parent) {

        // create the card view container if it doesn't exist
        if (cardContainer == null) {
            cardContainer = new FrameLayout(activity);
        }

        // bind the current view to the just the card data
        bindView();

        // return the parent card container view since that is what is
        // being shown at the top level but, bindView will modify the child
        // container view
        return cardContainer;
    }

    /**
     * Move to next card in our stack, if there's no next card, we complete the stack
     */
    protected void moveToNextCard() {
        // On the last card the stack is completed instead of advanced.
        if (card != null && cardStack.isLast()) {
            cardStack.complete();
        } else {
            try {
                cardStack.next();
                updateCardInfo(cardStack.getCurrentCard());
                bindView();
            } catch (Exception e) {
                LOG.error("Error moving to next card", e);
                MessageManager.getInstance2().setState(card, MessageCard.CardState.USER_DISMISSED, false);
                MessageManager.getInstance2().refreshCards();
            }
        }
    }

    /** Moves to the next card when there is one; on the last card nothing happens. */
    protected void moveToNextCardIfAvailable() {
        if (!cardStack.isLast()) {
            moveToNextCard();
        }
    }

    /**
     * Move to the previous card in our stack if there is one, else NOOP
     */
    protected void moveToPreviousCard() {
        try {
            if (cardStack.previous()) {
                updateCardInfo(cardStack.getCurrentCard());
                bindView();
            }
        } catch (Exception e) {
            LOG.error("Error moving to next card", e);
            MessageManager.getInstance2().setState(card, MessageCard.CardState.USER_DISMISSED, false);
            MessageManager.getInstance2().refreshCards();
        }
    }

    /**
     * Binds the card view data with the container view that shows
     * the card.
     */
    public void bindView() {
        // get the current view for the card if it exists
        View view = cardContainer.getChildCount() == 0 ? null : cardContainer.getChildAt(0);

        // detach the current view from the remote card view container
        cardContainer.removeAllViews();

        // local references to the context and the card container
        Context context = activity;
        ViewGroup parent = cardContainer;

        // if the current view is null, inflate a new view
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.stack_message_card, parent, false);
        }

        // set the background for the card view to look like a card
        view.setBackgroundResource(R.drawable.message_card_bg);

        // get the ui representation of the dismiss button with which
        // it is associated
        dismissButton = view.findViewById(R.id.dismiss);

        // update the visibility of the button based on state of the dismissible flag
        dismissButton.setVisibility(dismissible ? View.VISIBLE : View.GONE);

        // update the card view's padding
        Rect padding = new Rect(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        // color the top bar with the card's color
        if (cardInfo != null && cardInfo.getColorResId() > 0) {
            Drawable background = view.findViewById(R.id.top_color_bar).getBackground();
            if (background instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) background;
                drawable.setColor(activity.getResources().getColor(cardInfo.getColorResId()));
            }
        }

        // initialize the icon for the card
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        if (iconRes > 0) {
            SvgImageLoader.loadSvgIntoView(icon, iconRes, context);
        } else {
            icon.setImageDrawable(null);
        }

        // initialize the title for the card
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(titleRes > 0 ? context.getString(titleRes) : title);

        // initialize the body of the card's message
        TextView bodyView = (TextView) view.findViewById(R.id.body);
        BasicMessageCard.bindBody(context, bodyView, bodyRes > 0 ? context.getString(bodyRes) : body,
                highlightableBody);

        // get the text view with which the current card view's position
        // will be displayed
        TextView posTextView = (TextView)view.findViewById(R.id.card_pos);
        // The index is zero-based, so the second of three cards shows as "2 of 3".
        posTextView.setText(String.format(activity.getString(R.string.x_of_n),
                cardStack.getCurrentIndex()+1, String.valueOf(cardStack.getCount())));

        // initialize the dismiss button as a clickable button and set the click listener
        // that should be performed. Note, that the view has already been initialized and
        // is saved into a member variable
        dismissButton.setOnClickListener(new CardDismissClickListener(this));

        // set up the buttons for moving through the stack when the card has actions
        if (cardActions != null) {
            // create click handlers for buttons
            View.OnClickListener nextClickListener = new NextClickListener(this);
            View.OnClickListener prevClickListener = new PreviousClickListener(this);

            // get ui representations of buttons for interaction
            ViewGroup twoButtonView = (ViewGroup) view.findViewById(R.id.two_buttons);
            ViewGroup threeButtonsView = (ViewGroup)view.findViewById(R.id.buttons_with_arrows);
            threeButtonsView.setVisibility(View.GONE);
            twoButtonView.setVisibility(View.VISIBLE);
            TextView prevButton = (TextView)twoButtonView.findViewById(R.id.prev_button);
            TextView customButton = (TextView)twoButtonView.findViewById(R.id.action_button);
            TextView nextButton = (TextView)twoButtonView.findViewById(R.id.next_button);

            // initialization of the next button and general click listener for moving through the stack
            nextButton.setText(cardActions.getNextButtonTitle(activity, cardStack.isFirst(), cardStack.isLast()));
            nextButton.setOnClickListener(nextClickListener);

            // if the previous card is not the first card then show the navigation button
            // and set the click listener
            if (!cardProducer.allowMovingToPreviousCards() || cardStack.isFirst()) {
                prevButton.setVisibility(View.GONE);
            }
            else{
                prevButton.setVisibility(View.VISIBLE);
                prevButton.setOnClickListener(prevClickListener);
            }

            // the custom action button stays hidden; it moves on like the next button
            customButton.setVisibility(View.GONE);
            customButton.setOnClickListener(nextClickListener);
        }

        // mark the card as 100% opaque so it can be shown correctly
        view.setAlpha(1f);

        // set the card as a tag to the parent container layout
        view.setTag(card);

        // attach the child view to the parent container
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    //#endregion Methods
}
