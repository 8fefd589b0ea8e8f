/*
 * Fetches card-holder data from the discovery service and keeps it in memory per holder id, so a
 * holder is not requested again while a load runs or after one succeeded. getCardGroup is the
 * entry point: it returns a cached result at once, or starts loadCardGroup and returns null, with
 * the result delivered later through CardGroupCallback. Two maps share the state: loadStates
 * records whether a holder is loading, loaded or failed, and cardGroupInfos holds the parsed
 * results. A failed load stores no result, so the next getCardGroup for that holder starts over.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.RequestBuilder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CardGroupRepository {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(CardGroupRepository.class);

    /**
     * Parsed results keyed by holder id; an entry exists only after a successful load.
     */
    private HashMap<Integer, CardGroupInfo> cardGroupInfos = new HashMap<>();
    /**
     * Progress of each holder's load; a holder with no entry has never been requested.
     */
    private HashMap<Integer, LoadState> loadStates = new HashMap<>();

    /**
     * Created when getInstance first touches this holder class, giving one shared repository.
     */
    private static class InstanceHolder {
        private static CardGroupRepository instance = new CardGroupRepository();
    }

    public static CardGroupRepository getInstance() {
        return InstanceHolder.instance;
    }

    private CardGroupRepository() {

    }

    public interface CardGroupCallback{
        public void onLoaded(CardGroupInfo info);
    }

    private enum LoadState{
        LOADING,
        LOADED,
        FAILED,
    }

    public void loadCardGroup(final int holderId, final CardGroupCallback callback){

        // Marking LOADING before the request keeps getCardGroup from starting a second request for
        // the same holder while this one runs.
        loadStates.put(holderId, LoadState.LOADING);

        Observable.create(new ObservableOnSubscribe<CardGroupInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<CardGroupInfo> emitter) throws Exception {
                final String serverUrl = AppLocator.accountManager().getAccount().getInfo().getServiceUrl();
                LOG.warning("serverUrl is " + serverUrl, null);
                // If the token cannot be read, the request still goes out with an empty auth
                // cookie.
                String authToken = "";
                try {
                    authToken = AppLocator.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception ex) {
                    LOG.error("Got Exception in doPost while building request", ex);
                }

                String url = serverUrl + "/third/discovery/client/restful/public/discovery/card-holder";
                RequestBuilder request = HttpManager.getInstance().newGetRequest();
                request.setUrl(url);
                request.addParam("cardHolderId", String.valueOf(holderId));
                // Fixed query values sent on every request along with the holder id.
                request.addParam("versionNumber", String.valueOf(1667));
                request.addParam("clientType", "4");
                request.addHeader("Cookie", "auth=" + authToken);
                request.execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, String responseBody) {
                        // 接口异常
                        LOG.warning("everhub_list_data 请求异常：" + responseBody, null);
                        // Ending the stream with an error is what moves the holder to FAILED in
                        // the observer below.
                        emitter.onError(new Throwable());
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        LOG.warning("everhub_list_data 请求结束：" + responseBody, null);

                        // Gson maps the whole response body onto CardGroupInfo; the result is
                        // emitted once and the stream completes.
                        emitter.onNext(new Gson().fromJson(responseBody, CardGroupInfo.class));
                        emitter.onComplete();
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .timeout(60*1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<CardGroupInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CardGroupInfo userHomePageInfo) {
                        if (userHomePageInfo == null){
                            LOG.info("obnevio_feeds onNext ：userHomePageInfo is null", null);
                        } else {
                            // Storing the result before calling back means getCardGroup already
                            // returns it from inside onLoaded. Only the callback given to this
                            // load is told; callbacks passed to getCardGroup while it was loading
                            // are not kept.
                            cardGroupInfos.put(holderId, userHomePageInfo);
                            loadStates.put(holderId, LoadState.LOADED);

                            if (callback != null){
                                callback.onLoaded(userHomePageInfo);
                            }

                            LOG.info("obnevio_feeds onNext ：" + userHomePageInfo.toString(), null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.info("obnevio_feeds 请求结束 onError ："+ e.getMessage(), null);
                        // Failures are not reported to the callback; the FAILED state lets the
                        // next getCardGroup retry.
                        loadStates.put(holderId, LoadState.FAILED);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns the cached result or null. Example for holder 7: the first call finds nothing,
     * starts a load and returns null; a second call while loading returns null and starts nothing;
     * after success it returns the stored info. The callback only fires when this call actually
     * starts a load.
     */
    public CardGroupInfo getCardGroup(int holderId, CardGroupCallback callback){
        if (cardGroupInfos.containsKey(holderId)){
            return cardGroupInfos.get(holderId);
        } else {
            if (loadStates.containsKey(holderId)){
                LoadState state = loadStates.get(holderId);
                if (state == LoadState.LOADING){
                    // 正在加载中，不能再次加载
                    return null;
                } else if (state == LoadState.LOADED){
                    return cardGroupInfos.get(holderId);
                } else if (state == LoadState.FAILED){
                    // 之前加载失败了，现在重头开始再加载
                    loadCardGroup(holderId, callback);
                    return null;
                }
            } else {
                // 从未加载过，开始加载
                loadCardGroup(holderId, callback);
                return null;
            }
        }

        return null;
    }

}
