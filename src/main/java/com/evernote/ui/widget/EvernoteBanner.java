/*
 * Builds a card from three parts stacked in one vertical LinearLayout. The upper row holds an
 * image, a title, a description and a close button; the lower row holds two text buttons; a hidden
 * editor part holds two text lines and refresh buttons. initViews makes these views and runs when
 * a constructor gets no attributes, from initLowerBanner, or when called directly. A banner
 * inflated from XML therefore keeps its fields null and works through findViewById on its own
 * children. Setters fill in text and icons and show a part once it has content. Clicks go to one
 * BannerClickListener, and a dismissing secondary button also calls the OnDismissListener.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

/**
 * A card shown above a screen's content: an upper part (image, title, description and a close
 * button), a lower row of text buttons, and an editor part that tells of a newer version of the
 * note. Built from a layout, it uses the views the layout gives; built in code, it makes them.
 */
public class EvernoteBanner extends FrameLayout {

    /** Told of clicks on the banner and its buttons; the view's id tells which. */
    public interface BannerClickListener {
        /**
         * The view passed is the banner itself for a click on its body, or else the clicked
         * button, told apart by id such as R.id.dismiss.
         */
        void onBannerButtonClick(View view);
    }

    /**
     * Called only by a secondary button set with dismissOnClick, after the banner hides and the
     * click listener has run.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * The three parts stay null until initViews runs, so each visibility setter checks for null
     * first.
     */
    private LinearLayout upperBanner;

    private LinearLayout lowerBanner;

    private LinearLayout editorBanner;

    private ImageView imageView;

    private TextView titleView;

    private TextView descriptionView;

    private ImageView closeView;

    /**
     * Receives body and close clicks; each text button keeps the listener given to its own setter.
     */
    private BannerClickListener bannerClickListener;

    private OnDismissListener dismissListener;

    public EvernoteBanner(Context context) {
        this(context, null);
    }

