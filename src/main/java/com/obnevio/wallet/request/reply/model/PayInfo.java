package com.obnevio.wallet.request.reply.model;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters of a third-party order, under the names the pay request takes.
 */
public class PayInfo {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String pkg;
    public String noncestr;
    public String timestamp;
    public String sign;
}
