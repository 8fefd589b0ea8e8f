/*
 * RxJava source that requests the official public background image URLs from the current account's
 * service URL. It emits the JSON reply once and then completes, or it emits an error when the
 * request fails.
 */
package com.evernote.ui;

import app.text.TextHelpers;

import com.evernote.util.AppLocator;
import com.evernote.util.RequestUtil;

import org.json.JSONObject;

class HomepageBackgroundSource implements io.reactivex.ObservableOnSubscribe<JSONObject> {


    final HomePageActivity activity;


    HomepageBackgroundSource(HomePageActivity homePageActivity) {
        this.activity = homePageActivity;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<JSONObject> emitter) throws Exception {
        // The account and session are read when subscribe runs, so the request goes to whichever
        // account is current at that moment.
        String serverUrl = AppLocator.accountManager().getCurrentAccount().getSessionInfo().getServiceUrl();
        EvernoteActivity.logger.info("serverUrl is " + serverUrl, null);
        okhttp3.Request.Builder builder = RequestUtil.createLocalizedRequest(serverUrl + "/third/profile/public/restful/official-public-background-image-urls");
        try {
            JSONObject requestJson = RequestUtil.requestJson(builder.build());
            EvernoteActivity.logger.info("feeds_homepage_bg 请求结束：" + requestJson.toString(), null);
            // onNext comes before onComplete, so the observer receives the data before the stream
            // ends.
            emitter.onNext(requestJson);
            emitter.onComplete();
        } catch (Exception e) {
            EvernoteActivity.logger.info(TextHelpers.newBuilderWith("feeds_homepage_bg 请求异常：").append(e.getMessage()).toString(), null);
            // Passes the cause when present, otherwise the caught exception.
            emitter.onError(e.getCause() != null ? e.getCause() : e);
        }
    }
}