    public EvernoteBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvernoteBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a banner made in code builds its own views here. One inflated with attributes
        // relies on its layout's children unless initViews is called later.
        if (attrs == null) {
            initViews();
        }
    }

    /** Makes the banner's views, once. */
    public void initViews() {
        // upperBanner is set below, so a second call returns at once and the views are never added
        // twice.
        if (upperBanner != null) {
            return;
        }
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        upperBanner = new LinearLayout(context);
        upperBanner.setOrientation(LinearLayout.HORIZONTAL);
        upperBanner.setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        // A 48dp square image, hidden until setImage gives it a drawable.
        upperBanner.addView(imageView, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(16);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(Color.DKGRAY);
        texts.addView(titleView);
        texts.addView(descriptionView);
        // Width 0 with weight 1 lets the texts take all the width left between the image and the
        // close button.
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textsParams.leftMargin = dp(8);
        upperBanner.addView(texts, textsParams);
        closeView = new ImageView(context);
        // With this id, enableDismiss and setImageButton find it through findViewById, the same
        // way they find a close button in an inflated layout.
        closeView.setId(R.id.dismiss);
        closeView.setVisibility(GONE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBannerClick(view);
            }
        });
        upperBanner.addView(closeView, new LinearLayout.LayoutParams(dp(32), dp(32)));
        content.addView(upperBanner);

        lowerBanner = new LinearLayout(context);
        lowerBanner.setOrientation(LinearLayout.HORIZONTAL);
        lowerBanner.setGravity(Gravity.END);
        // The secondary button comes first, then the positive one, and the row's gravity pushes
        // both to the end. Both start hidden and show once setTextButton gives them text.
        lowerBanner.addView(textButton(context, R.id.lower_secondary_text_button));
        lowerBanner.addView(textButton(context, R.id.lower_positive_text_button));
        content.addView(lowerBanner);

        editorBanner = new LinearLayout(context);
        editorBanner.setOrientation(LinearLayout.VERTICAL);
        editorBanner.setVisibility(GONE);
        TextView editingUser = new TextView(context);
        editingUser.setId(R.id.editing_user);
        editorBanner.addView(editingUser);
        TextView noteUpdated = new TextView(context);
        noteUpdated.setId(R.id.note_updated);
        editorBanner.addView(noteUpdated);
        LinearLayout refreshButtons = new LinearLayout(context);
        refreshButtons.setGravity(Gravity.END);
        TextView refreshLater = textButton(context, R.id.refresh_later);
        refreshLater.setText(R.string.banner_not_now_text);
        // textButton hides every button it makes, so these two are shown explicitly; the part as a
        // whole stays hidden until setEditorBannerVisibility.
        refreshLater.setVisibility(VISIBLE);
        refreshButtons.addView(refreshLater);
        TextView refreshNow = textButton(context, R.id.refresh_now);
        refreshNow.setText(R.string.puck_refresh);
        refreshNow.setVisibility(VISIBLE);
        refreshButtons.addView(refreshNow);
        editorBanner.addView(refreshButtons);
        content.addView(editorBanner);

        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A click anywhere on the card reaches the listener with the banner as the view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBannerClick(view);
            }
        });
    }

    /** Shows the lower row of buttons. */
    public void initLowerBanner() {
        // Builds the views first, so lowerBanner is never null when it is shown.
        initViews();
        lowerBanner.setVisibility(VISIBLE);
    }

    /** The card's look: white, with padding. */
    public void useDefaultStyle() {
        setBackgroundColor(Color.WHITE);
        // Padding is 12dp on three sides and 8dp below; dp scales these by the screen density.
        setPadding(dp(12), dp(12), dp(12), dp(8));
    }

    private TextView textButton(Context context, int id) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setAllCaps(true);
        button.setTextColor(Color.rgb(0x00, 0xa8, 0x2d));
        button.setPadding(dp(12), dp(8), dp(12), dp(8));
        button.setVisibility(GONE);
        return button;
    }

    private void onBannerClick(View view) {
        if (bannerClickListener != null) {
            bannerClickListener.onBannerButtonClick(view);
        }
    }

    public void setBannerClickListener(BannerClickListener listener) {
        bannerClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public OnDismissListener getDismissListener() {
        return dismissListener;
    }

    /** Shows the close button. */
    public void enableDismiss() {
        // Looks the button up by id rather than using closeView, so a close button from an
        // inflated layout is found too; with none, nothing happens.
        View dismiss = findViewById(R.id.dismiss);
        if (dismiss != null) {
            dismiss.setVisibility(VISIBLE);
        }
    }

    /** Sets the close button's icon; [index] is the position of the button, 0 for the only one. */
    public void setImageButton(int index, int drawableRes) {
        View dismiss = findViewById(R.id.dismiss);
        if (dismiss instanceof ImageView) {
            ((ImageView) dismiss).setImageResource(drawableRes);
        }
    }

    public void setCloseIcon(int index, int drawableRes) {
        setImageButton(index, drawableRes);
        enableDismiss();
    }

    public void setTitle(String title) {
        // The text setters and setImage do nothing while their view is null, as on an inflated
        // banner before initViews.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setDescription(String description) {
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
    }

    public void setImage(int drawableRes) {
        if (imageView != null) {
            imageView.setImageResource(drawableRes);
            // The image is shown here because initViews leaves it hidden.
            imageView.setVisibility(VISIBLE);
        }
    }

    /** The main button of the lower row. */
    public void setLowerBannerAction(String text, BannerClickListener listener) {
        setTextButton(R.id.lower_positive_text_button, text, listener, 0);
    }

    /**
     * The second button of the lower row, in [styleRes] (0 keeps the style); [dismissOnClick]
     * also hides the banner on a click.
     */
    public void setLowerBannerSecondaryAction(String text, final BannerClickListener listener, int styleRes,
                                              final boolean dismissOnClick) {
        TextView button = setTextButton(R.id.lower_secondary_text_button, text, listener, styleRes);
        // When setTextButton finds no such button it returns null, and nothing more happens.
        if (button != null && dismissOnClick) {
            // Replaces the handler setTextButton attached. A click now hides the banner, then
            // calls the caller's listener, then the dismiss listener.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onBannerButtonClick(view);
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        }
    }

    private TextView setTextButton(int id, String text, final BannerClickListener listener, int styleRes) {
        View view = findViewById(id);
        // Returns null when the banner has no TextView with that id, and callers skip the button.
        if (!(view instanceof TextView)) {
            return null;
        }
        TextView button = (TextView) view;
        button.setText(text);
        // A style of 0 leaves the button's current text appearance.
        if (styleRes != 0) {
            button.setTextAppearance(styleRes);
        }
        // Null or empty text hides the button, so clearing an action's text also removes the
        // button.
        button.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // A null listener removes any earlier click handler instead of keeping it.
        button.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                listener.onBannerButtonClick(clicked);
            }
        });
        return button;
    }

    public void setLowerBannerSecondaryTextVisibility(int visibility) {
        View button = findViewById(R.id.lower_secondary_text_button);
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void setLowerBannerTextButtonsLayoutGravity(int gravity) {
        ViewGroup buttons = getButtonsContainer();
        if (buttons instanceof LinearLayout) {
            ((LinearLayout) buttons).setGravity(gravity);
        }
    }

    /** The group that holds the lower buttons. */
    public ViewGroup getButtonsContainer() {
        // Prefers the built lower row; otherwise it returns the first child if that is a group,
        // else the banner itself. On an inflated banner whose first child is a LinearLayout,
        // setLowerBannerTextButtonsLayoutGravity therefore sets that child's gravity.
        if (lowerBanner != null) {
            return lowerBanner;
        }
        View first = getChildAt(0);
        return first instanceof ViewGroup ? (ViewGroup) first : this;
    }

    public void setUpperBannerVisibility(int visibility) {
        if (upperBanner != null) {
            upperBanner.setVisibility(visibility);
        }
    }

    public void setLowerBannerVisibility(int visibility) {
        if (lowerBanner != null) {
            lowerBanner.setVisibility(visibility);
        }
    }

    public void setEditorBannerVisibility(int visibility) {
        if (editorBanner != null) {
            editorBanner.setVisibility(visibility);
        }
    }

    /** Hides the parts that were given nothing to show. */
    public void refreshLayout() {
        // Only titleView is checked because initViews makes both text views together. Empty text
        // hides each one, and requestLayout makes the card measure itself again.
        if (titleView != null) {
            titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? GONE : VISIBLE);
            descriptionView.setVisibility(TextUtils.isEmpty(descriptionView.getText()) ? GONE : VISIBLE);
        }
        requestLayout();
    }

    /** Shows the note-size upsell banner of [fragment] in [container]. */
    public static void show(BetterFragmentActivity activity, EvernoteFragment fragment, ViewGroup container,
                            boolean forcedPremium) {
        addBanner(activity, fragment, container, forcedPremium);
    }

    public static void addBanner(BetterFragmentActivity activity, EvernoteFragment fragment, ViewGroup container,
                                 boolean forcedPremium) {
        // NoteSizeBanner builds the banner view, and ViewUtils.addBannerAndShow places it in the
        // container.
        ViewUtils.addBannerAndShow(container,
                new NoteSizeBanner<>(activity, fragment, container, forcedPremium).buildBanner());
    }

    /** Shows the upload-quota upsell banner. */
    public static void addAlternateBanner(BetterFragmentActivity activity, EvernoteFragment fragment,
                                          ViewGroup container, boolean forcedPremium) {
        ViewUtils.addBannerAndShow(container,
                new QuotaBanner<>(activity, fragment, container, forcedPremium, null, null).buildBanner());
    }

    private int dp(int value) {
        // Multiplies dp by the density and rounds: at density 2.75, 12dp gives 33 pixels and 48dp
        // gives 132.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
