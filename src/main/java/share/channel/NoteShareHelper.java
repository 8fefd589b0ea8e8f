/*
 * Public sharing for a note shown in a ShareDialogApi. shareForPublic posts the note guid, an auth
 * token and device details to the account's service URL. handleShareResponse turns the JSON reply
 * into a Weibo share, a share through ShareManager, or a link copied to the clipboard. stopSharing
 * posts a time-stamped MD5 token to revoke the public link and reports the outcome by toast. Each
 * request calls resetShare on the dialog first, and its outcomes call refreshShare, except for
 * shareForPublic replies dropped because the dialog is no longer shareable. The install checks
 * show a toast when the target app is missing.
 */
package share.channel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.client.EvernoteService;
import com.evernote.share.model.ShareInfo;
import com.evernote.share.channel.ShareType;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.condition.UserAgentInterceptor;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.share.dialog.ShareDialogApi;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.share.weibo.WBEntryActivity;
import com.obnevio.voicenote.R;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.PostRequestBuilder;
import share.dispatch.ShareManager;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteShareHelper extends ShareBase implements ShareChannel {

    /**
     * Source of the note guid, the publish flag and the share text, and the target of the reset
     * and refresh calls.
     */
    private ShareDialogApi shareDialog;

    /**
     * Fills the activity field inherited from ShareBase, which is used for resources, toasts and
     * launching shares.
     */
    public NoteShareHelper(Activity activity, ShareDialogApi api) {
        this.activity = activity;
        this.shareDialog = api;
    }

    @Override
    public void shareForPublic(final ShareType shareType) {
        shareDialog.resetShare();

        String serviceUrl = AppLocator.accountManager().getActiveAccount().getSessionInfo().getServiceUrl();
        final String generateUrl = serviceUrl + "/third/share/note/v1/shareForPublic";

        TextResponseCallback responseCallback = new TextResponseCallback() {

            @Override
            public void onSuccess(int code, String response) {
                // 可能已经不能分享，忽略这些返回
                if (!shareDialog.isShareable()) {
                    return;
                }
                handleShareResponse(NoteShareHelper.this, shareType, code, response);
            }

            @Override
            public void onFailure(int code, String error) {
                // 可能已经不能分享，忽略错误的返回
                if (!shareDialog.isShareable()) {
                    return;
                }

                shareDialog.refreshShare();

                // Maps failures to a message. An error mentioning SocketTimeoutException with any
                // code other than 200 shows processing_loading. Code 0 with UnknownHostException
                // shows net_error, and anything else shows the default failure text. A timeout
                // with code 0 takes the first branch, since 0 is not 200.
                if (code != 200 && !StringUtils.isNullOrEmpty(error) && error.contains(SocketTimeoutException.class.getName())) {
                    showShareError(error, activity.getResources().getString(R.string.processing_loading));
                } else if (code == 0 && !StringUtils.isNullOrEmpty(error) && error.contains(UnknownHostException.class.getName())) {
                    showShareError(error, activity.getResources().getString(R.string.net_error));
                } else {
                    showShareError(error, "");
                }
            }
        };

        PostRequestBuilder request = HttpManager.getInstance().newPostRequest();
        request.setTag(ShareNoteDialog.class).setUrl(generateUrl);

        // The token is fetched on the calling thread. If that fails, no request is sent and the
        // dialog is refreshed with the default error toast.
        String authToken = "";
        try {
            authToken = EvernoteService
                    .getSession2(activity, AppLocator.accountManager().getActiveAccount().getSessionInfo())
                    .getAuthenticationToken();
        } catch (Exception e) {
            LOG.error(e, null);
            shareDialog.refreshShare();
            showShareError("", "");
            return;
        }

        // businessNoteFlag is "1" or "0" from isPublishable, and noteStoreUrl carries the dialog's
        // share text as given.
        request.addParam("noteGuid", shareDialog.getNoteGuid()).addParam("authToken", authToken)
                .addParam("deviceId", DeviceHelper.getDeviceId())
                .addParam("businessNoteFlag", shareDialog.isPublishable() ? "1" : "0")
                .addParam("noteStoreUrl", shareDialog.getShareText())
                .addParam("userAgent", UserAgentInterceptor.createDefaultUserAgent()).execute(responseCallback);
    }

    /**
     * Checks two levels: the HTTP code must be 200, then the JSON "code" must read "200". Example:
     * {"code":"200","content":{"status":"1","title":"T","summary":"S","targetUrl":"U"}} with a
     * non-null shareType shares T, S and U. Any non-200 reply shows the top-level message if
     * present, otherwise the default error.
     */
    static void handleShareResponse(NoteShareHelper noteShareHelper, ShareType shareType, int code, String response) {

        if (code != 200) {
            noteShareHelper.shareDialog.refreshShare();
            noteShareHelper.showShareError("", "");
            return;
        }

        try {
            JSONObject value = new JSONObject(response);
            JSONObject content = value.optJSONObject("content");

            String status = value.optString("code");
            // optString turns a numeric code into text, so both 200 and "200" pass.
            if (!status.equals(String.valueOf(200))) {
                if (!TextUtils.isEmpty(value.optString("message"))) {
                    String message = value.optString("message");
                    noteShareHelper.showShareError("", message);
                    noteShareHelper.shareDialog.refreshShare();
                    return;
                }

                noteShareHelper.shareDialog.refreshShare();
                noteShareHelper.showShareError("", "");
                return;
            }

            // Only a content status of "1" produces a share; any other status falls through to the
            // message checks below.
            if (content.has("status") && content.optString("status").equals("1")) {

                String title = content.optString("title");
                String description = content.optString("summary");
                String url = content.optString("targetUrl");

                // A null shareType means copy the link instead of sharing; a clipboard failure is
                // only logged.
                if (shareType != null) {
                    if (shareType == ShareType.WEIBO) {
                        WBEntryActivity.invoke(noteShareHelper.activity, new ShareInfo(title, description, url));
                    } else {
                        ShareManager.getInstance().share(noteShareHelper.activity, shareType,
                                new ShareInfo(title, description, url));
                    }
                } else {
                    try {
                        ClipboardManager clipboardManager = (ClipboardManager) noteShareHelper.activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", url);
                        clipboardManager.setPrimaryClip(clip);
                        ToastUtils.showToast(R.string.copy_url);
                    } catch (Exception e) {
                        LOG.error(e, null);
                    }
                }
                noteShareHelper.shareDialog.refreshShare();
            } else if (content.has("message") && !TextUtils.isEmpty(content.optString("message"))) {
                String message = content.optString("message");
                noteShareHelper.showShareError("", message);
                noteShareHelper.shareDialog.refreshShare();
            } else if (!TextUtils.isEmpty(value.optString("message"))) {
                String message = value.optString("message");
                noteShareHelper.showShareError("", message);
                noteShareHelper.shareDialog.refreshShare();
            } else {
                noteShareHelper.shareDialog.refreshShare();
            }
        } catch (JSONException e) {
            LOG.error(e, null);
            noteShareHelper.shareDialog.refreshShare();
            noteShareHelper.showShareError("", "");
        }
    }

    /**
     * The first argument only goes to the log. The second is the toast text, replaced by the
     * default failure string when empty, and no toast is shown once the activity is null or
     * destroyed.
     */
    private void showShareError(String statusCode, String content) {
        try {
            LOG.error("FAILED: StatusCode is  " + statusCode, null);
        } catch (Exception e) {
            LOG.error(e, null);
        }
        if (null != activity && !activity.isDestroyed()) {
            ToastUtils.showTextToast(StringUtils.isNullOrEmpty(content) ? this.activity.getResources().getString(R.string.share_wechat_miniprogram_failed) : content, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void stopSharing() {
        // Without a note guid nothing is sent, and the dialog is not reset.
        if (StringUtils.isNullOrEmpty(shareDialog.getNoteGuid())) {
            LOG.error("FAILED: NoteGuid is null", null);
            return;
        }

        shareDialog.resetShare();
        // The token is md5Hex of guid, millisecond timestamp and "ST". For guid "abc" and
        // timestamp 123 that hashes "abc123ST", and the same timestamp is sent alongside it.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String value = shareDialog.getNoteGuid() + timeStamp + "ST";
        String token =  ShareManager.getInstance().md5Hex(value);

        TextResponseCallback responseCallback = new TextResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String data) {
                handleStopSharingResponse(NoteShareHelper.this, statusCode, data);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                shareDialog.refreshShare();
                LOG.error(msg, null);
                ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
            }
        };

        PostRequestBuilder request = HttpManager.getInstance().newPostRequest();
        request.setUrl(AppLocator.accountManager().getActiveAccount().getSessionInfo().getServiceUrl()
                + "/third/share/note/stopSharing")
                .addParam("guid", shareDialog.getNoteGuid())
                .addParam("timeStamp", timeStamp)
                .addParam("token", token)
                .addParam("userAgent", UserAgentInterceptor.createDefaultUserAgent())
                .setTag(ShareNoteDialog.class).execute(responseCallback);
    }

    /**
     * Refreshes the dialog before any checks. Success needs HTTP 200 and a JSON code of "200";
     * unparseable data counts as failure.
     */
    static void handleStopSharingResponse(NoteShareHelper noteShareHelper, int code, String data) {
        noteShareHelper.shareDialog.refreshShare();
        if (code != 200) {
            ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
        } else {
            boolean success = false;
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("code") && String.valueOf(200).equals(object.optString("code"))) {
                    success = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success) {
                ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_success);
            } else {
                ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
            }
        }
    }

    @Override
    public boolean isWeChatInstalled() {
        // Asks the WeChat SDK first and falls back to a package-name lookup before reporting the
        // app as missing.
        IWXAPI wxApi = getWxApi();
        boolean result = wxApi.isWXAppInstalled();
        if (!result) {
            result = DeviceHelper.isPackageInstalled(activity, "com.tencent.mm");
        }
        if (!result) {
            ToastUtils.showToast(R.string.yx_payment_wechat_not_installed);
        }
        return result;
    }

    @Override
    public boolean isQqInstalled() {
        // QQ is detected by package name only.
        boolean installed = DeviceHelper.isPackageInstalled(activity, "com.tencent.mobileqq");
        if (!installed) {
            ToastUtils.showToast(R.string.qq_not_installed);
        }
        return installed;
    }
}
