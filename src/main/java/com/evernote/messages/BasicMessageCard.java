/*
 * Builds and binds the view for an in-app message card: an icon, title, body, optional top colour
 * bar, dismiss control and one or two action buttons. Content comes either from resource ids
 * passed to a constructor or from a MessageCard.CardId, whose CardProducer fills in the text, icon
 * and actions that the id leaves unset. Setters for gravity, dismiss behaviour, dialog, explore
 * mode and actions are read when buildCard runs, so they must be called before the view is
 * created; only setDismissVisible also updates a view already built. Clicks go back through
 * MessageManager to record card state, log analytics events and refresh the card list.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.widget.TextAppearanceSpan2;
import com.evernote.util.StringUtils;
import com.evernote.util.SvgImageLoader;
import app.text.TextHelpers;
import com.obnevio.voicenote.R;

public class BasicMessageCard implements Card {
    private final Resources resources;
    protected final AbstractAccount account;
    protected Activity activity;
    /**
     * A resource id greater than zero takes precedence over titleText or bodyText; zero or less
     * makes buildCard fall back to those text fields, and an iconRes of zero or less hides the
     * icon.
     */
    private int iconRes;
    private int titleRes;
    private int bodyRes;
    private String titleText;
    private String bodyText;
    /**
     * Colour resource for the top bar, used only when no message colour applies; -1 means no
     * colour, since only values above zero are resolved.
     */
    @ColorRes
    private int bgColorRes;
    /**
     * Resolved top bar colour; as a field it keeps the value from an earlier buildCard when no
     * colour source applies, and it starts as 0, a fully transparent colour int.
     */
    private int backgroundColor;
    /**
     * Null for cards built from resource ids; when set it drives layout choice, dismiss handling,
     * state tracking and analytics.
     */
    protected MessageCard.CardId message;
    private int iconWidthPx = 0;
    private int iconHeightPx = 0;
    private boolean dismissVisible = true;
    private boolean exploreMode;
    private int titleGravity = 0;
    private int bodyGravity = 0;
    CardProducer cardProducer;
    Card.CardAction cardActions;
    private View dismissView;
    private Runnable dismissAction;
    private Dialog dialog;

    private BasicMessageCard(Activity activity, AbstractAccount account) {
        this.resources = activity.getResources();
        this.account = account;
        this.activity = activity;
    }

    public BasicMessageCard(Activity activity, AbstractAccount account, @StringRes int titleRes, @StringRes int bodyRes, int icon) {
        this(activity, account);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = icon;
        this.bgColorRes = -1;
    }

    public BasicMessageCard(Activity activity, AbstractAccount account, @StringRes int titleRes, @StringRes int bodyRes, int icon, @ColorRes int bgColorRes) {
        this(activity, account);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = icon;
        this.bgColorRes = bgColorRes;
    }

    public BasicMessageCard(Activity activity, AbstractAccount account, MessageCard.CardId message) throws Exception {
        this(activity, account);
        this.message = message;
        // A null message, or one with priority 0, leaves every content field at its default, so
        // the card shows no icon and an empty title and body.
        if (message == null) {
            return;
        }
        if (message.getPriority() == 0) {
            return;
        }
        this.iconRes = message.getIcon();
        this.titleRes = message.getTitle();
        this.bodyRes = message.getBody();

        // The producer only fills values the id leaves at zero or less, while actions are taken
        // from the producer whenever one exists.
        this.cardProducer = message.getCardProducer();
        if (cardProducer != null) {
            if (this.iconRes <= 0) {
                this.iconRes = cardProducer.getIcon(activity, account, message);
            }
            if (this.titleRes <= 0) {
                this.titleText = cardProducer.getTitle(activity, account, message);
            }
            if (this.bodyRes <= 0) {
                this.bodyText = cardProducer.getBody(activity, account, message);
            }
            this.cardActions = cardProducer.getCardActions(activity, account, message);
        }
    }

    /**
     * Example: the body "Try <b>this</b>" with an empty highlight string goes through
     * Html.fromHtml and renders bold markup; when both strings are non-empty, the body is passed
     * to StringUtils.highlightMatches with a regular and a bold body style instead.
     */
    public static void bindBody(Context ctx, TextView bodyView, String bodyText, String highlightableBodyText) {
        if (TextUtils.isEmpty(bodyText) || TextUtils.isEmpty(highlightableBodyText)) {
            if (!TextUtils.isEmpty(bodyText)) {
                bodyView.setText(Html.fromHtml(bodyText));
            } else {
                bodyView.setText("");
            }
        } else {
            CharSequence highlightedBody = StringUtils.highlightMatches(bodyText, highlightableBodyText,
                    new TextAppearanceSpan2(ctx, R.style.message_card_body),
                    new TextAppearanceSpan2(ctx, R.style.message_card_body_bold));
            bodyView.setText(highlightedBody);
        }
    }

    /**
     * Delegates to buildCard with no existing view to reuse, so each call inflates a fresh layout.
     */
    @Override
    public View createView(Context context, AppAccountInfo account, ViewGroup viewHolder) {
        return buildCard(context, account, null, viewHolder);
    }

    /**
     * Chooses the layout by message type; cards without a message, or with any other type, use the
     * large centred layout.
     */
    @LayoutRes
    protected int getLayoutRes() {
        if (message != null) {
            if (message.getType() == MessageCard.CardType.SMALL) {
                return R.layout.small_message_card;
            } else if (message.getType() == MessageCard.CardType.LARGE_CENTERED) {
                return R.layout.large_message_card_centered;
            } else if (message.getType() == MessageCard.CardType.LARGE_BOTTOM_ALIGNED) {
                return R.layout.large_message_card_bottom_aligned;
            }
        }
        return R.layout.large_message_card_centered;
    }

    /**
     * Inflates with the card's own activity and reads only fields, so context, accountInfo and v
     * do not change the result; each call returns a new view tagged with the message.
     */
    public View buildCard(Context context, AppAccountInfo accountInfo, View v, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View cardLayout = inflater.inflate(getLayoutRes(), parent, false);
        cardLayout.setBackgroundResource(R.drawable.message_card_bg);

        View topColorBar = cardLayout.findViewById(R.id.top_color_bar);
        // A message colour wins over bgColorRes; a message colour equal to pure white is replaced
        // by the transparent resource, so white cards get no visible bar.
        if (message != null && message.getBgColor() > 0) {
            backgroundColor = resources.getColor(message.getBgColor());
            if (backgroundColor == Color.WHITE) {
                backgroundColor = resources.getColor(R.color.transparent);
            }
        } else if (bgColorRes > 0) {
            backgroundColor = resources.getColor(bgColorRes);
        }
        // Only a GradientDrawable background can be recoloured in place; any other background type
        // keeps its layout colour.
        Drawable barBackground = topColorBar.getBackground();
        if (barBackground instanceof GradientDrawable) {
            ((GradientDrawable)barBackground).setColor(backgroundColor);
        }

        dismissView = cardLayout.findViewById(R.id.dismiss);
        if (dismissView != null) {
            // dismissVisible is applied here because setDismissVisible may run before the view
            // exists; the visible case relies on the layout's default.
            if (!dismissVisible) {
                dismissView.setVisibility(View.GONE);
            }
        }

        TextView title = cardLayout.findViewById(R.id.title);
        ImageView icon = cardLayout.findViewById(R.id.icon);
        if (iconRes > 0) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            // Explicit sizes apply only when both are positive and go through DeviceHelper.dpToPx;
            // otherwise the message's pair is used as-is, and each dimension is overridden only
            // when positive, so a pair of (48, 0) changes the width alone.
            if (iconWidthPx > 0 && iconHeightPx > 0) {
                params.width = DeviceHelper.dpToPx(iconWidthPx);
                params.height = DeviceHelper.dpToPx(iconHeightPx);
            } else {
                if (message != null) {
                    Pair<Integer,Integer> widthHeight = message.getIconWidthHeightPx(activity);
                    if (widthHeight.first > 0) {
                        params.width = widthHeight.first;
                    }
                    if (widthHeight.second > 0) {
                        params.height = widthHeight.second;
                    }
                }
            }
            SvgImageLoader.loadSvgIntoView(icon, iconRes, activity);
        }
        icon.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);
        // The title resource wins when positive; otherwise the producer's text is shown.
        title.setText(titleRes > 0 ? activity.getString(titleRes) : titleText);
        // Gravity 0 leaves the layout's own gravity in place.
        if (titleGravity != 0) {
            title.setGravity(titleGravity);
        }

        TextView body = cardLayout.findViewById(R.id.body);
        String bodyText = bodyRes > 0 ? activity.getString(bodyRes) : this.bodyText;
        // Without a producer the highlight string is empty, which makes bindBody render the body
        // as HTML.
        String highlightableBodyText = cardProducer != null ? cardProducer.getHighlightableBodyText(activity, account, message) : "";
        bindBody(activity, body, bodyText, highlightableBodyText);
        if (bodyGravity != 0) {
            body.setGravity(bodyGravity);
        }

        if (dismissView != null) {
            dismissView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismiss order: the custom action first, then the message path, which
                            // dismisses through MessageManager with a refresh, then closing a
                            // hosting dialog; with none of these set the click does nothing.
                            if (dismissAction != null) {
                                dismissAction.run();
                            } else if (message != null) {
                                MessageManager.getInstance2().dismissCardAndRefresh(account, message, true);
                            } else if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
            );
        }

        if (cardActions != null) {
            final View.OnClickListener buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message != null) {
                        // The card is recorded as user-dismissed before the action runs, whatever
                        // the action later returns.
                        MessageManager.getInstance2().setState(message, MessageCard.CardState.USER_DISMISSED, false);
                    }
                    // Button ids map to an action index: button and button_0 give 0, and any other
                    // id, such as button_1, gives 1, which yields the event "action_taken_1".
                    int which = (view.getId() == R.id.button || view.getId() == R.id.button_0) ? 0 : 1;
                    boolean refresh = cardActions.performAction(which);
                    if (message != null) {
                        if (exploreMode) {
                            // State is read after performAction, so an action that moves the card
                            // to COMPLETE or DISMISSED is logged as "action_taken_read".
                            MessageCard.CardState state = MessageManager.getInstance2().getState(message);
                            String action = (state != MessageCard.CardState.COMPLETE && state != MessageCard.CardState.DISMISSED) ? "action_taken" : "action_taken_read";
                            EventTracker2.trackEvent("explore_evernote", message.getId(), action, 0L);
                        } else {
                            EventTracker2.trackEvent("app_communication", message.getId(), TextHelpers.concat("action_taken_", which), 0L);
                        }
                        // The list is refreshed only when the action asks for it and a message
                        // exists.
                        if (refresh) {
                            MessageManager.getInstance2().refreshCards();
                        }
                    }
                }
            };

            View buttons = cardLayout.findViewById(R.id.two_buttons);
            TextView singleButton = (TextView) cardLayout.findViewById(R.id.button);
            // Two actions show the paired row and hide the single button; one action does the
            // reverse; any other count leaves both as the layout defines them.
            if (cardActions.size() == 2) {
                buttons.setVisibility(View.VISIBLE);
                if (singleButton != null && singleButton.getVisibility() != View.GONE) {
                    singleButton.setVisibility(View.GONE);
                }

                TextView button = (TextView) buttons.findViewById(R.id.button_0);
                button.setText(cardActions.getActionText(0));
                button.setOnClickListener(buttonClickListener);
                button = (TextView) cardLayout.findViewById(R.id.button_1);
                button.setText(cardActions.getActionText(1));
                button.setOnClickListener(buttonClickListener);
            } else if (cardActions.size() == 1) {
                if (buttons != null && buttons.getVisibility() != View.GONE) {
                    buttons.setVisibility(View.GONE);
                }
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(cardActions.getActionText(0));
                singleButton.setOnClickListener(buttonClickListener);
            }
        }

        // Alpha is set explicitly so that only feature-discovery cards whose state is COMPLETE or
        // BLOCKED appear dimmed at half opacity.
        cardLayout.setAlpha(1.0f);
        if (message != null) {
            MessageCard.CardState state = MessageManager.getInstance2().getState(message);
            if (message.isFeatureDiscovery() && (state == MessageCard.CardState.COMPLETE || state == MessageCard.CardState.BLOCKED)) {
                cardLayout.setAlpha(0.5f);
            }
        }
        cardLayout.setTag(message);
        return cardLayout;
    }

    public void setCardActions(CardAction cardActions) {
        this.cardActions = cardActions;
    }

    public void setBodyGravity(int gravity) {
        bodyGravity = gravity;
    }

    public void setDismissAction(Runnable dismiss) {
        dismissAction = dismiss;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Unlike the other setters, this also updates a dismiss view that has already been built.
     */
    public void setDismissVisible(boolean dismissVisible) {
        this.dismissVisible = dismissVisible;
        if (dismissView != null) {
            dismissView.setVisibility(dismissVisible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Explore mode switches button analytics to the "explore_evernote" category, with action names
     * that depend on the card's state.
     */
    public void setExploreMode(boolean exploreMode) {
        this.exploreMode = exploreMode;
    }

    public void setTitleGravity(int gravity) {
        titleGravity = gravity;
    }
}
