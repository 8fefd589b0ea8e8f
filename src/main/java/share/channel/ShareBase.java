/*
 * Base for share channels, holding the launching activity and a WeChat API object created on first
 * use. The logger is tagged with the share dialog's simple name.
 */
package share.channel;

import android.app.Activity;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.share.dialog.ShareNoteDialog;

/**
 * 分享基类
 */
abstract class ShareBase {
    /**
     * 输出日志使用Tag
     */
    static final TaggedLogger LOG = TaggedLogger.create(ShareNoteDialog.class.getSimpleName());

    /**
     * Set by subclasses, as NoteShareHelper does in its constructor.
     */
    Activity activity;

    /**
     * 微信请求API
     */
    private IWXAPI wxApi;

    /**
     * 获取微信API
     * 
     * @return WxApi
     */
    IWXAPI getWxApi() {
        // Created once with the application context and reused by later calls.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

}
