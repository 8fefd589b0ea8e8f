/*
 * Hosts a WebView that shows one published note page and wraps it with native like, save, share
 * and author controls. onCreate picks the page URL from the intent's data type (URL, GUID or
 * CLIPPER), loads it, and registers JavaScript bridges that act only while ownPage holds for the
 * current page. Non-clipper pages hand note details back through setBlogNoteInfo, while clipper
 * notes fetch them with a GET request instead. Those details land in noteFeedsItem, which
 * bindNoteInfo and the click handlers read and which the like and save requests update along with
 * RxBus count events. onResume, onPause and onDestroy share resumeTime, readStartTime and the
 * paused flag to add up stay and read durations that are reported on destroy.
 */
package com.obnevio.discoveryinxiang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.analytics2.AnalyticsKey;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.WebViewRenderClient;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlUtils;
import com.evernote.weburl.WebUrls;
import com.obnevio.discoveryinxiang.model.BlogNote;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.pagemanager.EverHubShareTracker;
import com.obnevio.discoveryinxiang.ui.EverHubDetailWebView;
import com.obnevio.rxbus.RxBus;
import com.obnevio.voicenote.R;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.GetRequestBuilder;
import app.http.request.PostRequestBuilder;
import app.core.ThemeUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the share dialog's dismiss and screenshot listeners, so closing the share dialog ends
 * this screen and the dialog's screenshots come from the note WebView.
 */
public class EverHubNoteDetailWebActivity extends LockableActivity implements View.OnClickListener, ShareDialogFragment.DismissListener, ShareDialogFragment.ScreenshotListener {

    /**
     * Intent extra keys; the factory methods below write them and onCreate reads them back.
     */
    private static final String INTENT_DATA_TYPE = "extra_data_type";
    private static final String INTENT_URL = "extra_url";
    private static final String INTENT_GUID = "extra_guid";
    private static final String INTENT_FROM_PARAM = "from_param";
    private static final String INTENT_IS_CLIPPER = "is_clipper";

    /**
     * Values of INTENT_DATA_TYPE. onCreate returns before loading anything when the extra is
     * missing (read as 0) or holds any other number.
     */
    private static final int URL = 1;
    private static final int GUID = 2;
    private static final int CLIPPER = 3;
    private static final String INTENT_ORIGIN_URL = "extra_origin_url";
    /**
     * Source code read from INTENT_FROM_PARAM in onCreate. The share click maps 1, 2, 4, 5 and 6
     * to a share source, and 2 also changes which dialog entries are passed.
     */
    public int fromParam;
    private LottieAnimationView saveAnim;
    private ImageView refreshView;
    private AvatarImageView avatarView;
    private LinearLayout userInfoTitle;
    private TextView nickNameView;
    private String noteGuid;
    private boolean isClipper;
    /**
     * resumeTime marks the start of the current visible interval; stayTime sums the finished
     * intervals in milliseconds.
     */
    private long resumeTime;
    private long stayTime;
    private ImageView optionView;
    private TextView savedCountView;
    private TextView titleView;

    private EverHubDetailWebView webView;

    private LottieAnimationView likeAnim;
    /**
     * liked mirrors the viewer's like state. likePending is true while a like or unlike request is
     * in flight, and while it is set, further taps on the like button return early.
     */
    private boolean liked;
    private boolean likePending;
    /**
     * Set once a save succeeds or the note arrives already saved; together with hasSavedByViewer
     * it stops a second save request.
     */
    private boolean saved;
    private TextView likedCountView;
    /**
     * Note details behind all buttons. This is null until the clipper GET request or the page's
     * setBlogNoteInfo call fills it, and most click cases return early while it is null.
     */
    NoteFeedsItem noteFeedsItem;
    /**
     * readStartTime and readTime work like resumeTime and stayTime, but they only advance once
     * noteFeedsItem exists.
     */
    private long readStartTime;
    private long readTime;
    /**
     * True between onPause and onResume; onDestroy uses it to avoid adding the last interval
     * twice.
     */
    private boolean paused;
    private ViewStub guideStub;
    // The tag holds the drawable id of the guide image currently shown
    private View guideView;
    // Whether the page shown is the service's own; only such a page may call the bridges
    private volatile boolean ownPage;

