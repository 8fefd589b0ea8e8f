package com.evernote.publicinterface.broadcast

/**
 * The content class values that the web clipper's queries and state changes compare as plain
 * strings.
 */
object ContentClassUtil {
    @JvmField
    val WEB_CLIP_CONTENT_CLASS: String = ContentClass.WEB_CLIP.value
    @JvmField
    val WECHAT_WEB_CLIP: String = ContentClass.WECHAT_CLIP.value
    @JvmField
    val WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED: String = ContentClass.WECHAT_CLIP_DISABLE.value
    @JvmField
    val POST_WECHAT_WEB_CLIP: String = ContentClass.WECHAT_CLIP_POST.value
    @JvmField
    val POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED: String = ContentClass.WECHAT_CLIP_POST_DISABLE.value
    @JvmField
    val AUTO_GENERATE_ABSTRACT: String = ContentClass.AUTO_ABSTRACT.value
}
