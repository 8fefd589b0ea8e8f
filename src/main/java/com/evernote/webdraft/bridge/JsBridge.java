/*
 * Exposes methods to a WebView page's JavaScript through @JavascriptInterface and passes the
 * page's JSON messages to the owning activity. Each incoming handler logs and ignores empty input,
 * parses the JSON into a model type with one shared Gson instance, and forwards the result or one
 * of its fields when both it and the activity are non-null. getUserInfo works the other way,
 * returning a JSON string with a session token, the consumer key and the device identifier.
 * Failures are logged at debug level and swallowed, so the page never sees an exception.
 */
package com.evernote.webdraft.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.officialnotebook.model.NavigationIconType;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.officialnotebook.model.ResourceAmount;
import com.evernote.officialnotebook.model.ShareIconVisibility;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import org.json.JSONObject;

public class JsBridge {
    private static final TaggedLogger LOG = TaggedLogger.forClass(JsBridge.class);
    /**
     * May be null; every forwarding call checks it first.
     */
    private OfficialNotebookWebActivity activity;
    /**
     * A single Gson instance is reused for every message.
     */
    private Gson gson = new Gson();

    public JsBridge(OfficialNotebookWebActivity officialNotebookWebActivity) {
        this.activity = officialNotebookWebActivity;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Built up key by key and returned whatever happens.
        JSONObject data = new JSONObject();
        try {
            String authToken = EvernoteService.getSession(AppLocator.accountManager().getAccount()).getAuthenticationToken();
            // The session is looked up twice: first to read the current auth token, then to pass
            // that token to the user store client, whose new session authentication token is what
            // the page receives as token.
            String expiryUserName = EvernoteService.getSession(AppLocator.accountManager().getAccount()).getUserStoreClient().createSessionAuthenticationToken(authToken);
            String consumerKey = EvernoteSession.getConsumerKey();
            String udid = DeviceHelper.getDeviceIdentifier();
            data.put("token", expiryUserName);
            data.put("consumerKey", consumerKey);
            data.put("deviceIdentifier", udid);
        } catch (Exception e) {
            // Keys put before the failure remain, so the page may get a partial object or an empty
            // one.
            LOG.debug("getUserInfo::exception: " + e, null);
        }
        return data.toString();
    }

    @JavascriptInterface
    public void saveNote(String params) {
        // Null or empty params is logged and ignored.
        if (TextUtils.isEmpty(params)) {
            LOG.debug("saveNote:: params is empty.", null);
            return;
        }
        try {
            // Primitives.wrap returns a non-primitive class unchanged, so the cast only narrows
            // Gson's result; Gson can return null, for example for a JSON null literal, and the
            // next check filters that out.
            NoteInfo info = (NoteInfo) Primitives.wrap(NoteInfo.class).cast(this.gson.fromJson(params, NoteInfo.class));
            if (info != null && this.activity != null) {
                this.activity.saveNote(info);
            }
        } catch (Exception e) {
            // Malformed JSON ends here and is only logged.
            LOG.debug("saveNote::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setNavigationIconType(String params) {
        if (StringUtils.isNullOrEmpty(params)) {
            LOG.debug("setNavigationIconType:: params is empty.", null);
            return;
        }
        try {
            // Any non-null parse triggers updateNavigationIcon, which is called with no arguments.
            if (((NavigationIconType) Primitives.wrap(NavigationIconType.class).cast(this.gson.fromJson(params, NavigationIconType.class))) != null && this.activity != null) {
                this.activity.updateNavigationIcon();
            }
        } catch (Exception e) {
            LOG.debug("setNavigationIconType::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setNoteResource(String params) {
        if (StringUtils.isNullOrEmpty(params)) {
            LOG.debug("setNoteResource:: params is empty.", null);
            return;
        }
        try {
            Resource resource = (Resource) Primitives.wrap(Resource.class).cast(this.gson.fromJson(params, Resource.class));
            if (resource != null && this.activity != null) {
                // Each message carries one resource and leads to one addNoteResource call.
                this.activity.addNoteResource(resource);
            }
        } catch (Exception e) {
            LOG.debug("setNoteResource::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setNoteResourceAmount(String params) {
        if (StringUtils.isNullOrEmpty(params)) {
            LOG.debug("setNoteResourceAmount:: params is empty.", null);
            return;
        }
        try {
            ResourceAmount resourceAmount = (ResourceAmount) Primitives.wrap(ResourceAmount.class).cast(this.gson.fromJson(params, ResourceAmount.class));
            if (resourceAmount != null && this.activity != null) {
                // Only the resourceAmount field reaches the activity.
                this.activity.setResourceAmount(resourceAmount.resourceAmount);
            }
        } catch (Exception e) {
            LOG.debug("setNoteResourceAmount::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setShareIconVisibility(String params) {
        if (StringUtils.isNullOrEmpty(params)) {
            LOG.debug("setShareIconVisibility:: params is empty.", null);
            return;
        }
        try {
            ShareIconVisibility shareVisibility = (ShareIconVisibility) Primitives.wrap(ShareIconVisibility.class).cast(this.gson.fromJson(params, ShareIconVisibility.class));
            if (shareVisibility != null && this.activity != null) {
                // Only the visibility field reaches the activity.
                this.activity.setShareIconVisibility(shareVisibility.visibility);
            }
        } catch (Exception e) {
            LOG.debug("setShareIconVisibility::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setShareInfo(String params) {
        if (StringUtils.isNullOrEmpty(params)) {
            LOG.debug("setShareInfo:: params is empty.", null);
            return;
        }
        try {
            ShareInfo info = (ShareInfo) Primitives.wrap(ShareInfo.class).cast(this.gson.fromJson(params, ShareInfo.class));
            if (info != null && this.activity != null) {
                // Unlike the icon, amount and visibility handlers, this one forwards the whole
                // parsed ShareInfo.
                this.activity.setShareInfo(info);
            }
        } catch (Exception e) {
            LOG.debug("setShareInfo::exception: " + e, null);
        }
    }
}
