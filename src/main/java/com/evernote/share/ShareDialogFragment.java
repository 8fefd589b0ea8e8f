/*
 * Shows a bottom panel that shares one ShareInfo through a row of channels and offers extra rows.
 * show packs every input into the fragment arguments, and onCreateView reads them back, wires the
 * rows and decides which optional rows and whether the picture row appear. onClick routes each
 * row: a channel row goes to share, which either sends the link card and closes, or, while the
 * picture row is on, gets a bitmap from the host activity and sends it as an image through
 * sharePicture. The stop row posts a request in stopSharing and closes only once it succeeds.
 */
package com.evernote.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.share.channel.ShareType;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.voicenote.R;

import java.util.HashMap;

import app.http.HttpManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.melsatia.TextResponseCallback;
import share.dispatch.ShareManager;

/**
 * The share panel of the discovery pages (a published note, a user's home page, a follow list):
 * the share channels, the optional rows that the caller names (publish to home page, report, stop
 * sharing) and, when the screen can draw itself, a row that shares the screen as a picture.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /** A screen that can hand the panel a picture of itself. */
    public interface BitmapProvider {
        @Nullable
        Bitmap getShareBitmap();
    }

    /** The name the follow list gives the same picture provider. */
    public interface ShareBitmapProvider extends BitmapProvider {
    }

    /** Told when the shared note stopped being shared, so the screen showing it can close. */
    public interface DismissListener {
        void onShareDismissed();
    }

    /** A screen that draws its picture later and hands it to the callback. */
    public interface ScreenshotListener {
        void captureScreenshot(Function1<Bitmap, Unit> callback);
    }

    private static final String TAG = "ShareDialogFragment";
    /**
     * All inputs travel in the arguments bundle, which the fragment framework keeps when the panel
     * is recreated.
     */
    private static final String ARG_SHARE_INFO = "share_info";
    private static final String ARG_USER_INFO = "share_user_model";
    private static final String ARG_OPTION_IDS = "option_ids";
    private static final String ARG_TITLE = "title_res";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_NOTE_GUID = "note_guid";
    /** The thumbnail and picture are kept near the channels' 300 KB limit. */
    private static final int MAX_PICTURE_BYTES = 300 * 1024;
    /**
     * Opaque light green background of the picture row while it is on.
     */
    private static final int PICTURE_ON_COLOR = 0xFFDDF3E6;

    private ShareInfo shareInfo;
    private String noteGuid;
    /** Set by the picture row: the channels then send the screen's picture. */
    private boolean shareAsPicture;

    /**
     * Shows the panel over the activity. optionIds name the optional rows to show
     * (R.id.share_to_homepage_layout, R.id.dialog_share_report, R.id.dialog_share_stop; -1 is no
     * row); titleRes 0 shows no title; noteGuid is the shared note, empty for a page that is no
     * note.
     */
    public static void show(Activity activity, ShareInfo info, @Nullable EverHubShareUserInfo userInfo, int[] optionIds,
                            @StringRes int titleRes, boolean cancelable, String noteGuid) {
        // Returns without showing anything when the host cannot supply a support fragment manager,
        // is already finishing, or there is nothing to share.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || info == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHARE_INFO, info);
        args.putSerializable(ARG_USER_INFO, userInfo);
        args.putIntArray(ARG_OPTION_IDS, optionIds);
        args.putInt(ARG_TITLE, titleRes);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putString(ARG_NOTE_GUID, noteGuid);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    /**
     * Forwards to show unchanged, as does showShareDialog.
     */
    public static void showDialog(Activity activity, ShareInfo info, @Nullable EverHubShareUserInfo userInfo, int[] optionIds,
                                  @StringRes int titleRes, boolean cancelable, String noteGuid) {
        show(activity, info, userInfo, optionIds, titleRes, cancelable, noteGuid);
    }

    public static void showShareDialog(Activity activity, ShareInfo info, @Nullable EverHubShareUserInfo userInfo, int[] optionIds,
                                       @StringRes int titleRes, boolean cancelable, String noteGuid) {
        show(activity, info, userInfo, optionIds, titleRes, cancelable, noteGuid);
    }

    /**
     * An empty or null note id is logged as a single space, so the noteid parameter is present on
     * every event.
     */
    public static void trackClickEvent(String category, String action, String label, String noteGuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("noteid", TextUtils.isEmpty(noteGuid) ? " " : noteGuid);
        EventTracker2.trackEventWithParams(category, action, label, null, params);
    }

    public static void trackClickEvent(String category, String action, String label, String noteGuid, String publishTime,
                                       boolean isClipper) {
        HashMap<String, String> params = new HashMap<>();
        params.put("noteid", TextUtils.isEmpty(noteGuid) ? " " : noteGuid);
        // publish_time is added only when non-empty; is_clipper is always sent, as "1" or "0".
        if (!TextUtils.isEmpty(publishTime)) {
            params.put("publish_time", publishTime);
        }
        params.put("is_clipper", isClipper ? "1" : "0");
        EventTracker2.trackEventWithParams(category, action, label, null, params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The platform title bar is removed; the layout's own title view is used instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws when there are none, so the panel has to be built through show.
        Bundle args = requireArguments();
        shareInfo = (ShareInfo) args.getSerializable(ARG_SHARE_INFO);
        noteGuid = args.getString(ARG_NOTE_GUID, "");
        // Without a stored flag the panel can be cancelled.
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
        View view = inflater.inflate(R.layout.dialog_share_fragment, container, false);

        TextView title = view.findViewById(R.id.share_dialog_title);
        int titleRes = args.getInt(ARG_TITLE, 0);
        if (titleRes != 0) {
            title.setText(titleRes);
        } else {
            title.setVisibility(View.GONE);
        }
        // The channel rows and the close row are always wired, whatever the caller asked for.
        for (int id : new int[]{R.id.dialog_share_wechat, R.id.dialog_share_moment, R.id.dialog_share_qq,
                R.id.dialog_share_qzone, R.id.dialog_share_weibo, R.id.dialog_share_link, R.id.dialog_share_dismiss}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Optional rows are shown only when the caller names them; publishing and stopping need a
        // note, so pages that are no note never show them.
        int[] optionIds = args.getIntArray(ARG_OPTION_IDS);
        // Example: optionIds {R.id.share_to_homepage_layout, -1} with noteGuid "g1" shows only the
        // publish row; the same ids with an empty noteGuid show none of the three.
        for (int id : new int[]{R.id.share_to_homepage_layout, R.id.dialog_share_report, R.id.dialog_share_stop}) {
            View row = view.findViewById(id);
            boolean named = false;
            if (optionIds != null) {
                for (int optionId : optionIds) {
                    named |= optionId == id;
                }
            }
            row.setVisibility(named && !TextUtils.isEmpty(noteGuid) ? View.VISIBLE : View.GONE);
            // A hidden row still gets the listener, but a GONE view receives no clicks.
            row.setOnClickListener(this);
        }
        View picture = view.findViewById(R.id.share_dialog_picture);
        Activity host = getActivity();
        // The picture row appears only when the host can produce a bitmap in one of the two ways,
        // so shareAsPicture can only be switched on for such hosts.
        picture.setVisibility(host instanceof BitmapProvider || host instanceof ScreenshotListener ? View.VISIBLE : View.GONE);
        picture.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Placed at the bottom of the screen, full width, as tall as its content.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each channel row maps to one ShareType and its own analytics label.
        if (id == R.id.dialog_share_wechat) {
            share(ShareType.WECHAT, "click_wechat");
        } else if (id == R.id.dialog_share_moment) {
            share(ShareType.MOMENTS, "click_moments");
        } else if (id == R.id.dialog_share_qq) {
            share(ShareType.QQ, "click_qq");
        } else if (id == R.id.dialog_share_qzone) {
            share(ShareType.QZONE, "click_qzone");
        } else if (id == R.id.dialog_share_weibo) {
            share(ShareType.WEIBO, "click_weibo");
        } else if (id == R.id.dialog_share_link) {
            share(ShareType.CopyLink, "click_copy_link");
        } else if (id == R.id.share_dialog_picture) {
            // A second tap turns the picture mode off again.
            shareAsPicture = !shareAsPicture;
            // A light green row marks that the channels will send the picture.
            v.setBackgroundColor(shareAsPicture ? PICTURE_ON_COLOR : Color.TRANSPARENT);
        } else if (id == R.id.share_to_homepage_layout) {
            trackClickEvent("discover", "share", "click_publish", noteGuid);
            startActivity(PreviewNoteWebActivity.newIntent(requireContext(), noteGuid));
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_share_report) {
            trackClickEvent("discover", "share", "click_report", noteGuid);
            // The report page is the account's service URL followed by /page/report/ and the note
            // id, opened in whatever app handles ACTION_VIEW.
            String serviceUrl = AppLocator.accountManager().getAccount().getInfo().getServiceUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl + "/page/report/" + noteGuid)));
            dismissAllowingStateLoss();
        } else if (id == R.id.dialog_share_stop) {
            trackClickEvent("discover", "share", "click_stop_sharing", noteGuid);
            // The panel stays open here; stopSharing closes it only when the request succeeds.
            stopSharing();
        } else if (id == R.id.dialog_share_dismiss) {
            dismissAllowingStateLoss();
        }
    }

    /** Sends the share to the channel, as the screen's picture when the picture row is on. */
    private void share(final ShareType type, String label) {
        // Logged before the checks below, so a click is recorded even when nothing is sent.
        trackClickEvent("discover", "share", label, noteGuid);
        final Activity activity = getActivity();
        // Without a host or share data nothing is sent and the panel stays open.
        if (activity == null || shareInfo == null) {
            return;
        }
        // The link card path closes the panel at once; the picture paths close it in sharePicture.
        if (!shareAsPicture) {
            ShareManager.getInstance().share(activity, type, shareInfo);
            dismissAllowingStateLoss();
        } else if (activity instanceof BitmapProvider) {
            // A host that implements both interfaces is asked through BitmapProvider, which
            // answers at once.
            sharePicture(activity, type, ((BitmapProvider) activity).getShareBitmap());
        } else if (activity instanceof ScreenshotListener) {
            ((ScreenshotListener) activity).captureScreenshot(bitmap -> {
                sharePicture(activity, type, bitmap);
                return Unit.INSTANCE;
            });
        }
    }

    private void sharePicture(Activity activity, ShareType type, @Nullable Bitmap bitmap) {
        // A missing bitmap shows a toast and leaves the panel open, so another channel can be
        // tried or the picture row switched off.
        if (bitmap == null) {
            ToastUtils.show(R.string.share_dialog_picture_failed);
            return;
        }
        // Only title, summary and target URL are copied into the image share; the other fields of
        // shareInfo are not carried over.
        ShareInfo picture = new ShareInfo(shareInfo.title, shareInfo.summary, shareInfo.targetUrl);
        picture.msgType = ShareInfo.MSG_TYPE_IMG;
        // The full picture and the thumbnail bytes are both produced with MAX_PICTURE_BYTES as
        // their size limit.
        picture.setBmp(DeviceHelper.compressBitmap(bitmap, MAX_PICTURE_BYTES));
        picture.thumbData = DeviceHelper.compressToBytes(bitmap, MAX_PICTURE_BYTES);
        ShareManager.getInstance().share(activity, type, picture);
        dismissAllowingStateLoss();
    }

    /** Takes the note off the discovery pages; the screen showing it is then told to close. */
    private void stopSharing() {
        // Starts empty, so a failed token lookup still lets the request be sent.
        String auth = "";
        try {
            auth = AppLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            // sent with an empty auth header, which the server refuses
        }
        // The host is captured before the request, so the callbacks do not rely on the fragment
        // still being attached when the answer arrives.
        final Activity activity = getActivity();
        // POSTs the note id, with the token in the auth header, to the account's service URL plus
        // the unpublish path.
        HttpManager.getInstance()
                .newPostRequest()
                .addHeader("auth", auth)
                .addParam("noteGuid", noteGuid)
                .setUrl(AppLocator.accountManager().getAccount().getInfo().getServiceUrl()
                        + "/third/discovery/client/restful/public/blog-note/unpublish")
                .execute(new TextResponseCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // On success the panel closes first, then the host is told, if it
                        // implements DismissListener.
                        ToastUtils.show(R.string.unpublish_suc_toast);
                        dismissAllowingStateLoss();
                        if (activity instanceof DismissListener) {
                            ((DismissListener) activity).onShareDismissed();
                        }
                    }

                    @Override
                    public void onFailure(int code, String response) {
                        // Failure only shows a toast; the panel stays open, so the stop row can be
                        // tapped again.
                        ToastUtils.show(R.string.share_dialog_stop_failed);
                    }
                });
    }
}
