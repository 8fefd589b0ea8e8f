package com.obnevio.profile.bean;

/** The answer of the getPublicLink call: the link and what a share of it shows. */
public class GetPublicLink extends ProfileBaseBean {
    public String publicLink;
    public String title;
    public String content;
    public String owner;
    public String contentClass;
    /** The mini program's id and path for a share to WeChat. */
    public String ma;
    public String wechatMiniLink;
}
