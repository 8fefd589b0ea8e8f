package com.evernote.ui.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evernote.messages.MessageCard;
import com.evernote.ui.helper.DeviceHelper;

/**
 * The dialog screen with a coloured header above the title that can play an animation; upsell
 * dialogs use it. Its card is the upsell type; dismissUpsell records it as dismissed and closes it.
 */
public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity {

    protected FrameLayout headerView;
    protected LottieAnimationView headerAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerView = new FrameLayout(this);
        headerAnimationView = new LottieAnimationView(this);
        headerView.addView(headerAnimationView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        headerView.setVisibility(ViewGroup.GONE);
        ((ViewGroup) contentView).addView(headerView, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The upsell this dialog shows, or null. */
    public MessageCard.CardKey getUpsellType() {
        return null;
    }

    @Override
    public MessageCard.CardKey getMessageCardKey() {
        return getUpsellType();
    }

    /** Closes the upsell as dismissDialog does: its card is recorded as dismissed. */
    protected void dismissUpsell() {
        dismissDialog();
    }

    public void setHeaderBackgroundColor(int color) {
        headerView.setBackgroundColor(color);
        headerView.setVisibility(ViewGroup.VISIBLE);
    }

    /** Plays the raw Lottie animation in the header, looping. */
    public void setHeaderAnimation(int rawRes) {
        headerAnimationView.setAnimation(rawRes);
        headerAnimationView.setRepeatCount(-1);
        headerAnimationView.playAnimation();
        headerView.setVisibility(ViewGroup.VISIBLE);
    }

    public TextView setMessage(int messageRes) {
        return setDialogMessageRes(messageRes);
    }

    /** The message in one text appearance, then the highlight string in another. */
    public TextView setDialogMessage(CharSequence message, int highlightRes, Object messageSpan, Object highlightSpan) {
        SpannableStringBuilder text = new SpannableStringBuilder(message);
        text.setSpan(messageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = text.length();
        text.append(" ").append(getString(highlightRes));
        text.setSpan(highlightSpan, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return setDialogMessage(text);
    }

    /** The padding in dp around the dialog's content. */
    public void setSpacing(int dp) {
        int px = DeviceHelper.dpToPx(dp);
        contentView.setPadding(px, px, px, px);
    }
}
