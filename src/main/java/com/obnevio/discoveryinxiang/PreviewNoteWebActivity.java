/*
 * Shows a web preview of a note before it is published and links the page with native code. The
 * page calls native code through JsBridge, registered as discoveryHandlers, and native code calls
 * the page by loading javascript: URLs on discoveryBridge.exec. A freshman check decides whether
 * the instruction cover is shown, but only after the page reports that it has mounted. The image
 * picker flows from JsBridge through a crop screen to onActivityResult, which uploads the image
 * and passes its public URL back to the page.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.condition.UserAgentInterceptor;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obnevio.discoveryinxiang.pagemanager.FreshmanChecker;
import com.obnevio.voicenote.R;
import app.text.TextHelpers;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewNoteWebActivity extends LockableActivity implements View.OnClickListener, FreshmanChecker.FreshmanCallback {

    private WebView webView;
    private View coverView;
    /**
     * Read from the intent data in onCreate; an empty value makes onActivityResult ignore every
     * result.
     */
    private String noteGuid;
    /**
     * Set by the page through JsBridge.previewPageMounted; onFreshmanResult waits for it before
     * calling into the page.
     */
    private boolean pageMounted;

    /**
     * The guid travels as the intent's data URI and comes back through getDataString in onCreate.
     */
    public static Intent newIntent(Context context, String noteGuid) {
        Intent intent = new Intent(context, PreviewNoteWebActivity.class);
        intent.setData(Uri.parse(noteGuid));
        return intent;
    }

    public static Intent createIntent(Context context, String noteGuid) {
        return newIntent(context, noteGuid);
    }

    public static String getWwwHost() {
        String uri = AppLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl();//获取当前账号的主站地址
        if (uri.contains("stage")) {
            StringBuilder stringBuilder = new StringBuilder();
            String[] arr = uri.split("\\.");
            for (int i = 0; i < arr.length; i++) {
                if (i == 0) {
                    stringBuilder.append(arr[i]).append("-www");
                } else {
                    stringBuilder.append(arr[i]);
                }
                if (i != arr.length - 1) {
                    stringBuilder.append(".");
                }
            }
            return stringBuilder.toString();
        } else {
            return uri.replace("app", "www");
        }
    }

    /**
     * The negative button carries the exit label and finishes the activity; the positive button
     * carries cancel and only dismisses the dialog.
     */
    private void showQuitDialog() {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
        builder.setMessage(R.string.note_feeds_preview_quit_dialog_title)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Waits a second, then checks again every second until pageMounted is set. It then shows the
     * cover for a freshman or hides it otherwise, and tells the page whether to open the
     * instruction. The runnable reposts itself for as long as the page has not reported mounting.
     */
    @Override
    public void onFreshmanResult(final boolean isFreshman) {
        LOGGER.info("feeds_preview isFreshman : " + isFreshman, null);
        if (webView == null) {
            return;
        }
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pageMounted) {
                    webView.postDelayed(this, 1000);
                    return;
                }
                coverView.setVisibility(isFreshman ? View.VISIBLE : View.GONE);
                // Produces discoveryBridge.exec('openInstruction', true) or the same call with
                // false.
                webView.loadUrl(TextHelpers.newBuilderWith("javascript:discoveryBridge.exec('openInstruction', ")
                        .append(isFreshman).append(")").toString());
            }
        }, 1000);
    }

    /**
     * When the freshman check fails, the cover is hidden; the change is posted through webView so
     * it runs on the UI thread.
     */
    @Override
    public void onRequestFailed() {
        if (webView == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                coverView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The note guid goes into serviceData, so no upload is attempted without it.
        if (TextUtils.isEmpty(noteGuid)) {
            return;
        }
        // Only request code 203 is handled; its data is read for the CropImage result extra.
        if (requestCode == 203) {
            CropImage.ActivityResult result = null;
            if(data!=null){
                result=data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            }
            if (resultCode == RESULT_OK) {
                final File file = new File(result.getUri().getPath());
                String token = "";
                // If reading the auth token throws, the error is logged and the upload still
                // proceeds with the token's initial value.
                try {
                    token = AppLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
                } catch (Exception e) {
                    LOGGER.error("Got Exception in doPost while building request", e);
                }
                //构建serviceData
                JSONObject serviceData = new JSONObject();
                try {
                    // serviceData ties the upload to this note and declares it as png; it is sent
                    // as a JSON string form field beside the file.
                    serviceData.put("noteGuid", noteGuid);
                    serviceData.put("mime", "image/png");
                    serviceData.put("extension", "png");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //构建请求
                final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
                RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, file);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addPart(MultipartBody.Part.createFormData("file", file.getName(), fileBody));
                builder.addFormDataPart("serviceType", "2");
                builder.addFormDataPart("serviceData", serviceData.toString());

                RequestBody requestBody = builder.build();
                Request.Builder requestBuilder = new Request.Builder();
                // Posted to the account's service URL, with the token in an auth header.
                requestBuilder.url(getAccount().getAccountInfo().getServiceUrl() + "/files/common-services/uploaded/single");
                requestBuilder.header("auth", token);
                requestBuilder.method("POST", requestBody);
                Request request = requestBuilder.build();
                //发起请求
                OkHttpClient mOkHttpClient = new OkHttpClient();
                // enqueue runs the call asynchronously, and its callbacks run off the UI thread,
                // so all WebView work below is posted.
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A response without a body ends here, leaving both the page and the temp
                        // file untouched.
                        if (response.body() == null) {
                            return;
                        }
                        // string() consumes the body, so it is read once into res.
                        String res = response.body().string();
                        TextHelpers.logConcatDetail("Upload Img success. ", res, LOGGER, null);
                        //获取替换截图图片的url
                        String url = null;
                        try {
                            // publicAccessUrl from the response JSON becomes the page's new
                            // snapshot image through changeSnapShot.
                            url = new JSONObject(res).optString("publicAccessUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TextHelpers.logConcatDetail("Upload Img url : ", url, LOGGER, null);
                        if (webView != null) {
                            final String finalUrl = url;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(TextHelpers.newBuilderWith("javascript:discoveryBridge.exec('changeSnapShot','")
                                            .append(finalUrl).append("')").toString());
                                }
                            });
                        }
                        //删除临时图片
                        boolean isDel = file.delete();
                        // The temp file is deleted only on this path, after the URL has been
                        // handed to the page; the outcome is logged either way.
                        LOGGER.error("Temp Img file is del : " + isDel, null);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged; the page gets no new snapshot.
                        LOGGER.error(TextHelpers.newBuilderWith("Upload Img failed. ").append(e.getMessage()).toString(), null);
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the close button instead of leaving at once.
        showQuitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_note_web_activity);
        webView = findViewById(R.id.web_view);
        coverView = findViewById(R.id.cover);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.title_explain).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
        // Wide viewport, overview mode and single-column layout fit the page to the screen width;
        // text zoom 100 keeps the system font scale from resizing it.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setTextZoom(100);
        // JavaScript is needed both for the bridge and for the javascript: URLs used to call the
        // page.
        webSettings.setJavaScriptEnabled(true);
        // No cache, so each opening fetches the current preview.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString(UserAgentInterceptor.createDefaultUserAgent());
        // Mixed content is refused, so a secure page cannot load insecure resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The bridge is added before the first loadUrl so the page finds discoveryHandlers when it
        // loads.
        webView.addJavascriptInterface(new JsBridge(), "discoveryHandlers");
        noteGuid = getIntent().getDataString();
        webView.setWebViewClient(new WebViewClient());
        // The guid is URI-encoded as one path segment after /everhub/preview/.
        webView.loadUrl(getWwwHost().concat("/everhub/preview/").concat(Uri.encode(noteGuid)));
        // Started last; its answer returns through onFreshmanResult or onRequestFailed.
        new FreshmanChecker().checkFreshman(this);
    }

    @Override
    public void onClick(View v) {
        // Close asks for confirmation; title and title_explain reopen the instruction above the
        // cover; publish asks the page to publish, and the outcome returns through
        // JsBridge.processPublishResult.
        switch (v.getId()) {
            case R.id.close: {
                EventTracker2.trackEvent("discover", "note_preview", "click_close", null);
                showQuitDialog();
                break;
            }
            case R.id.title:
            case R.id.title_explain: {
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            //收起软键盘
                            KeyboardUtils.hideKeyboard(PreviewNoteWebActivity.this);
                            // The cover appears together with the instruction; the page's agree
                            // button hides it again through didTapInstructionAgreeButton.
                            coverView.setVisibility(View.VISIBLE);
                            webView.loadUrl("javascript:discoveryBridge.exec('openInstruction')");
                        }
                    });
                }
                break;
            }
            case R.id.publish: {
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            EventTracker2.trackEvent("discover", "note_preview", "click_publish", null);
                            webView.loadUrl("javascript:discoveryBridge.exec('publishBlogNote')");
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Methods the page calls on discoveryHandlers. They run on the WebView's bridge thread rather
     * than the UI thread, so view changes are posted through webView.
     */
    class JsBridge {

        @JavascriptInterface
        public void previewPageMounted() {
            LOGGER.info("previewPageMounted", null);
            pageMounted = true;
        }

        @JavascriptInterface
        public void processPublishResult(String result) {
            TaggedLogger.Companion.info(TextHelpers.concatTwo("statusCode: ", result));
            // SUCCESS shows a toast and opens the home page a second later; REJECTED_BY_AUTO_AUDIT
            // shows a busy message; any other result shows nothing. finish runs for every result.
            if (TextUtils.equals(result, "SUCCESS")) {
                ToastUtils.show(R.string.note_feeds_publish_success);
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomePageActivity.startForUser(PreviewNoteWebActivity.this, 0);
                    }
                }, 1000);
            } else if (TextUtils.equals(result, "REJECTED_BY_AUTO_AUDIT")) {
                ToastUtils.show(R.string.note_feeds_publish_error_sys_busy);
            }
            finish();
        }

        @JavascriptInterface
        public void didTapInstructionAgreeButton() {
            // Hides the cover shown by onFreshmanResult or by a title click.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    coverView.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showImagePicker() {
            TaggedLogger.Companion.info("PreviewNoteWebActivity:showImagePicker");
            // Crop screen with guidelines and a fixed 295:200 aspect ratio; its result arrives in
            // onActivityResult.
            CropImage.ActivityBuilder activityBuilder = CropImage.activity();
            activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
            activityBuilder.setAspectRatio(295, 200);
            activityBuilder.setCropMenuCropButtonTitle(getString(R.string.complete));
            activityBuilder.start(PreviewNoteWebActivity.this);
        }
    }

    /**
     * Only the hide case acts; passing true leaves the cover as it is.
     */
    public void setCoverVisible(boolean visible){
        if(!visible){
            coverView.setVisibility(View.GONE);
        }
    }
}
