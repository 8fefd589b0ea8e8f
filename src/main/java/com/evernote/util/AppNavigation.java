package com.evernote.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.market.MarketLauncher;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Update checks against the app's update channel: the channel version this install came with
 * (assets, or the one saved at start) is compared with the one the channel publishes, and the
 * channel's list of stores is kept for opening the store page.
 */
public class AppNavigation {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(AppNavigation.class);
    static final TaggedLogger LOG = LOGGER;

    private static final AppNavigation INSTANCE = new AppNavigation();

    /** Told whether the channel has a newer version than this install. */
    public interface UpdateCheckCallback {
        void onUpdateAvailable();

        void onNoUpdate();
    }

    /** Told whether an update can be offered; onDismissed when the check could not finish. */
    public interface NavigationListener {
        void onResult(boolean updateAvailable);

        void onDismissed();
    }

    /** Told the channel's stores each time their list is fetched. */
    public interface ResultListener {
        void onResult(Result result);

        void onEmpty();
    }

    /** The channel version file: {"version": "12"}. */
    static class ChannelVersionFile {
        @SerializedName("version")
        String a;
    }

    /** One store of the channel's list. */
    public static class Entry {
        @SerializedName("name")
        public String name;
        @SerializedName("package")
        public String packageName;
    }

    /** The stores of the channel and how they are shown (mode 2: none to choose from). */
    public static class Result {
        public final List<Entry> entries;
        public final int mode;

        Result(List<Entry> entries, int mode) {
            this.entries = entries;
            this.mode = mode;
        }
    }

    volatile int channelVersion = -1;
    volatile List results;
    ResultListener resultListener;
    int mode;

    /** The version this install came with: the one saved at start, else the bundled one. */
    private Single<Integer> localVersion() {
        Single<Integer> saved = Single.fromCallable(new UpdateChannelVersionCallable(this)).onErrorReturn(new ErrorToMinusOne(this));
        Single<Integer> bundled = Single.fromCallable(new ChannelVersionReader(this)).onErrorReturn(new ErrorToMinusOne(this));
        return saved.zipWith(bundled, (a, b) -> a >= 0 ? a : b);
    }

    @SuppressWarnings("unchecked")
    private Single<Boolean> isUpdateAvailable() {
        Single<Integer> remote = Single.fromCallable(new ChannelVersionDownloader(this)).onErrorReturn(new ErrorCodeMapper(this));
        return localVersion().zipWith(remote, (local, published) -> published >= 0 && published > local);
    }

    /** Checks the channel for a newer version and tells the callback on the main thread. */
    public static void checkForUpdate(Activity activity, UpdateCheckCallback callback, int mode) {
        INSTANCE.mode = mode;
        INSTANCE.isUpdateAvailable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(available -> {
                    if (available) {
                        callback.onUpdateAvailable();
                    } else {
                        callback.onNoUpdate();
                    }
                }, error -> callback.onNoUpdate());
    }

    public static void checkForUpgrade(Activity activity, UpdateCheckCallback callback, int mode) {
        checkForUpdate(activity, callback, mode);
    }

    /** Tells the listener whether an update can be offered, or onDismissed when the check fails. */
    public static void showDialog(Context context, NavigationListener listener) {
        INSTANCE.isUpdateAvailable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResult, error -> listener.onDismissed());
    }

    /** Opens the store page of the app in the first store installed. */
    public static void openStoreForPackage(Context context, String packageName, int mode) {
        LOGGER.debug("openStoreForPackage " + packageName + " mode " + mode, null);
        MarketLauncher.openAppMarket();
    }

    /** Saves the bundled channel version on the first start, for later checks. */
    public static void onAppInit(Application application) {
        Single.fromCallable(new ChannelVersionReader(INSTANCE))
                .subscribeOn(Schedulers.io())
                .subscribe(version -> {
                    android.content.SharedPreferences prefs = application.getSharedPreferences("update_channel_info", 0);
                    if (version >= 0 && !prefs.contains("channel_version_key")) {
                        prefs.edit().putInt("channel_version_key", version).apply();
                    }
                }, error -> LOGGER.warn("onAppInit - no channel version", error));
    }

    /** Refreshes the channel's list of stores while the app is in the background. */
    public static void onAppBackground(Application application) {
        INSTANCE.loadChannels(INSTANCE.mode, true);
    }

    @SuppressWarnings("unchecked")
    void loadChannels(int suggestedMode, boolean refresh) {
        Single.fromCallable(new ChannelInfoFetcher(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListResultConsumer(this, suggestedMode, refresh),
                        error -> LOGGER.warn("loadChannels failed", (Throwable) error));
    }

    void updateMode(int mode) {
        this.mode = mode;
    }

    static boolean isEmptyList(AppNavigation owner, List list) {
        return list == null || list.isEmpty();
    }

    @SuppressWarnings("unchecked")
    static Result buildResult(AppNavigation owner, int mode) {
        return new Result(owner.results, mode);
    }

    static Context context() {
        return Evernote.getAppContext();
    }
}
