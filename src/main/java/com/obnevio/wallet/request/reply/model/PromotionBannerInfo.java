/*
 * Holds one banner's body text, button label and target link as strings, each null unless set.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * 促销banner内容
 */
public class PromotionBannerInfo {
  public String bannerContent; // 正文
  public String bannerButtonContent;
  public String bannerLink; // banner指向
}
