/*
 * Shows a blog user's public homepage, which is either the signed-in user's own page or another
 * user's, as a profile header followed by a paged list of notes. Each onResume calls refreshPage,
 * which clears the note cursor and list, bumps loadGeneration and calls loadHomePage. That request
 * runs on an IO thread and delivers its result on the main thread, where it fills the adapter,
 * advances lastNoteGuid and stores the share data. The scroll listener fades the toolbar and asks
 * for further pages. On the own page a slide-up background chooser and a publish button are also
 * wired.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.Prefs;
import com.evernote.config.ConfigManager;
import com.evernote.lifecycle.LifecycleBinder;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.ToolbarUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.EverHubAccountLogOffActivity;
import com.obnevio.discoveryinxiang.EverHubFollowActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.UserHomePageInfo;
import com.obnevio.discoveryinxiang.pagemanager.EverHubShareTracker;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper;
import com.obnevio.discoveryinxiang.ui.adapter.PublicNoteAdapter;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.voicenote.R;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.PostRequestBuilder;
import app.http.request.RequestBuilder;
import app.text.TextHelpers;
import app.util.BroadcastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.internals.AnkoInternals;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends EvernoteActivity implements View.OnClickListener, HomePageHeaderHolder.ProxyClickListener, ShareDialogFragment.BitmapProvider {
    /**
     * Zero means the signed-in user's own page, because newIntent turns the current account's id
     * into 0; any other value is the visited user's id.
     */
    private int visitorUserId = 0;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout publishButton;
    private RecyclerView noteRecycler;
    LinearLayoutManager layoutManager;
    /**
     * Read by the custom LinearLayoutManager's canScrollVertically, so setting it false freezes
     * the note list while the background chooser is open.
     */
    private boolean canScroll = true;
    private PublicNoteAdapter noteAdapter;
    View bgChooseLayout;
    private RecyclerView bgRecycler;
    HomePageWallpaperAdapter wallpaperAdapter;
    private Group netErrorGroup;
    private TextView netErrorButton;

    public static Intent newIntent(Context context, int userId) {
        Intent intent = new Intent(context, HomePageActivity.class);
        if (userId == AppLocator.accountManager().getCurrentAccount().getUserId()) {
            userId = 0;
        }
        intent.putExtra("visitor_user_id", userId);
        return intent;
    }

    /**
     * Returns null when the adapter is missing or has no notes; otherwise returns a capture of a
     * single list item for sharing.
     */
    @Nullable
    private Bitmap captureBitmap() {
        if (noteAdapter != null && !noteAdapter.isNoteListEmpty()) {
            // Falls back to position 0 when no item has view type 1.
            int firstItemIndex = 0;
            for (int index = 0; index < noteAdapter.getItemCount(); index++) {
                if (noteAdapter.getItemViewType(index) == 1) {
                    firstItemIndex = index;
                    break;
                }
            }
            // The same index is passed as both start and end, so exactly one item is captured.
            Bitmap bmp = ShareBitmapHelper.INSTANCE.captureRecyclerView(noteRecycler, firstItemIndex, firstItemIndex, false);
            if (bmp != null) {
                // trim 15dp off the bottom of the capture
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight() - BroadcastUtils.dpToPx(HomePageActivity.this, 15));
            }
            return bmp;
        }

        return null;
    }

    /**
     * Relies on newIntent having mapped the current user's own id to 0.
     */
    private boolean isSelfPage() {
        return visitorUserId == 0;
    }

    /**
     * Set only from a response for another user's page; openFollowList needs it before it can open
     * that user's follow lists.
     */
    private com.obnevio.discoveryinxiang.model.BlogUser visitorBlogUser;
    /**
     * Set only on the own page from a response; the background confirm step compares against and
     * updates it.
     */
    private com.obnevio.discoveryinxiang.model.BlogUser myBlogUser;
    /**
     * Paging cursor sent to the server; empty means "first page", so the response replaces the
     * list instead of appending to it.
     */
    private String lastNoteGuid;
    /**
     * Last reported first and last visible positions, compared by onScrolled to detect changes;
     * both start at 0.
     */
    private int lastVisiblePos;
    private int firstVisiblePos;
    private EverHubShareUserInfo shareUserInfo;
    /**
     * Kept from the first response that carries one and reused afterwards; the share dialog and
     * the self-page follow list depend on it.
     */
    private ShareInfo shareInfo;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * The click is tracked even when nothing has loaded yet, but the dialog opens only once
     * shareInfo is available.
     */
    private void showShareDialog() {
        EventTracker2.trackEvent("discover", "homepage", "click_share", null);
        EverHubShareTracker.INSTANCE.trackShareClick(null);
        if (shareInfo != null) {
            shareInfo.enableDisplayMiniAppOnWxMsg();
            shareInfo.setFromUserHomePage();
            ShareDialogFragment.showDialog(HomePageActivity.this, shareInfo, shareUserInfo, new int[]{R.id.share_to_homepage_layout, R.id.dialog_share_report, R.id.dialog_share_stop}, R.string.homepage_share_to, true, "");
        }
    }

    /**
     * Set while the chooser slides in or out; the cancel, back and background handlers check it so
     * a second animation cannot start mid-way.
     */
    boolean isAnimating = false;

    /**
     * Does nothing on the visitor page, where bgChooseLayout is never looked up and stays null.
     */
    private void hideBgChooser() {
        if (bgChooseLayout == null) return;
        // Scrolling is restored before the animation starts, not when it ends.
        canScroll = true;
        isAnimating = true;
        // The avatar overlay can only be reached when the header row at position 0 is on screen.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            View firstView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            if (firstView != null && firstView.findViewById(R.id.avatar_foreground) != null) {
                View biiyView = firstView.findViewById(R.id.avatar_foreground);
                biiyView.setVisibility(View.GONE);
            }
        }
        // Slides the panel down by its own height over 500 ms, from translationY 0 to, for
        // example, 1400 px for a 1400 px panel.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(bgChooseLayout, "translationY", 0, bgChooseLayout.getHeight());
        upAnimator.setInterpolator(new DecelerateInterpolator(2f));
        upAnimator.setDuration(500);
        upAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The panel is hidden only when the slide ends, and isAnimating is cleared then,
                // which lets the next open or close go ahead.
                bgChooseLayout.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        upAnimator.start();
    }

    /**
     * True while a homepage request is in flight; blocks scroll, resume and refresh from firing
     * overlapping loads.
     */
    private boolean loading = false;
    /**
     * Bumped by refreshPage; each request captures the current value and drops any callback whose
     * value no longer matches.
     */
    private int loadGeneration = 0;

    private void loadHomePage() {
        // Guards against overlapping requests from the scroll listener, onResume and
        // pull-to-refresh; the flag is cleared in onComplete or onError of the current request,
        // or by refreshPage, which starts a new one.
        if (loading) return;
        loading = true;
        // Example: request A starts with generation 0, then a pull-to-refresh bumps the value to 1
        // and starts B. A's onComplete sees 0 != 1 and returns, so it cannot clear the loading
        // flag that belongs to B.
        final int generation = loadGeneration;
        // Because of subscribeOn(io) this body runs on an IO thread, while observeOn(main)
        // delivers onNext, onError and onComplete on the main thread. If no terminal event arrives
        // within 60 seconds, the timeout turns the silence into onError.
        Observable.create(emitter -> {
            final String serverUrl;
            serverUrl = AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl();
            TextHelpers.logMessage("serverUrl is ", serverUrl, LOGGER, null);
            String authToken;
            // A failure to read the token is logged and an empty token is sent instead of aborting
            // the request.
            try {
                authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOGGER.error("Got Exception in doPost while building request", e);
                authToken = "";
            }
            RequestBuilder request = HttpManager.getInstance().newGetRequest();
            request.setUrl(serverUrl + "/third/discovery/client/restful/public/blog-user/homepage");

            request.addHeader("with-clipper", "true");
            request.addHeader("Cookie", "auth=" + authToken);
            // Asks for ten notes per page, for both the first load and later appends.
            request.addParam("notePageSize", String.valueOf(10));
            // Sending 0 requests the signed-in user's own homepage.
            request.addParam("userId", String.valueOf(visitorUserId));
            // Only pages after the first carry the cursor.
            if (!TextUtils.isEmpty(lastNoteGuid)) {
                request.addParam("lastNoteGuid", lastNoteGuid);
            }
            request.execute(new TextResponseCallback() {
                @Override
                public void onSuccess(int i, String string) {
                    TextHelpers.logMessage("user_homepage_info 请求结束：", string, LOGGER, null);

                    netErrorGroup.setVisibility(View.GONE);
                    noteAdapter.setLoadError(false);
                    // The JSON body is parsed into UserHomePageInfo here, before it is emitted.
                    UserHomePageInfo userHomePageInfo = new Gson().fromJson(string, UserHomePageInfo.class);
                    emitter.onNext(userHomePageInfo);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(int i, String string) {
                    // A failure completes the stream without onNext, so only the spinner and
                    // loading flag are reset downstream. The list keeps its current content and
                    // the error state is shown.
                    TextHelpers.logMessage("user_homepage_info 请求异常：", string, LOGGER, null);
                    netErrorGroup.setVisibility(View.VISIBLE);
                    publishButton.setVisibility(View.GONE);
                    noteAdapter.setLoadError(true);
                    // On the own page the header can still be filled from the locally stored
                    // profile while offline.
                    if (visitorUserId == 0) {
                        noteAdapter.setBlogUser(BlogUser.convertFromCommonUserInfo(UserProfileManager.getInstance().getUserInfo()));
                    }
                    emitter.onComplete();
                }
            });
        }).compose(LifecycleBinder.bindActivitySingle(this)).observeOn(AndroidSchedulers.mainThread()).timeout(60000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(@NonNull Object object) {
                // Stale results from a request that was started before the last refresh are
                // discarded.
                if (generation != loadGeneration) return;
                UserHomePageInfo userHomePageInfo = (com.obnevio.discoveryinxiang.model.UserHomePageInfo) object;
                if (userHomePageInfo == null) {
                    LOGGER.info("user_homepage_info onNext ：userHomePageInfo is null", null);
                    return;
                }
                LOGGER.info("user_homepage_info onNext ：" + userHomePageInfo.toString(), null);
                // An inactive account leaves this page for the log-off screen and skips every
                // later step.
                if (userHomePageInfo.commonResponse != null && userHomePageInfo.commonResponse.commonCode != null && userHomePageInfo.commonResponse.commonCode.equals("USER_INACTIVE")) {
                    if (HomePageActivity.this != null) {
                        HomePageActivity.this.startActivity(AnkoInternals.createIntent(HomePageActivity.this, EverHubAccountLogOffActivity.class, new Pair[0]));
                    }
                    finish();
                    LOGGER.info("user_homepage_info onNext ：USER_INACTIVE ", null);
                    return;
                }
                // hasMoreNote gates the paging check in onScrollStateChanged.
                noteAdapter.setHasMoreNote(userHomePageInfo.hasMoreNote);
                if (userHomePageInfo.blogUser != null) {
                    // Published and saved counts are stored in the default preferences on every
                    // response that carries a blog user, including visitor pages.
                    long publishedCount = userHomePageInfo.blogUser.publishCounter;
                    Prefs.getDefaultPrefs().edit().putLong("pref_key_published_note_counts", publishedCount).apply();

                    long savedCount = userHomePageInfo.blogUser.savedCounter;
                    Prefs.getDefaultPrefs().edit().putLong("pref_key_saved_note_counts", savedCount).apply();
                    noteAdapter.setBlogUser(userHomePageInfo.blogUser);

                    // Own-page data is also saved through UserProfileManager, which is what
                    // onFailure later reads back.
                    if (visitorUserId == 0) {
                        myBlogUser = userHomePageInfo.blogUser;
                        UserProfileManager.getInstance().saveUserInfo(userHomePageInfo.blogUser);
                    } else {
                        visitorBlogUser = userHomePageInfo.blogUser;
                    }
                }

                // An empty cursor means this is the first page after a refresh, so the list is
                // replaced; otherwise the new notes are appended.
                if (TextUtils.isEmpty(lastNoteGuid)) {
                    noteAdapter.setNotes(userHomePageInfo.blogNote);
                } else {
                    noteAdapter.appendNotes(userHomePageInfo.blogNote);
                }
                // An empty or null page leaves the cursor as it was.
                if (userHomePageInfo.blogNote != null && userHomePageInfo.blogNote.size() != 0) {
                    // The guid of the item that getOffsetItem returns for offset -1 becomes the
                    // cursor for the next request.
                    NoteFeedsItem offsetItem = (NoteFeedsItem) TextHelpers.getOffsetItem(userHomePageInfo.blogNote, -1);
                    lastNoteGuid = offsetItem.noteGuid;
                }

                // With notes present the publish prompt is hidden; with none, it appears only on
                // the own page.
                if (!noteAdapter.isNoteListEmpty()) {
                    publishButton.setVisibility(View.GONE);
                    noteAdapter.notifyDataSetChanged();
                } else {
                    publishButton.setVisibility(visitorUserId == 0 ? View.VISIBLE : View.GONE);
                }

                if (shareInfo == null) {
                    shareInfo = userHomePageInfo.shareInfo;
                }
                if (userHomePageInfo.blogUser != null) {
                    // The third count passed in is liked plus saved; for example, 12 likes and 3
                    // saves give 15.
                    shareUserInfo = new EverHubShareUserInfo(userHomePageInfo.blogUser, userHomePageInfo.blogUser.getFollowedCounter(),
                            userHomePageInfo.blogUser.getFollowingCounter(),
                            userHomePageInfo.blogUser.getLikedCounterCounter() + userHomePageInfo.blogUser.savedCounter,
                            userHomePageInfo.blogUser.publishCounter);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Stale errors are ignored so they cannot reset the state of a newer request.
                if (generation != loadGeneration) return;
                loading = false;
                LOGGER.info("user_homepage_info 请求结束 onError ：" + e.getMessage(), null);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                // Clears the flag that allows the next page or refresh, and stops the
                // pull-to-refresh spinner.
                if (generation != loadGeneration) return;
                loading = false;

                swipeRefresh.setRefreshing(false);

            }
        });
    }

    /**
     * Restarts loading from the first page; this runs on every onResume, from pull-to-refresh and
     * from the network-error button.
     */
    private void refreshPage() {
        // Removing before adding keeps exactly one copy of the listener registered, however many
        // times this runs.
        noteRecycler.removeOnScrollListener(scrollListener);
        noteRecycler.addOnScrollListener(scrollListener);
        lastNoteGuid = "";
        noteAdapter.clearNotes();
        // The generation is bumped and the flag cleared, so a request still in flight is both
        // ignored and no longer blocks the new load.
        loadGeneration++;
        loading = false;

        loadHomePage();
    }

    /**
     * These static entry points all go through newIntent, so the caller's own id always opens the
     * self page.
     */
    public static void startForUser(Context context, int userId) {
        context.startActivity(newIntent(context, userId));
    }

    public static Intent createIntent(Context context, int userId) {
        return newIntent(context, userId);
    }

    public static void start(Context context, int userId) {
        startForUser(context, userId);
    }

    public static void launch(Context context, int userId) {
        startForUser(context, userId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        // The page closes itself when the remote flag is off; the default is off.
        if (!ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
            finish();
        }
        final Intent intent = getIntent();
        visitorUserId = intent.getIntExtra("visitor_user_id", 0);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.pull_to_refresh);
        // The spinner shows at once; the first request is started by onResume, not here.
        swipeRefresh.setRefreshing(true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                refreshPage();
            }
        });

        publishButton = findViewById(R.id.publish_note_btn);
        noteRecycler = findViewById(R.id.open_note_rv);
        bgRecycler = findViewById(R.id.bg_rv);
        netErrorGroup = findViewById(R.id.net_error_layout);
        netErrorGroup.setVisibility(View.GONE);
        netErrorButton = findViewById(R.id.net_error_btn);
        netErrorButton.setOnClickListener(this);
        // Publish and background chooser controls are only wired on the own page. bgChooseLayout
        // stays null for visitors, and the null checks elsewhere rely on that.
        if (visitorUserId == 0) {
            publishButton.setOnClickListener(this);
            findViewById(R.id.bg_choose_cancel).setOnClickListener(this);
            findViewById(R.id.bg_choose_confirm).setOnClickListener(this);

            bgChooseLayout = findViewById(R.id.bg_choose_layout);
            bgChooseLayout.setVisibility(View.INVISIBLE);
            bgChooseLayout.setVisibility(View.GONE);
        } else {
            publishButton.setVisibility(View.GONE);
        }

        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_white);
        toolbar.setNavigationIcon(drawable);


        // Scrolling is controlled through canScroll, which the background chooser toggles.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return canScroll;
            }
        };
        noteRecycler.setLayoutManager(layoutManager);
        noteAdapter = new PublicNoteAdapter(layoutManager);
        noteRecycler.setAdapter(noteAdapter);
        noteAdapter.setSelfPage(visitorUserId == 0);
        noteAdapter.setProxyClickListener(this);


        // Fades the toolbar with the scroll offset, reports visible-item changes to the adapter
        // and triggers paging.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int y = noteRecycler.computeVerticalScrollOffset();
                // Alpha is the offset divided by the action bar height; for example, 28 px over a
                // 56 px bar gives 0.5.
                toolbar.setAlpha((y * 1f) / ToolbarUtils.getActionBarSize(HomePageActivity.this));
                if (noteRecycler.computeVerticalScrollOffset() > 0) {
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
                noteAdapter.handleScroll();

                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Skips when there is no layout yet or the visible range has not changed.
                if (firstPosition == -1 || lastPosition == -1 || (firstPosition == firstVisiblePos && lastPosition == lastVisiblePos)) {
                    return;
                }

                // Scrolling down reports the new first item, and scrolling up reports the new last
                // one. For example, going from 2..5 to 3..6 reports 3, while going from 3..6 back
                // to 2..5 reports 5.
                if (firstVisiblePos < firstPosition) {
                    noteAdapter.onVisibleItemChanged(firstPosition, false);
                } else {
                    noteAdapter.onVisibleItemChanged(lastPosition, false);
                }

                firstVisiblePos = firstPosition;
                lastVisiblePos = lastPosition;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No further page is requested once the server has said there are no more notes.
                if (!noteAdapter.hasMoreNote()) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) noteRecycler.getLayoutManager();
                LOGGER.info("NoteFeedsFragment " + layoutManager.findLastCompletelyVisibleItemPosition() + "  " + noteAdapter.getItemCount(), null);
                // load the next page once the last item is fully shown
                if (layoutManager.findLastCompletelyVisibleItemPosition() == noteAdapter.getItemCount() - 1) {
                    // The loading guard prevents duplicate requests when several scroll-state
                    // changes arrive before the page returns.
                    loadHomePage();
                }
            }
        };
        noteRecycler.addOnScrollListener(scrollListener);

        bgRecycler.setLayoutManager(new LinearLayoutManager(this));
        wallpaperAdapter = new HomePageWallpaperAdapter();
        bgRecycler.setAdapter(wallpaperAdapter);
        toolbar.setAlpha(1);
        toolbar.setVisibility(View.GONE);
        EventTracker2.trackEvent("discover", "homepage", "show_homepage", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noteRecycler.removeOnScrollListener(scrollListener);
    }

    /**
     * Also receives header clicks forwarded through onProxyClick; any view id not listed here
     * throws IllegalStateException.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.publish_note_btn:
                intent = new Intent();
                // Opens the main screen with fixed fragment and filter extras, then closes this
                // page.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(HomePageActivity.this, VoiceMainActivity.class);

                intent.putExtra("FILTER_BY", 8);
                startActivity(intent);
                finish();
                break;
            case R.id.edit:
                EventTracker2.trackEvent("discover", "homepage", "click_edit", null);
                intent = new Intent();
                intent.setClass(HomePageActivity.this, NewProfileActivity.class);
                AppLocator.accountManager().setAccountToIntent(intent, getAccount());
                startActivity(intent);
                break;
            case R.id.net_error_btn:
                refreshPage();
                break;
            case R.id.bg_choose_cancel:
                //收起
                if (bgChooseLayout != null && bgChooseLayout.getVisibility() == View.VISIBLE && !isAnimating) {
                    hideBgChooser();
                }
                break;
            case R.id.background:
            case R.id.scrollable_toolbar:
                EventTracker2.trackEvent("discover", "homepage", "click_background", null);
                // Opens the chooser only when it exists, is not already showing and is not
                // animating.
                if (bgChooseLayout != null && bgChooseLayout.getVisibility() != View.VISIBLE && !isAnimating) {

                    // Wallpapers are fetched once, while the list is still empty, with a
                    // two-second timeout.
                    if (wallpaperAdapter.getItemCount() == 0) {
                        Observable.create(new HomepageBackgroundSource(HomePageActivity.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .timeout(2000, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .subscribe(new HomepageBackgroundObserver(HomePageActivity.this));
                    }

                    if (this.bgChooseLayout != null) {
                        canScroll = false;
                        isAnimating = true;
                        // The panel height is the screen height minus the window y of the header's
                        // white_bg. For example, 2000 minus 600 gives 1400. It stays 0 when the
                        // header row is not at position 0.
                        int height = 0;
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            View firstView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                            if (firstView != null && firstView.findViewById(R.id.white_bg) != null) {
                                View biiyView = firstView.findViewById(R.id.white_bg);
                                int[] location = new int[2];
                                biiyView.getLocationInWindow(location);
                                height = (int) (DeviceHelper.getScreenHeight() - location[1]);
                            }
                        }
                        TextHelpers.logIntMessage("calBgChooseLayoutHeight : ", height, LOGGER, null);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.bgChooseLayout.getLayoutParams();
                        layoutParams.height = height;
                        this.bgChooseLayout.setLayoutParams(layoutParams);

                        // Slides the panel up from its full height to translationY 0 over 500 ms;
                        // scrolling stays frozen until hideBgChooser runs.
                        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(this.bgChooseLayout, "translationY", height, 0);
                        downAnimator.setInterpolator(new DecelerateInterpolator(2f));
                        downAnimator.setDuration(500);
                        downAnimator.addListener(new HomeAvatarAnimationListener(HomePageActivity.this));
                        downAnimator.start();
                    }
                }
                break;

            case R.id.bg_choose_confirm:
                // Acts only once the own blog user has loaded and the chosen wallpaper differs
                // from the current one.
                if (myBlogUser != null && !TextUtils.equals(wallpaperAdapter.getSelectedWallpaper(), myBlogUser.backgroundImageUrl)) {
                    myBlogUser.backgroundImageUrl = wallpaperAdapter.getSelectedWallpaper();
                    // The header is updated locally before the server call, without waiting for
                    // the result.
                    noteAdapter.setBlogUser(myBlogUser);

                    //请求
                    String backgroundUrl = wallpaperAdapter.getSelectedWallpaper();
                    String authToken;
                    try {
                        authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
                    } catch (Exception e) {
                        LOGGER.error("Got Exception in doPost while building request", e);
                        authToken = "";
                    }
                    // Only the background flag is true, so the request asks for just the
                    // background image URL to be changed.
                    JSONObject param = new JSONObject();
                    try {
                        param.put("isNicknameSet", false);
                        param.put("isIntroductionSet", false);
                        param.put("isAvatarUrlSet", false);
                        param.put("backgroundImageUrl", backgroundUrl);
                        param.put("isBackgroundImageUrlSet", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PostRequestBuilder request = HttpManager.getInstance().newPostRequest();
                    request.setJsonBody(param);
                    // The token travels in an auth header here, unlike the Cookie header used by
                    // loadHomePage.
                    request.addHeader("auth", authToken);
                    final String serverUrl = getAccount().getInfo().getServiceUrl();
                    request.setUrl(serverUrl + "/third/profile/public/restful/public-user-profile");
                    request.execute(new FeedsBackgroundUrlCallback(HomePageActivity.this));
                    // The chooser closes right away, whatever the result of the POST.
                    hideBgChooser();
                }
                break;

            case R.id.tv_fans_num:
            case R.id.tv_fans_title:
                // Follow-list types: 1 and 2 are fans on the own and visitor pages, 3 and 4 are
                // following on the own and visitor pages.
                openFollowList(isSelfPage() ? 1 : 2);
                break;

            case R.id.tv_focus_num:
            case R.id.tv_focus_title:
                openFollowList(isSelfPage() ? 3 : 4);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());

        }
    }

    /**
     * On a visitor page nothing opens until a response has filled visitorBlogUser.
     */
    private void openFollowList(int type) {
        if (isSelfPage()) {
            // When the user has no followers, a capture of the first note is attached to shareInfo
            // before the share page opens.
            if (shareInfo != null && shareUserInfo != null && shareUserInfo.getFollowedCount() == 0) {
                shareInfo.setBmp(captureBitmap());
            }
            EverHubFollowActivity.Companion.startSharePage(this, type, shareInfo, shareUserInfo);
        } else if (visitorBlogUser != null) {
            EverHubFollowActivity.Companion.startFollowPage(this, type, String.valueOf(visitorBlogUser.userId),
                    visitorBlogUser.encryptedUserId);
        }
    }

    /**
     * Lets header views inside the adapter reuse this activity's click handling.
     */
    @Override
    public void onProxyClick(View proxy) {
        onClick(proxy);
    }

    /**
     * The share item opens the share dialog; every other item goes to the base handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            showShareDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.home_page_menu;
    }

    /**
     * Gives the share item the same handling through the toolbar menu callback.
     */
    public void onToolbarMenuItemClick(MenuItem item) {
        handleMenuItem(item);
    }

    public void handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            showShareDialog();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Supplies the capture to the share dialog when it asks for an image.
     */
    @Override
    @Nullable
    public Bitmap getShareBitmap() {
        return captureBitmap();
    }

    /**
     * Back closes an open, settled background chooser first; otherwise it leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (bgChooseLayout != null && bgChooseLayout.getVisibility() == View.VISIBLE && !isAnimating) {
            hideBgChooser();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reloads from the first page every time the page comes to the foreground, which is also how
     * the first load happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPage();
    }
}
