/*
 * Shows the cached public profile in editable nickname and introduction fields, then asks
 * UserProfileManager for a fresh copy, which replaces the fields through onUserInfoReceived unless
 * the user is already typing or saving. Save trims both fields and rejects an empty nickname. It
 * then posts a JSON body with set-flags to the account's service URL, with the auth token as a
 * header. The saving flag and the disabled button block a second post until the first one answers.
 * Success writes the new values into the cached profile and closes the screen; failure lets the
 * user try again.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.discoveryinxiang.pagemanager.UserInfoCallback;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;
import com.obnevio.voicenote.R;

import app.http.HttpManager;
import app.http.request.PostRequestBuilder;
import app.text.TextHelpers;
import net.melsatia.TextResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the public profile of the discovery pages (nickname and introduction), opened from the own
 * home page and, while discovery is on, from the account settings and after sign-up. The fields
 * start from the cached profile and follow a fresh fetch; Save posts both fields (the same call
 * HomePageActivity makes for the background) and caches them once the server accepts.
 */
public class NewProfileActivity extends EvernoteActivity implements UserInfoCallback {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(NewProfileActivity.class);

    private AvatarImageView avatarView;
    private EditText nicknameField;
    private EditText introductionField;
    private Button saveButton;
    /**
     * True from the moment a request goes out until it fails; it makes save() return at once and
     * stops a late fetch from overwriting the fields.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_activity);
        avatarView = findViewById(R.id.new_profile_avatar);
        nicknameField = findViewById(R.id.new_profile_nickname);
        introductionField = findViewById(R.id.new_profile_introduction);
        saveButton = findViewById(R.id.new_profile_save);
        saveButton.setOnClickListener(v -> save());

        // The cached profile fills the fields before the fetch returns; requestPersonalInfo later
        // calls back onUserInfoReceived on this activity.
        showUserInfo(UserProfileManager.getInstance().getUserInfo());
        UserProfileManager.getInstance().requestPersonalInfo(this);
    }

    private void showUserInfo(CommonUserInfo info) {
        avatarView.loadAvatar(info.avatarUrl);
        nicknameField.setText(info.nickname);
        introductionField.setText(info.introduction);
    }

    @Override
    public void onUserInfoReceived(CommonUserInfo userInfo) {
        // A fetch that arrives after the user started editing or saving leaves the fields alone.
        if (!isFinishing() && !saving && !nicknameField.hasFocus() && !introductionField.hasFocus()) {
            showUserInfo(userInfo);
        }
    }

    void save() {
        if (saving) {
            return;
        }
        // Both values are trimmed, so a nickname of "   " becomes empty and is rejected below with
        // a toast, and no request is sent; an empty introduction is allowed.
        final String nickname = TextHelpers.getTrimmedText(nicknameField);
        final String introduction = TextHelpers.getTrimmedText(introductionField);
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showText(getString(R.string.invalid_username), 1);
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("nickname", nickname);
            // The flags mark which fields this request carries: nickname and introduction are set,
            // while avatar and background are marked as not set.
            param.put("isNicknameSet", true);
            param.put("introduction", introduction);
            param.put("isIntroductionSet", true);
            param.put("isAvatarUrlSet", false);
            param.put("isBackgroundImageUrlSet", false);
        } catch (JSONException e) {
            LOGGER.error("Could not build the profile request", e);
            return;
        }
        String authToken;
        try {
            authToken = getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("No auth token for the profile request", e);
            authToken = "";
        }
        // Set before the request is built, so further taps return early and the button stays off
        // while the post is pending.
        saving = true;
        saveButton.setEnabled(false);
        PostRequestBuilder request = HttpManager.getInstance().newPostRequest();
        request.setJsonBody(param);
        request.addHeader("auth", authToken);
        request.setUrl(getAccount().getInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile");
        request.execute(new TextResponseCallback() {
            @Override
            public void onSuccess(int code, String response) {
                // The cached profile is changed in place with the trimmed values and stored again;
                // the activity then finishes without clearing saving.
                CommonUserInfo info = UserProfileManager.getInstance().getUserInfo();
                info.nickname = nickname;
                info.introduction = introduction;
                UserProfileManager.getInstance().saveUserInfo(info);
                ToastUtils.showText(getString(R.string.profile_saved), 0);
                finish();
            }

            @Override
            public void onFailure(int code, String error) {
                LOGGER.error("Saving the profile failed: " + code + " " + error, null);
                // Clearing the flag and re-enabling the button allow a retry, and the user's edits
                // stay in the fields.
                saving = false;
                saveButton.setEnabled(true);
                ToastUtils.showText(getString(R.string.profile_error), 1);
            }
        });
    }
}
