package com.evernote.publicinterface.broadcast;

/**
 * simply aliases of `ContentClass.getValue()`.
 */
public class BroadcastKeys
{
    /**
     * value of the `ContentClass.SAMSUNG_SNOTE`
     */
    public static final String SAMSUNG_SNOTE = ContentClass.SAMSUNG_SNOTE.getValue();
    /**
     * value of the `ContentClass.QMEMO`
     */
    public static final String QMEMO = ContentClass.QMEMO.getValue();
    /**
     * value of the `ContentClass.WEB_CLIP`
     */
    public static final String WEB_CLIP = ContentClass.WEB_CLIP.getValue();
    /**
     * value of the `ContentClass.POST_WEB_CLIP`
     */
    public static final String POST_WEB_CLIP = ContentClass.POST_WEB_CLIP.getValue();
    /**
     * value of the `ContentClass.SUPER_NOTE`
     */
    public static final String SUPER_NOTE = ContentClass.SUPER_NOTE.getValue();
    /**
     * value of the `ContentClass.MIND_MAPPING`
     */
    public static final String MIND_MAPPING = ContentClass.MIND_MAPPING.getValue();
    /**
     * value of the `ContentClass.WECHAT_CLIP`
     */
    public static final String WECHAT_CLIP = ContentClass.WECHAT_CLIP.getValue();
    /**
     * value of the `ContentClass.WECHAT_CLIP_DISABLE`
     */
    public static final String WECHAT_CLIP_DISABLE = ContentClass.WECHAT_CLIP_DISABLE.getValue();
    /**
     * value of the `ContentClass.WECHAT_CLIP_POST`
     */
    public static final String WECHAT_CLIP_POST = ContentClass.WECHAT_CLIP_POST.getValue();
    /**
     * value of the `ContentClass.WECHAT_CLIP_POST_DISABLE`
     */
    public static final String WECHAT_CLIP_POST_DISABLE = ContentClass.WECHAT_CLIP_POST_DISABLE.getValue();
    /**
     * value of the `ContentClass.AUTO_ABSTRACT`
     */
    public static final String AUTO_ABSTRACT = ContentClass.AUTO_ABSTRACT.getValue();
    /**
     * the note source of a note that a broadcast (another app's intent) created
     */
    public static final String BROADCAST_SOURCE = "mobile.android.broadcast";
}
