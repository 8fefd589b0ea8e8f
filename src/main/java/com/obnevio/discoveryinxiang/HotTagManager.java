/*
 * Fetches and caches the list of hot discovery tags for the current account. A single, lazily
 * created instance holds the cache. getHotTags returns that cache and starts a fetch only while it
 * is empty. fetchHotTags always requests page 0 with up to 50 tags, replaces the cache with the
 * parsed response and passes it to the callback.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.PopTagList;

import app.text.TextHelpers;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.GetRequestBuilder;
import app.http.request.RequestBuilder;

public class HotTagManager {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(HotTagManager.class);

    public interface HotTagCallback {
        void onFailure();

        void onSuccess(PopTagList hotTags);
    }

    private HotTagManager() {
    }

    public static HotTagManager getInstance() {
        return HotTagManagerHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily and only once.
     */
    private static class HotTagManagerHolder {
        private static HotTagManager INSTANCE = new HotTagManager();
    }

    /**
     * Written only on a successful response; a failed request leaves the previous value in place.
     */
    private PopTagList hotTags;

    /**
     * Returns whatever the cache holds once fetchHotTags has returned, so callers waiting on a
     * first load should take the list from the callback.
     */
    public PopTagList getHotTags(HotTagCallback callback) {
        if (hotTags == null) {
            fetchHotTags(callback);
        }
        return hotTags;
    }

    public void fetchHotTags(final HotTagCallback callback) {
        //请求地址
        String baseUrl = AppLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl();
        RequestBuilder requestBuilder = HttpManager.getInstance().newGetRequest();
        requestBuilder.setUrl(baseUrl + "/third/discovery/client/restful/public/tag/hot");
        GetRequestBuilder getRequestBuilder = (GetRequestBuilder) requestBuilder;
        getRequestBuilder.addParam("pageSize", "50");
        getRequestBuilder.addParam("pageNum", "0");
        getRequestBuilder.execute(new TextResponseCallback() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                TextHelpers.logConcatWarning("everhub_list_data 请求异常：", responseBody, LOGGER, null);
                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                TextHelpers.logConcatWarning("everhub_list_data 请求结束：", responseBody, LOGGER, null);
                // Each success replaces the cache, so a later getHotTags returns this list without
                // a new request.
                hotTags = new Gson().fromJson(responseBody, PopTagList.class);
                callback.onSuccess(hotTags);
            }
        });
    }
}
