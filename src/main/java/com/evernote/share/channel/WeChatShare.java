/*
 * Shares to WeChat through the open SDK, in the scene passed to the constructor. setupSdk
 * registers the app on the shared IWXAPI from WxApiHolder. isInstalled needs that API, an activity
 * and an available WeChat app. prepareData builds a SendMessageToWX request from the ShareInfo,
 * and doShare sends it, so the request field must be built before doShare runs.
 */
package com.evernote.share.channel;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.voicenote.wxapi.WxApiHolder;

import java.io.File;

public class WeChatShare extends ShareHandler {

    private IWXAPI wxApi;


    private SendMessageToWX.Req request;
    /**
     * The only constructor overwrites this initial value.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;

    public WeChatShare(int scene) {
        this.scene = scene;
    }

    @Override
    protected void setupSdk() {
        wxApi = WxApiHolder.getWxApi();
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public boolean isInstalled() {
        IWXAPI wxApi = this.wxApi;
        if (wxApi != null) {
            Activity activity = this.activity;
            // share() sets activity before this runs; a null activity gives false.
            if (activity != null && WxApiHolder.isWxAppAvailable(wxApi, activity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void doShare() {
        if (wxApi != null) {
            wxApi.sendReq(request);
        }
    }

    @Override
    protected void prepareData(ShareInfo info) {
        this.request = new SendMessageToWX.Req();
        WXMediaMessage msg = null;
        if(info.isMsgTypeCommon()) {
            // The timeline scene always gets a webpage, so WXSceneTimeline with
            // isDisplayMiniAppOnWxMsg true still takes the else branch.
            if(scene != SendMessageToWX.Req.WXSceneTimeline && info.isDisplayMiniAppOnWxMsg()){
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = info.targetUrl;
                miniProgramObj.miniprogramType = info.wxMiniAppType;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = info.wxMiniAppId;     // 小程序原始id
                miniProgramObj.path = info.wxMiniAppPath;            //小程序页面路径；
                msg = new WXMediaMessage(miniProgramObj);
                // A separate transaction string sets mini-program shares apart from the others.
                this.request.transaction = "yxbj_wechat_mini_program_share_transaction";
            }else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = info.targetUrl;
                msg = new WXMediaMessage(webpage);
                this.request.transaction = "yxbj_wechat_share_transaction";
            }
            msg.title = info.title;
            msg.description = info.summary;
            // Without caller thumbnail bytes, the default thumbnail is used, which is null if
            // encoding failed.
            if (info.thumbData == null) {
                msg.thumbData = createThumbnailBytes();
            } else {
                msg.thumbData = info.thumbData;
            }
        }
        else if (info.isMsgTypeImg()){
            msg = new WXMediaMessage();
            WXImageObject imgObj = new WXImageObject();
            // Raw bytes take precedence over a path; with neither, the image object stays empty.
            if (info.thumbData != null) {
                imgObj.imageData = info.thumbData;
            } else if (!TextUtils.isEmpty(info.image)) {
                imgObj.imagePath = info.image;
            }
            msg.mediaObject = imgObj;
            this.request.transaction = "yxbj_wechat_share_transaction";
        }
        else if(info.isMsgTypeFile()){
            msg = new WXMediaMessage();
            WXFileObject fileObject = new WXFileObject();
            Uri uri = info.uri;
            if(uri!=null){
                // The full uri string becomes the file path, while the title below uses only the
                // last segment of uri.getPath().
                fileObject.filePath = uri.toString();
            }
            msg.mediaObject = fileObject;
            // The title is taken from the uri's file name when a uri is present.
            if (uri != null) {
                File file = new File(uri.getPath());
                msg.title = file.getName();
            }
            this.request.transaction = "yxbj_wechat_share_transaction";
        }

        // When no type check matches, msg is still null here and no transaction is set.
        this.request.message = msg;
        this.request.scene = scene;
    }
}
