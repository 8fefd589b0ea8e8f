/*
 * Reply carrying a code string and at most one promotion banner, in addition to whatever Reply
 * itself holds.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.PromotionBannerInfo;
import com.obnevio.wallet.request.reply.model.Reply;

/**
 * 促销Banner reply
 */
public class PromotionBannerReply extends Reply {
  public String code;
  public PromotionBannerInfo banner;
}
