/*
 * Applies the promotion banner reply to WalletPaymentActivity. The body is parsed into
 * PromotionBannerReply, the purchase area is resized, and the banner text is shown or hidden. A
 * click on a shown banner opens its link, logs the product and closes the activity. The reply is
 * kept in a final local so the click listener reads the same banner later.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.WebActivity;
import com.evernote.util.CommonUtils;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.reply.PromotionBannerReply;

import com.google.gson.internal.Primitives;

import net.melsatia.TextResponseCallback;

import java.util.HashMap;

class PromotionBannerCallback extends TextResponseCallback {

    final WalletPaymentActivity activity;
    /**
     * productId is used only as the productID parameter of the click analytics event.
     */
    final String productId;

    PromotionBannerCallback(WalletPaymentActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onSuccess(int status, final String body) {
        Object gson = new com.google.gson.Gson().fromJson(body, PromotionBannerReply.class);
        final PromotionBannerReply reply = Primitives.wrap(PromotionBannerReply.class).cast(gson);

        // 有促销横幅时加高购买区域
        boolean hasBackground = TextUtils.equals(reply.code, "SUCCESS") && reply.banner != null;
        // hasBackground is false when code is null or not SUCCESS, or when banner is missing.
        // TextUtils.equals compares a null code without throwing.
        FrameLayout layout = (FrameLayout) activity.findViewById(R.id.purchase_layout);
        // The cast requires purchase_layout to be a FrameLayout whose parent is a
        // ConstraintLayout, since layout params take the parent's type.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        // Height is 160 dp with a banner and 96 dp without, converted to pixels for the current
        // screen.
        layoutParams.height = CommonUtils.dpToPx(activity, hasBackground ? 160 : 96);
        layout.setLayoutParams(layoutParams);

        // 填充促销内容
        TextView promotionBanner = (TextView) activity.findViewById(R.id.promotion_banner);
        // Visibility is set on every successful reply, so a bannerless reply hides the banner
        // view.
        promotionBanner.setVisibility(hasBackground ? View.VISIBLE : View.GONE);
        if (hasBackground) {
            promotionBanner.setText(reply.banner.bannerContent);
            promotionBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null link makes the click do nothing at all: there is no
                    // navigation, no event, and the activity stays open.
                    if (TextUtils.isEmpty(reply.banner.bannerLink)) {
                        return;
                    }
                    // Links recognized by DeepLinkHandler.isCommUrl become an in-app intent for
                    // the current account; any other link opens as a plain web page in
                    // WebActivity.
                    if (DeepLinkHandler.isCommUrl(reply.banner.bannerLink)) {
                        Intent intent = DeepLinkHandler.getIntentForDeepLink(activity.getAccount(),
                                activity, reply.banner.bannerLink);
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(WebActivity.createPlainIntent(activity,
                                Uri.parse(reply.banner.bannerLink)));
                    }
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("productID", productId);
                    EventTracker2.trackEventWithParams("s_Templates", "click_public_templates_evercoin_toTSD", "",
                            null, parameters);
                    // The payment screen closes after every click that navigated.
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onFailure(int status, String body) {

    }
}
