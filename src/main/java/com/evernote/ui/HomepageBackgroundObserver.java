/*
 * RxJava observer for the homepage background request. The backgroundImageUrl array of each
 * emitted JSON object becomes a list of strings, which replaces the wallpaper adapter's data and
 * triggers a redraw. Errors are only logged with their message, and completion and subscription
 * need no handling.
 */
package com.evernote.ui;

import android.text.TextUtils;

import app.text.TextHelpers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class HomepageBackgroundObserver implements Observer {


    final HomePageActivity activity;


    HomepageBackgroundObserver(HomePageActivity homePageActivity) {
        this.activity = homePageActivity;
    }


    @Override 
    public void onComplete() {}


    @Override
    public void onError(Throwable th) {
        EvernoteActivity.logger.info(TextHelpers.newBuilderWith("feeds_homepage_bg 请求结束 onError ：").append(th.getMessage()).toString(), null);
    }


    @Override
    public void onNext(Object value) {
        JSONObject jsonObject = (JSONObject) value;
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            ArrayList<String> arrayList = new ArrayList<>();
            JSONArray imageUrls = jsonObject.optJSONArray("backgroundImageUrl");
            // When the array is missing, the adapter keeps its current wallpapers.
            if (imageUrls == null) {
                return;
            }
            for (int i = 0; i < imageUrls.length(); i++) {
                // Each element is cast to String, so every entry in the array has to be a string.
                arrayList.add((String) imageUrls.opt(i));
            }
            this.activity.wallpaperAdapter.setWallpapers(arrayList);
            this.activity.wallpaperAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSubscribe(Disposable d) {}
}
