/*
 * Turns an HTTP response body into the settings for one engine message and decides whether that
 * message may be shown. The constructor parses the body as JSON and falls back to a default for
 * each field whose key is missing or has the wrong type. It records in parsed whether the body was
 * a JSON object at all. okToShowHtml combines that flag with the HTML, the shown history kept by
 * OEMEngineState, and the user's login state. The class is Parcelable so it can travel as an
 * intent extra, which needs the write and read orders to match.
 */
package com.evernote.engine.oem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import okhttp3.Response;

import org.json.JSONObject;

public class OEMResponse implements Parcelable {

    protected static final TaggedLogger logger = TaggedLogger.forClass(OEMResponse.class);

    /**
     * True when isCustomBuild is false; in this class it only gates extra debug logging.
     */
    private static final boolean debugBuild = !Evernote.isCustomBuild();

    public static final Parcelable.Creator<OEMResponse> CREATOR = new Parcelable.Creator<OEMResponse>() {
        public OEMResponse createFromParcel(Parcel in) {
            return new OEMResponse(in);
        }

        public OEMResponse[] newArray(int size) {
            return new OEMResponse[size];
        }
    };

    private String html;
    private int refreshRate;
    private String messageId;
    private boolean skipOem;
    private boolean skipOnboarding;
    private boolean allowToRun;
    /**
     * Any value other than 0, 1 or 2 makes isMessageApplicableForUserAuthState return false for
     * both login states.
     */
    private int applicable;

    /**
     * True only when the whole body parsed as a JSON object; a missing or mistyped key does not
     * clear it.
     */
    private boolean parsed;

    public OEMResponse(Response response) {
        JSONObject json;
        try {
            // Reading the body with string() consumes it, so the same Response cannot be read
            // again afterwards.
            json = new JSONObject(response.body().string());
            parsed = true;
        } catch (Exception e) {
            // Any failure, whether an unreadable body or text that is not a JSON object, ends
            // here. The empty object makes every parse below fall back: html and messageId become
            // null, refreshRate comes from OEMEngineClock, both skip flags false, allowToRun true
            // and applicable 2.
            json = new JSONObject();
            logger.error("OEMResponse - exception thrown creating JSONObject: ", e);
            parsed = false;
        }
        html = parseString(json, "html");
        // Without the key, the rate defaults to the clock's current one, so the existing schedule
        // is kept.
        refreshRate = parseInt(json, "refreshRate", OEMEngineClock.getInstance().getRefreshRate());
        messageId = parseString(json, "messageId");
        skipOem = parseBoolean(json, "skipOEM", false);
        skipOnboarding = parseBoolean(json, "skipOnboarding", false);
        allowToRun = parseBoolean(json, "allowToRun", true);
        applicable = parseInt(json, "applicable", 2);
    }

    /**
     * getBoolean throws when the key is absent or the value is neither a boolean nor the string
     * true or false. The error is logged without its stack trace and the default is returned.
     */
    private boolean parseBoolean(JSONObject json, String key, boolean defaultValue) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            logger.error("parseBoolean - exception thrown parsing value for key = " + key, null);
            return defaultValue;
        }
    }

    /**
     * getInt also coerces numeric strings and truncates fractions, so "30" and 30.9 both give 30.
     */
    private int parseInt(JSONObject json, String key, int defaultValue) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            logger.error("parseInt - exception thrown parsing value for key = " + key, null);
            return defaultValue;
        }
    }

    /**
     * Returns null, not an empty string, when the key is absent, so html and messageId may be null
     * downstream.
     */
    private String parseString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            logger.error("parseString - exception thrown parsing value for key = " + key, null);
            return null;
        }
    }

    public boolean isAllowToRun() {
        return allowToRun;
    }

    public String getHtml() {
        return html;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    /**
     * Example: applicable 1 with isUserLoggedIn false fails all three tests, so the method returns
     * false.
     */
    public boolean isMessageApplicableForUserAuthState(boolean isUserLoggedIn) {
        // 2 applies to everyone, 1 only to logged-in users, 0 only to logged-out users
        boolean inApplicableState = (applicable == 2 ||
                (isUserLoggedIn && applicable == 1) ||
                (!isUserLoggedIn && applicable == 0));
        if (debugBuild) {
            logger.debug("isMessageApplicableForUserAuthState - isUserLoggedIn = " + isUserLoggedIn + "; inApplicableState = " + inApplicableState, null);
        }
        return inApplicableState;
    }

    public boolean okToShowHtml() {
        // The test preference bypasses every check below, including the shown-once check, so the
        // same message can appear repeatedly.
        if (AppPrefs.TestPrefs.useTestHtmlOemEngine.value()) {
            logger.debug("okToShowHTML - USE_TEST_HTML_OEM_ENGINE is on; returning true", null);
            return true;
        }
        boolean htmlValid = parsed && !TextUtils.isEmpty(html);
        // Once OEMEngineState has recorded this id as shown, the message is rejected from then on;
        // on internal builds, setRandomMessageId changes the id and so gets past this.
        boolean messageNeverShown = !OEMEngineState.hasShownMessage(messageId);
        boolean inApplicableState = isMessageApplicableForUserAuthState(AppLocator.accountManager().getAccount().isLoggedIn());
        if (debugBuild) {
            logger.debug("okToShowHTML - htmlValid = " + htmlValid + "; messageNeverShown = " + messageNeverShown + "; inApplicableState = " + inApplicableState, null);
        }
        // All three must hold; for example, valid unseen HTML with applicable 1 is still rejected
        // for a logged-out user.
        return htmlValid && messageNeverShown && inApplicableState;
    }

    public void overrideHtml(String html) {
        // On other builds the call is logged and ignored, so the parsed HTML stays in place.
        if (!AppLocator.features().isInternalBuild()) {
            logger.error("overrideHtml - called on non-internal build; aborting", null);
            return;
        }
        this.html = html;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setRandomMessageId() {
        if (!AppLocator.features().isInternalBuild()) {
            logger.warn("setRandomMessageId - called on non-internal build; aborting", null);
            return;
        }
        logger.debug("setRandomMessageId - setting random message id", null);
        // Math.random is in [0, 1), so the id lies between 0 and Integer.MAX_VALUE - 1 and is
        // stored as its decimal string.
        int i = (int) (Math.random() * Integer.MAX_VALUE);
        messageId = i + "";
    }

    public boolean shouldSkipOnboarding() {
        return skipOnboarding;
    }

    public boolean shouldSkipOem() {
        return skipOem;
    }

    @Override
    public String toString() {
        // Only the HTML appears in the text; the other fields are left out.
        return new StringBuilder("OEMResponse - mHtml = ").append(html).toString();
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // parsed and allowToRun are written last, after applicable.
        dest.writeString(html);
        dest.writeInt(refreshRate);
        dest.writeString(messageId);
        // Each boolean is written as a single byte, 1 or 0, and the Parcel constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (skipOem ? 1 : 0));
        dest.writeByte((byte) (skipOnboarding ? 1 : 0));
        dest.writeInt(applicable);
        dest.writeByte((byte) (parsed ? 1 : 0));
        dest.writeByte((byte) (allowToRun ? 1 : 0));
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: html, refreshRate,
     * messageId, skipOem, skipOnboarding, applicable, parsed, allowToRun.
     */
    protected OEMResponse(Parcel in) {
        html = in.readString();
        refreshRate = in.readInt();
        messageId = in.readString();
        skipOem = in.readByte() != 0;
        skipOnboarding = in.readByte() != 0;
        applicable = in.readInt();
        parsed = in.readByte() != 0;
        allowToRun = in.readByte() != 0;
    }

}