    /**
     * True only when the guide view exists and its tag is an Integer drawable id, which the casts
     * of getTag() in the guide click handler and on configuration change rely on.
     */
    private boolean hasGuideImageTag() {
        return guideView != null && guideView.getTag() != null && guideView.getTag() instanceof Integer;
    }

    /**
     * Builds an intent for a clipped article. The source URL is loaded as is, and the is_clipper
     * flag switches on the GET request for note details, full page capture and clipper-style
     * sharing.
     */
    public static Intent createClipperIntent(Context context, String noteGuid, String sourceUrl, int fromParam) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(INTENT_DATA_TYPE, CLIPPER);
        intent.putExtra(INTENT_URL, sourceUrl);
        intent.putExtra(INTENT_GUID, noteGuid);
        intent.putExtra(INTENT_FROM_PARAM, fromParam);
        intent.putExtra(INTENT_IS_CLIPPER, true);
        return intent;
    }

    /**
     * Builds an intent that opens a note by guid; onCreate derives the page URL from the web host.
     */
    public static Intent createNoteIntent(Context context, String noteGuid, int fromParam) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(INTENT_DATA_TYPE, GUID);
        intent.putExtra(INTENT_GUID, noteGuid);
        intent.putExtra(INTENT_FROM_PARAM, fromParam);
        return intent;
    }

    /**
     * Same as createNoteIntent, plus an origin URL whose query parameters other than noteGuid are
     * forwarded to the note page.
     */
    public static Intent createOriginNoteIntent(Context context, String noteGuid, int fromParam, String originUrl) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(INTENT_DATA_TYPE, GUID);
        intent.putExtra(INTENT_ORIGIN_URL, originUrl);
        intent.putExtra(INTENT_GUID, noteGuid);
        intent.putExtra(INTENT_FROM_PARAM, fromParam);
        return intent;
    }

    /**
     * Builds an intent for a direct note URL; onCreate takes the URL's last path segment as the
     * note guid.
     */
    public static Intent createUrlIntent(Context context, String url) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(INTENT_DATA_TYPE, URL);
        intent.putExtra(INTENT_URL, url);
        return intent;
    }

    /**
     * Decides whether the page may use the JavaScript bridges. It is true for URIs that
     * WebUrls.isTrustedUri accepts, or whose host matches the host of
     * PreviewNoteWebActivity.getWwwHost().
     */
    private static boolean isOwnPage(String url) {
        Uri uri = Uri.parse(url);
        return WebUrls.isTrustedUri(uri) || TextUtils.equals(uri.getHost(), Uri.parse(PreviewNoteWebActivity.getWwwHost()).getHost());
    }

    /**
     * Formats a counter for the like and save labels. Zero or less gives an empty label, and up to
     * 9999 gives the plain number. Up to 100000 it gives the number of whole ten-thousands
     * followed by 万, plus a + when there is a remainder: 12345 gives 1万+, 20000 gives 2万 and
     * 100000 gives 10万. Anything above gives 10万+.
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "";
        } else if (count <= 9999) {
            return String.valueOf(count);
        } else if (count <= 100000) {
            return String.valueOf(count/10000).concat("万").concat((count%10000 != 0) ? "+" : "");
        } else {
            return "10万+";
        }
    }

    /**
     * Preference key with the current account id appended, so the share guide is tracked
     * separately for each account.
     */
    private String getShareGuideKey() {
        return "everhub_has_show_card_share_guide_" + AppLocator.accountManager().currentAccount().getId();
    }

    /**
     * Loads the given drawable into the guide image and records it as the tag, but only while the
     * guide is visible and is an ImageView. Error subclasses thrown while loading are logged and
     * swallowed.
     */
    private void showGuideImage(@DrawableRes int resId) {
        try {
            if (guideView != null && guideView.getVisibility() == View.VISIBLE && guideView instanceof ImageView) {
                Glide.with(this).asDrawable().load(resId).into((ImageView) guideView);
                guideView.setTag(resId);
            }
        } catch (Error error) {
            LOGGER.warn("showGuidImg error", error);
        }
    }

    /**
     * Starts the screen directly, with the same extras that createUrlIntent builds.
     */
    public static void startByUrl(Context context, String url) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(INTENT_DATA_TYPE, URL);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    /**
     * Adds the time since the last start marks to the running totals, then restarts the marks at
     * now, so two calls in a row add almost nothing the second time. For example, resumeTime 1000
     * and a call at 4000 raise stayTime by 3000 and set resumeTime to 4000. readTime only advances
     * while noteFeedsItem is set.
     */
    private void updateDurations() {
        stayTime = stayTime + (System.currentTimeMillis() - resumeTime);
        if (noteFeedsItem != null)
            readTime = readTime + (System.currentTimeMillis() - readStartTime);

        resumeTime = System.currentTimeMillis();
        if (noteFeedsItem != null) readStartTime = System.currentTimeMillis();
    }

    /**
     * Copies noteFeedsItem into the toolbar views, so callers must set noteFeedsItem first. Notes
     * already liked or saved show the last animation frame through progress 1.0. The option button
     * appears, and gets the click listener, only when the signed-in user id equals the note's user
     * id and the note is not a clipper.
     */
    void bindNoteInfo() {
        if (noteFeedsItem.hasLikedByViewer) {
            liked = true;

            likeAnim.setProgress(1.0f);
        }

        if (noteFeedsItem.hasSavedByViewer) {
            saved = true;

            saveAnim.setProgress(1.0f);
        }

        likedCountView.setText(formatCount(noteFeedsItem.likedCounter));
        savedCountView.setText(formatCount(noteFeedsItem.savedCounter));

        avatarView.setAvatarUrl(noteFeedsItem.userAvatarUrl);
        if (!TextUtils.isEmpty(noteFeedsItem.userNickname)) {
            nickNameView.setText(noteFeedsItem.userNickname);
        }

        if (getAccount().getInfo().getUserId() != noteFeedsItem.userId || isClipper){
            optionView.setVisibility(View.GONE);
        } else {
            optionView.setVisibility(View.VISIBLE);
            optionView.setOnClickListener(this);
        }
    }

    /**
     * Shows the card share guide unless this account has already finished it or the note is a
     * clipper. It runs after every page finish, so the first call inflates the stub and later
     * calls re-show the existing view with its current image.
     */
    static void showShareGuide(EverHubNoteDetailWebActivity activity) {
        if (!Prefs.getAppPrefs(Evernote.getAppContext()).getBoolean(activity.getShareGuideKey(), false) && !activity.isClipper) {
            if (activity.guideView == null) {
                activity.guideView = activity.guideStub.inflate();

                if (activity.guideView != null && activity.guideView instanceof ImageView) {
                    activity.guideView.setVisibility(View.VISIBLE);

                    // The first guide image is the starting tag; each tap reads the tag to decide
                    // the next step.
                    activity.guideView.setTag(R.drawable.ic_ever_hub_share_card_guide_1);

                    // Taps step from image 1 to 2 to 3. A tap on any other tag, normally the third
                    // image, stores the done flag, hides the view and drops the reference, so
                    // later page loads skip the guide.
                    activity.guideView.setOnClickListener(view -> {
                        if (activity.hasGuideImageTag()) {
                            switch ((Integer) activity.guideView.getTag()) {
                                case R.drawable.ic_ever_hub_share_card_guide_1:
                                    activity.showGuideImage(R.drawable.ic_ever_hub_share_card_guide_2);
                                    break;
                                case R.drawable.ic_ever_hub_share_card_guide_2:
                                    activity.showGuideImage(R.drawable.ic_ever_hub_share_card_guide_3);
                                    break;
                                default:
                                    Prefs.getAppPrefs(Evernote.getAppContext()).edit().putBoolean(activity.getShareGuideKey(), true).apply();
                                    activity.guideView.setVisibility(View.GONE);
                                    activity.guideView = null;
                                    break;
                            }
                        }
                    });
                }
            } else {
                // Reloads the image for the saved step, or the first step if the tag was lost.
                activity.guideView.setVisibility(View.VISIBLE);
                if (activity.hasGuideImageTag()) {
                    activity.showGuideImage((Integer) activity.guideView.getTag());
                } else {
                    activity.showGuideImage(R.drawable.ic_ever_hub_share_card_guide_1);
                }
            }
        }
    }

    @Override
    public void onShareDismissed() {
        // Closing the share dialog also closes this screen.
        finish();
    }

    @Override
    public void captureScreenshot(Function1<Bitmap, Unit> callback) {
        // onCreate turns on full page capture for this WebView only for clipper notes.
        webView.captureNoteBitmap(callback);
    }

    @Override
    public void onClick(View view) {
        // The token is read on every click. If the account lookup throws, the error is logged and
        // requests go out with an empty auth header.
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().currentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.like_btn:
                // Ignores taps until note details exist and any earlier like or unlike request has
                // answered.
                if (noteFeedsItem == null || likePending) {
                    return;
                }
                // Both callbacks of whichever request is sent clear this flag, so a failed request
                // also unlocks the button.
                likePending = true;

                // The current liked state picks the request: when liked it sends unlike, otherwise
                // like.
                if (liked) {
                    PostRequestBuilder unlikePost = HttpManager.getInstance().newPostRequest();
                    unlikePost.addHeader("auth", authToken);
                    unlikePost.setUrl(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unlike");
                    // Only the unlike request carries the with-clipper header.
                    unlikePost.addHeader("with-clipper", "true");
                    unlikePost.addParam("noteGuid",noteGuid);
                    unlikePost.execute(new TextResponseCallback() {
                        @Override
                        public void onFailure(int code, String response) {
                            likePending = false;
                            LOGGER.info("feeds_unlike_note" + response, null);
                        }

                        @Override
                        public void onSuccess(int code, String response) {
                            LOGGER.info("feeds_unlike_note" + response, null);

                            // On success the state is reverted: the animation goes back to frame 0
                            // and the counter drops by one, for example from 10 to 9. The new
                            // count is then broadcast on RxBus with the note guid and the kind
                            // liked.
                            likePending = false;
                            liked = false;
                            likeAnim.cancelAnimation();
                            likeAnim.setProgress(0);
                            noteFeedsItem.likedCounter--;
                            likedCountView.setText(formatCount(noteFeedsItem.likedCounter));

                            RxBus.getDefault().post(new EverhubNoteCountEvent(noteFeedsItem.noteGuid, "liked", noteFeedsItem.likedCounter));
                        }
                    });
                } else {
                    ShareDialogFragment.trackClickEvent("discover", "note_details", "click_like", noteFeedsItem.noteGuid, String.valueOf(noteFeedsItem.publishTime), isClipper);
                    PostRequestBuilder likePost = HttpManager.getInstance().newPostRequest();
                    likePost.addHeader("auth", authToken);
                    likePost.setUrl(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/like");
                    likePost.addParam("noteGuid",noteGuid);
                    likePost.execute(new TextResponseCallback() {
                        @Override
                        public void onFailure(int code, String response) {
                            likePending = false;
                            LOGGER.info("feeds_like_note" + response, null);
                        }

                        @Override
                        public void onSuccess(int code, String response) {
                            LOGGER.info("feeds_like_note" + response, null);

                            // Mirrors the unlike path: the counter rises by one, the like
                            // animation plays, and the new count is broadcast.
                            likePending = false;
                            liked = true;
                            noteFeedsItem.likedCounter++;
                            likedCountView.setText(formatCount(noteFeedsItem.likedCounter));

                            likeAnim.playAnimation();

                            RxBus.getDefault().post(new EverhubNoteCountEvent(noteFeedsItem.noteGuid, "liked", noteFeedsItem.likedCounter));
                        }
                    });
                }

                break;
            case R.id.option:
            case R.id.share:
                if (noteFeedsItem == null) {
                    return;
                }

                // Clipper shares are tracked with article type and source parameters; other shares
                // are tracked with no parameters.
                if (isClipper) {
                    HashMap<AnalyticsKey, String> map = new HashMap<>();
                    map.put(AnalyticsKey.NOTE_ID, noteGuid);
                    HashMap<String, String> eventParams = new HashMap<>();
                    eventParams.put("articletype","clipper");
                    eventParams.put("articlefrom","weixin");
                    EventTracker2.trackEventWithParams("discover", "note_details", "click_share", map,eventParams );
                } else {
                    EventTracker2.trackEvent("discover", "note_details", "click_share", null);
                }
                ShareDialogFragment.trackClickEvent("discover", "note_details", "click_share", noteFeedsItem.noteGuid);

                ShareInfo shareInfo = noteFeedsItem.shareInfo;
                // Without share info in the note details there is nothing to share, so the click
                // ends here.
                if (shareInfo == null) return;

                // The settings below are applied to the clone, not to the shareInfo object held by
                // noteFeedsItem.
                shareInfo = shareInfo.clone();
                shareInfo.enableDisplayMiniAppOnWxMsg();
                // 0 when the current account owns the note, 1 otherwise.
                final int isOwner = noteFeedsItem != null && getAccount().getId() == noteFeedsItem.userId ? 0 : 1;
                shareInfo.setPublishTime(noteFeedsItem.publishTime);
                // fromParam picks the share source; values other than 1, 2, 4, 5 and 6 leave it as
                // cloned.
                if (fromParam == 1) {
                    shareInfo.setFromEverHubNoteDetail();
                } else if (fromParam == 2){
                    shareInfo.setFromPublicNoteDetail();
                } else if (fromParam == 5) {
                    shareInfo.setFromTopicList();
                } else if (fromParam == 6 || fromParam == 4) {
                    shareInfo.setFromEverHubNoteDetail();
                }

                // Clipper shares use the common message type with the mini app display turned off
                // again, and share type 2 instead of 1.
                if (isClipper) {
                    shareInfo.setMsgTypeToCommon();
                    shareInfo.disableDisplayMiniAppOnWxMsg();
                    shareInfo.setIsClipper(true);
                } else shareInfo.setIsClipper(false);
                shareInfo.setArticleInfo(noteFeedsItem.snapshotUrl, noteFeedsItem.userNickname, noteFeedsItem.userAvatarUrl);

                shareInfo.setShareType(isClipper ? 2 : 1);

                EverHubShareTracker.INSTANCE.trackShareClick(null);
                // The id array holds share_to_homepage_layout, dialog_share_stop and
                // dialog_share_report. Its first entry becomes -1 when the viewer owns the note
                // and fromParam is 2.
                ShareDialogFragment.showShareDialog(this, shareInfo, null, new int[]{isOwner == 0 && fromParam == 2? -1 : R.id.share_to_homepage_layout, R.id.dialog_share_stop, R.id.dialog_share_report}, 0, true, noteGuid);
                break;
            case R.id.save_anim:
                if (noteFeedsItem == null) {
                    return;
                }

                // Own notes cannot be saved, and already saved notes are not sent again; only the
                // remaining case plays the animation and posts the save request.
                if (noteFeedsItem.userId == getAccount().getId()) {
                    ToastUtils.show(R.string.note_feeds_detail_cannot_save_own_note);
                } else if (noteFeedsItem.hasSavedByViewer || saved) {
                    ToastUtils.show(R.string.note_feeds_detail_has_been_saved);
                } else {
                    ShareDialogFragment.trackClickEvent("discover", "note_details", "click_save_note", noteFeedsItem.noteGuid, "", isClipper);
                    // The animation starts before the request answers, and onFailure only logs, so
                    // a failed save leaves saved unchanged.
                    saveAnim.playAnimation();

                    PostRequestBuilder post = HttpManager.getInstance().newPostRequest();
                    post.addHeader("auth", authToken);
                    post.setUrl(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/save");
                    post.addParam("noteGuid", noteGuid);
                    post.execute(new TextResponseCallback() {
                        @Override
                        public void onFailure(int code, String response) {
                            LOGGER.info("detail_save_note failed : " + response, null);
                        }

                        @Override
                        public void onSuccess(int code, String response) {
                            // preIng stays false if the body is not valid JSON, so such a response
                            // is treated as a finished save.
                            boolean preIng = false;
                            LOGGER.info("detail_save_note suc : " + response, null);
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONObject object1 = object.optJSONObject("commonResponse");
                                String commonCode = object1.optString("commonCode");
                                // A commonCode of PREING_SAVE means the save is still in progress:
                                // only a toast is shown, and the saved state is not set.
                                preIng = commonCode.equals("PREING_SAVE");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (preIng) {
                                ToastUtils.show(R.string.everhub_clipper_saving);
                            } else {
                                // noteFeedsItem.savedCounter itself is not changed. The broadcast
                                // and the label both use savedCounter + 1, so a stored 5 is shown
                                // as 6.
                                RxBus.getDefault().post(new EverhubNoteCountEvent(noteFeedsItem.noteGuid, "saved", noteFeedsItem.savedCounter + 1));
                                // View and flag updates are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saved = true;
                                        savedCountView.setText(formatCount(noteFeedsItem.savedCounter + 1));
                                        ToastUtils.show(R.string.save_success);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.user_info_title:
                if (noteFeedsItem == null) {
                    return;
                }
                // Opens the author's home page from the title bar.
                HomePageActivity.startForUser(this, noteFeedsItem.userId);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the current guide step so the drawable is resolved again for the new
        // configuration.
        if (hasGuideImageTag()) {
            showGuideImage((Integer) guideView.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_feeds_detail_web_activity);
        titleView = (TextView) findViewById(R.id.title);
        refreshView = (ImageView) findViewById(R.id.refresh);
        userInfoTitle = (LinearLayout) findViewById(R.id.user_info_title);
        avatarView = (AvatarImageView) findViewById(R.id.avatar);
        nickNameView = (TextView) findViewById(R.id.nick_name);
        optionView = (ImageView) findViewById(R.id.option);
        webView = (EverHubDetailWebView) findViewById(R.id.web_view);
        guideStub = (ViewStub) findViewById(R.id.stub_guide);

        userInfoTitle = (LinearLayout) findViewById(R.id.user_info_title);
        userInfoTitle.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        likeAnim = findViewById(R.id.like_anim);
        saveAnim = findViewById(R.id.save_anim);
        likedCountView = findViewById(R.id.liked_counts);
        savedCountView = findViewById(R.id.saved_counts);
        findViewById(R.id.like_btn).setOnClickListener(this);
        saveAnim.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        saveAnim.setProgress(1f);
        webView.evaluateJavascript("window.discoveryBridge.exec('checkTheme', 'dark')", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
        // Three bridges are registered: discoveryHandlers, commonNativeActionHandler and
        // PersonalInfoBridge. Each bridge method checks ownPage before acting, and getUserInfo
        // returns an empty JSON object to other pages.
        webView.addJavascriptInterface(new DiscoveryBridge(), "discoveryHandlers");
        webView.addJavascriptInterface(new ReportBridge(), "commonNativeActionHandler");
        webView.addJavascriptInterface(new WebActivity.PersonalInfoBridge() {
            @JavascriptInterface
            @Override
            public String getUserInfo() {
                return ownPage ? super.getUserInfo() : "{}";
            }
        }, "PersonalInfoBridge");
        webView.setWebViewClient(new WebViewRenderClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // ownPage is recomputed at the start of every page load, including navigations
                // inside the WebView, so a bridge call from a page on another host is ignored.
                ownPage = isOwnPage(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page load tries the share guide; showShareGuide itself skips the
                // guide for finished accounts and clipper notes.
                showShareGuide(EverHubNoteDetailWebActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Deep links open the matching screen instead of loading in the WebView. True is
                // returned even when no intent is resolved, so such a URL is never loaded here.
                if (DeepLinkHandler.isCommUrl(url)) {
                    Intent intent = DeepLinkHandler.getIntentForDeepLink(getAccount(), EverHubNoteDetailWebActivity.this, url);
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        log.error("shouldOverrideUrlLoading - deep link branch returned a null intent", null);
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webview, url);
                }
            }
        });
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 0 means the extra is missing, and nothing is loaded.
        int dataType = getIntent().getIntExtra(INTENT_DATA_TYPE, 0);
        if (dataType == 0) {
            return;
        }
        String url = "";
        if (dataType == URL) {
            url = getIntent().getStringExtra(INTENT_URL);

            // The guid is the last path segment, so a URL ending in /note/abc gives abc. The
            // client, version and theme query is then appended.
            String[] tokens = url.split("/");
            noteGuid = tokens[tokens.length - 1];
            url = url.concat("?client=newAndroid&everhubVersion=".concat("7")).concat("&theme=".concat(ThemeUtil.getThemeName()));
        } else if (dataType == GUID) {
            noteGuid = getIntent().getStringExtra(INTENT_GUID);

            // Builds the note page from the web host and guid, for example host +
            // /everhub/note/abc?client=newAndroid&everhubVersion=7.
            url = PreviewNoteWebActivity.getWwwHost().concat("/everhub/note/").concat(noteGuid).concat("?client=newAndroid&everhubVersion=".concat("7"));
            String params = "";
            try {
                String originUrl = getIntent().getStringExtra(INTENT_ORIGIN_URL);
                if (!TextUtils.isEmpty(originUrl)) {
                    // Each origin query parameter except noteGuid is appended as &key=value, so an
                    // origin query a=1&noteGuid=x adds &a=1. Any exception here leaves params
                    // empty.
                    Map<String, String> map = UrlUtils.getQueryParamsSafe(originUrl);
                    StringBuffer sb = new StringBuffer();
                    for (String key:map.keySet()) {
                        if (!key.equals("noteGuid")) {
                            sb.append("&");
                            sb.append(key);
                            sb.append("=");
                            sb.append(map.get(key));
                        }
                    }
                    params = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The theme parameter comes last.
            url = url.concat(params).concat("&theme=".concat(ThemeUtil.getThemeName()));

        } else if (dataType == CLIPPER) {
            // Clipper URLs are loaded unchanged, without the client, version or theme parameters.
            url = getIntent().getStringExtra(INTENT_URL);
            noteGuid = getIntent().getStringExtra(INTENT_GUID);
        } else {
            return;
        }


        HashMap<AnalyticsKey, String> map = new HashMap<>();
        map.put(AnalyticsKey.NOTE_ID, noteGuid);
        EventTracker2.trackEventWithParams("discover", "note_details", "show_note_details", map, null);
        // ownPage is set before loadUrl, so bridge calls during the first load are judged against
        // the URL being loaded.
        ownPage = isOwnPage(url);
        webView.loadUrl(url);
        // These are read after loadUrl; onPageFinished, the share guide and the click handlers
        // read them later.
        fromParam = getIntent().getIntExtra(INTENT_FROM_PARAM, 0);
        isClipper = getIntent().getBooleanExtra(INTENT_IS_CLIPPER, false);
        webView.setFullPageCapture(isClipper);
        // Clipper notes show the source URL as the title, get a reload button, and request note
        // details with the blog-note GET call. Non-clipper notes receive noteFeedsItem only
        // through setBlogNoteInfo.
        if (isClipper) {
            titleView.setText(getString(R.string.everhub_clipper_source, url));
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.reload();
                }
            });

            String authToken = "";
            try {
                authToken = AppLocator.accountManager().currentAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOGGER.error("Got Exception in doPost while building request", e);
            }

            GetRequestBuilder requestBuilder = HttpManager.getInstance().newGetRequest();
            requestBuilder.addHeader("auth", authToken);
            requestBuilder.addParam("noteGuid", noteGuid);
            requestBuilder.setUrl(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note");
            requestBuilder.execute(new TextResponseCallback() {
                @Override
                public void onFailure(int code, String response) {
                    LOGGER.info(response, null);
                }

                @Override
                public void onSuccess(int code, String response) {
                    LOGGER.info(response, null);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The blogNote object is turned back into a string and parsed into
                        // NoteFeedsItem with Gson. Read timing starts once it is set, and then the
                        // WebView and the toolbar get the details.
                        JSONObject object1 = object.optJSONObject("blogNote");

                        noteFeedsItem = NoteFeedsItem.class.cast(new Gson().fromJson(String.valueOf(object1), NoteFeedsItem.class));
                        readStartTime = System.currentTimeMillis();
                        webView.setNoteInfo(noteFeedsItem);
                        bindNoteInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            HashMap<AnalyticsKey, String> map1 = new HashMap<>();
            map1.put(AnalyticsKey.NOTE_ID, noteGuid);
            HashMap<String, String> map2 = new HashMap<>();
            map2.put("articletype","clipper");
            map2.put("articlefrom","weixin");
            EventTracker2.trackEventWithParams("discover", "note_details", "show_note_details", map1,map2);
        } else {
            // Non-clipper notes hide the refresh button but keep its space.
            refreshView.setVisibility(View.INVISIBLE);
            EventTracker2.trackEvent("discover", "note_details", "show_note_details", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity was paused, onPause already counted up to that point; otherwise the
        // final interval is added here.
        if (!paused) updateDurations();
        {
            // Reports stay time, the whole visible time in milliseconds.
            HashMap<AnalyticsKey, String> map = new HashMap<>();
            map.put(AnalyticsKey.NOTE_ID, noteGuid);
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("duration", String.valueOf(stayTime));
            EventTracker2.trackDuration("discover", "note_details", "note_details_showtime", 0L, map, map1);

            LOGGER.info("印象识堂详情页停留总时长 : " + stayTime + "ms", null);
        }

        HashMap<AnalyticsKey, String> map = new HashMap<>();
        map.put(AnalyticsKey.NOTE_ID, noteGuid);

        HashMap<String, String> map1 = new HashMap<>();
        map1.put("duration", String.valueOf(readTime));
        // Reports read time, which counts only time after the note details arrived.
        EventTracker2.trackDuration("discover", "note_details", "note_details_readtime", 0L, map, map1);

        LOGGER.info("印象识堂详情页阅读时长 : " + readTime + "ms", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the current interval before marking the activity paused.
        updateDurations();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Restarts both marks; readStartTime restarts only once note details exist.
        resumeTime = System.currentTimeMillis();
        if (noteFeedsItem != null) readStartTime = System.currentTimeMillis();
    }
    /**
     * JavaScript bridge registered as commonNativeActionHandler.
     */
    class ReportBridge {
        @JavascriptInterface
        public void showReportPage(String blogNoteId) {
            // Opens the service's report page for the given note id in a WebActivity created with
            // createCookieIntent.
            if (!ownPage) return;
            startActivity(WebActivity.createCookieIntent(
                    EverHubNoteDetailWebActivity.this,
                    Uri.parse(getAccount().getInfo().getServiceUrl() + "/page/report/" + blogNoteId),
                    true,
                    false));
        }
    }

    /**
     * JavaScript bridge registered as discoveryHandlers. WebView calls these methods off the UI
     * thread, so view work is posted with runOnUiThread.
     */
    class DiscoveryBridge {
        /**
         * Cross-fades between the title and the author header over 250 ms. With visible true, the
         * title goes from alpha 0 to 1 and the author header from 1 to 0, ending with the title
         * VISIBLE and the header GONE; false reverses both.
         */
        @JavascriptInterface
        public void notifyAvatarVisible(boolean visible) {
            if (!ownPage) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(250);
                    animatorSet.setInterpolator(new DecelerateInterpolator(2.0f));
                    ObjectAnimator oAnim1 = ObjectAnimator.ofFloat(titleView, View.ALPHA,  visible ? 0f : 1f, visible ? 1f : 0f);
                    ObjectAnimator oAnim2 = ObjectAnimator.ofFloat(userInfoTitle, View.ALPHA, visible ? 1f : 0f, !visible ? 1f : 0f);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
                            userInfoTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
                        }
                    });
                    animatorSet.playTogether(oAnim1, oAnim2);
                    animatorSet.start();
                }
            });
        }

        @JavascriptInterface
        public void openHomePage(String userId) {
            if (!ownPage) return;
            LOGGER.debug("feeds_NoteFeedsDetailWebActivity_openHomePage " + userId);
            try {
                // Non-numeric ids throw NumberFormatException and are ignored, so "123" opens user
                // 123 while "abc" does nothing.
                int intUserId = Integer.parseInt(userId);
                HomePageActivity.startForUser(EverHubNoteDetailWebActivity.this, intUserId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects a JSON object with a tagName field. Invalid JSON or an empty tagName does
         * nothing; otherwise the click is tracked with the tag and note guid, and the topic list
         * opens.
         */
        @JavascriptInterface
        public void openTagThemePage(String params) {
            if (!ownPage) return;
            JSONObject paramsJo = null;
            try {
                paramsJo = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (paramsJo == null) return;

            String tagName = paramsJo.optString("tagName");
            if (!TextUtils.isEmpty(tagName)) {
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("tag_name", tagName);
                eventParams.put("noteid", noteGuid);
                EventTracker2.trackEventWithParams("discover", "shitang_tag", "click_article_tag", null,eventParams );

                EverhubTopicListActivity.openTopic(EverHubNoteDetailWebActivity.this, tagName);
            }
        }

        /**
         * Receives the note details as JSON whose blogNote field maps to noteFeedsItem; this is
         * how non-clipper notes get their details. The UI update runs through
         * NoteDetailLoadRunnable on the UI thread, and read timing starts here.
         */
        @JavascriptInterface
        public void setBlogNoteInfo(String blogNote) {
            if (!ownPage) return;
            LOGGER.debug("feeds_NoteFeedsDetailWebActivity_setBlogNoteInfo: " + blogNote.length());
            BlogNote info = BlogNote.class.cast(new Gson().fromJson(blogNote, BlogNote.class));
            noteFeedsItem = info.blogNote;
            webView.setNoteInfo(noteFeedsItem);
            EverHubNoteDetailWebActivity.this.runOnUiThread(new NoteDetailLoadRunnable(EverHubNoteDetailWebActivity.this));
            readStartTime = System.currentTimeMillis();
        }
    }
}
