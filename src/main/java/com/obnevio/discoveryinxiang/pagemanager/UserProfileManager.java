/*
 * Keeps the signed-in user's public profile, held in memory once loaded and otherwise read from
 * the default preferences, where saveUserInfo persists it between runs. requestPersonalInfo
 * fetches the profile from the service, takes the userProfile object from the reply, saves it,
 * then tells the avatar listener and the caller. Each getter reads the in-memory copy when there
 * is one and falls back to its preference key before that.
 */
package com.obnevio.discoveryinxiang.pagemanager;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.Prefs;
import com.evernote.util.AppLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;

import app.text.TextHelpers;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.GetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileManager {

    public static class InstanceHolder {
        private static UserProfileManager instance = new UserProfileManager();
    }

    /**
     * Null until saveUserInfo runs; it is then the source for every getter, even for fields the
     * new profile left empty.
     */
    private CommonUserInfo cachedInfo;

    public interface AvatarCallback{
        public void onAvatarChanged(String url);
    }

    /**
     * A single listener; setting a new one replaces the old, and it is told the avatar URL after
     * each successful profile request.
     */
    private AvatarCallback avatarCallback;

    public static UserProfileManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * True only when the account flag checked by TextHelpers is set and the current account is not
     * restricted.
     */
    public static boolean isLoggedIn(){
        return TextHelpers.isAccountFlagSet() && !(AppLocator.accountManager().getAccount().isRestricted());
    }

    public String getAvatarUrl(){
        if (cachedInfo == null){
            return Prefs.getDefaultPrefs().getString("pref_key_profile_avatar_url", "");
        } else {
            return cachedInfo.avatarUrl;
        }
    }

    public String getBackgroundUrl(){
        if (cachedInfo == null){
            return Prefs.getDefaultPrefs().getString("pref_key_profile_bg_url", "");
        } else {
            return cachedInfo.backgroundImageUrl;
        }
    }

    /**
     * Builds a new object on each call from the getters, so changes to the result do not reach the
     * cache; userId and registerTime fall back to 0 when neither memory nor preferences have them.
     */
    public CommonUserInfo getUserInfo(){
        CommonUserInfo cachedInfo = new CommonUserInfo();
        cachedInfo.avatarUrl = getAvatarUrl();
        cachedInfo.nickname = getNickname();
        if (this.cachedInfo == null){
            cachedInfo.userId = Prefs.getDefaultPrefs().getInt("pref_key_profile_uid", 0);

        } else {
            cachedInfo.userId = this.cachedInfo.userId;
        }

        cachedInfo.backgroundImageUrl = getBackgroundUrl();
        cachedInfo.introduction = getIntroduction();
        if (this.cachedInfo == null){
            cachedInfo.registerTime = Prefs.getDefaultPrefs().getLong("pref_key_profile_register_time", 0);
        } else {
            cachedInfo.registerTime = this.cachedInfo.registerTime;
        }
        return cachedInfo;
    }

    public String getIntroduction(){
        if (cachedInfo == null){
            return Prefs.getDefaultPrefs().getString("pref_key_profile_intro", "");
        } else {
            return cachedInfo.introduction;
        }
    }

    public String getNickname(){
        if (cachedInfo == null){
            return Prefs.getDefaultPrefs().getString("pref_key_profile_nickname", "");
        } else {
            return cachedInfo.nickname;
        }
    }

    public void requestPersonalInfo(final UserInfoCallback callback){

        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // no token available; the request goes out with an empty one
        }

        GetRequestBuilder getRequestBuilder = HttpManager.getInstance().newGetRequest();
        getRequestBuilder.addHeader("auth", authToken);
        getRequestBuilder.setUrl(AppLocator.accountManager().getAccount().getInfo().getServiceUrl()+ "/third/profile/public/restful/public-user-profile");

        getRequestBuilder.execute(new TextResponseCallback() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                // Failures are only logged; neither callback is called.
                Log.d("requestPersonalInfo",responseBody);
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {

                JSONObject rspData = null;
                try {
                    rspData = new JSONObject(responseBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not JSON or lacks a userProfile object ends the handler without
                // saving or notifying anyone.
                if (rspData == null) {
                    return;
                }
                JSONObject dataObj = rspData.optJSONObject("userProfile");
                if (dataObj == null) {
                    return;
                }

                // Gson maps the userProfile object onto CommonUserInfo; saving comes before the
                // callbacks so the getters already return the new values when they run.
                CommonUserInfo userInfo = new Gson().fromJson(dataObj.toString(), CommonUserInfo.class);
                saveUserInfo(userInfo);

                if (avatarCallback != null){
                    avatarCallback.onAvatarChanged(userInfo.avatarUrl);
                }


                if (callback != null && userInfo != null){
                    callback.onUserInfoReceived(userInfo);
                }

            }

        });

    }

    /**
     * Replaces the in-memory profile wholesale but writes to preferences only fields that carry a
     * value, so a zero id or an empty nickname, avatar or background keeps the stored value. The
     * introduction is written whenever it is not null, so an empty introduction does clear the
     * stored one. Calls to this method on the shared instance run one at a time.
     */
    public synchronized void saveUserInfo(CommonUserInfo newCachedInfo) {


        if (newCachedInfo == null) {
            return;
        }

        cachedInfo = newCachedInfo;

        SharedPreferences sp =  Prefs.getDefaultPrefs();

        if (newCachedInfo.userId != 0) {
            sp.edit().putInt("pref_key_profile_uid", newCachedInfo.userId).apply();
        }

        if (!TextUtils.isEmpty(newCachedInfo.nickname)) {
            sp.edit().putString("pref_key_profile_nickname", newCachedInfo.nickname).apply();
        }

        if (newCachedInfo.introduction != null) {
            sp.edit().putString("pref_key_profile_intro", newCachedInfo.introduction).apply();
        }

        if (!TextUtils.isEmpty(newCachedInfo.avatarUrl)) {
            sp.edit().putString("pref_key_profile_avatar_url", newCachedInfo.avatarUrl).apply();
        }

        if (!TextUtils.isEmpty(newCachedInfo.backgroundImageUrl)) {
            sp.edit().putString("pref_key_profile_bg_url", newCachedInfo.backgroundImageUrl).apply();
        }

        if (newCachedInfo.registerTime!= 0) {
            sp.edit().putLong("pref_key_profile_register_time", newCachedInfo.registerTime).apply();
        }
    }

    private UserProfileManager() {
    }

    public void setAvatarCallback(AvatarCallback avatarCallback) {
        this.avatarCallback = avatarCallback;
    }
}
