/*
 * RecyclerView adapter that shows one promotion card per list item, made of a due-date text, a
 * banner image loaded with Glide and a background colour. When the dark theme is on and a dark
 * banner exists, it swaps in the dark-mode banner and colour. Tapping a card opens its URL either
 * as an in-app deep link or in a web page, and logs a click event either way. The list is stored
 * as passed, so any change to it needs the matching notify call.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ThemeUtil;
import app.text.TextHelpers;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.auth.PromotionCardOrListReturn;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.voicenote.R;

import java.net.URL;
import java.util.List;

/**
 * Adapter for the list of promotion cards.
 */
public class PromotionAdapter extends RecyclerView.Adapter {
    private static final TaggedLogger logger = TaggedLogger.forClass(PromotionAdapter.class);
    private Context context;

    List<PromotionCardOrListReturn> promotions;

    public PromotionAdapter(List<PromotionCardOrListReturn> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
        // Shared by every banner load: decode at 600 by 192 pixels, bypass the memory cache and
        // keep results in the disk cache.
        requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.override(600, 192);
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
    }

    private com.bumptech.glide.request.RequestOptions requestOptions;

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, because every item uses the same card layout.
        return createViewHolder(parent);
    }

    @NonNull
    public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        final View view = TextHelpers.inflateLayout(parent, R.layout.promotion_list_card, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    /**
     * ViewHolder should know how to display the data it contains.
     *
     * @param holder   The ViewHolder that should be updated.
     * @param position The index of the data item whose data we want.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The title text shows the card's due date.
        viewHolder.title.setText(promotions.get(position).getDueDate());

        // The light values are the defaults; the dark banner and colour replace them only when the
        // dark theme is on and a dark banner URL exists, so a dark colour without a dark banner
        // goes unused.
        String backgroundColor = promotions.get(position).getBackGroundColor();
        String darkBackGroundColor = promotions.get(position).getDarkModebackGroundColor();
        String pageBannerX2Url = promotions.get(position).getPageBannerX2Url();
        String darkPageBannerX2Url = promotions.get(position).getDarkModePageBannerX2Url();
        logger.debug("darkPageBannerX2Url = " + darkPageBannerX2Url + ", darkBackGroundColor = " + darkBackGroundColor, null);
        //暗黑模式下，有暗黑模型图，则展示暗黑模式的图片
        if (ThemeUtil.isDarkTheme() && !TextUtils.isEmpty(darkPageBannerX2Url)) {
            pageBannerX2Url = darkPageBannerX2Url;
            //如果有暗黑模式图片，但是没有背景颜色，则使用暗黑背景
            if (TextUtils.isEmpty(darkBackGroundColor)) {
                backgroundColor = "#ff1d1f22";
            } else {
                backgroundColor = darkBackGroundColor;
            }
        }

        try {
            com.bumptech.glide.RequestManager imageManager = com.bumptech.glide.Glide.with(context);
            // A null, empty or malformed URL throws here; the exception is printed and no image is
            // loaded.
            URL url = new URL(pageBannerX2Url);
            com.bumptech.glide.RequestBuilder<Drawable> drawableTypeRequest = imageManager.asDrawable();
            drawableTypeRequest.load(url);
            com.bumptech.glide.RequestBuilder<Drawable> drawableTypeRequestTmp = drawableTypeRequest.apply(requestOptions);
            drawableTypeRequestTmp.listener(new ThumbnailRequestListener(PromotionAdapter.this));
            drawableTypeRequestTmp.into(viewHolder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String color = backgroundColor;
            // A colour may arrive without the hash, so FFAA00 becomes #FFAA00 before parsing.
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            viewHolder.background.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
            // A null colour, or one parseColor rejects because it is not #RRGGBB or #AARRGGBB,
            // falls back to white.
            viewHolder.background.setBackgroundColor(Color.WHITE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView image;
        public RelativeLayout background;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.promotion_item_text);
            image = (ImageView) itemView.findViewById(R.id.promotion_item_image);
            background = (RelativeLayout) itemView.findViewById(R.id.promotion_item_background);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be NO_POSITION (-1) while the list is changing, and then
            // the click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            String deeplink = promotions.get(getAdapterPosition()).getUrl();
            Intent intent = null;
            // The in-app route needs both a recognised deep link and an activity context to take
            // the account from; anything else opens the web page with the card's event label.
            if (DeepLinkHandler.isCommUrl(deeplink) && context instanceof BetterFragmentActivity) {
                BetterFragmentActivity betterFragmentActivity = (BetterFragmentActivity) context;
                intent = DeepLinkHandler.getIntentForDeepLink(
                        betterFragmentActivity.getAccount(), context, deeplink);
            } else {
                intent = WebActivity.createPromoIntent(context, Uri.parse(deeplink), promotions.get(getAdapterPosition()).getEventLabel());
            }
            // Logged on every click that has a valid position, whether or not an intent is then
            // started.
            EventTracker2.trackEvent("perk_list", "click_perk_item", promotions.get(getAdapterPosition()).getEventLabel(), null);
            // With no intent, nothing is started.
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
