/*
 * Handles the user survey status response for EverHubFragment: it logs the body and asks the
 * fragment to show the survey only when commonResponse.commonCode is NOT_INITIALIZED.
 */
package com.obnevio.discoveryinxiang;

import app.text.TextHelpers;
import net.melsatia.TextResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UserSurveyCallback extends TextResponseCallback {
    final EverHubFragment fragment;

    UserSurveyCallback(EverHubFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Failures are ignored, so a failed request never shows the survey.
     */
    @Override
    public void onFailure(int statusCode, String responseBody) {

    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        TextHelpers.logConcatWarning("requestUserSurveyData : ", responseBody, EverHubFragment.getLogger(), null);
        // A body that is not JSON, or that lacks commonResponse or commonCode, throws
        // JSONException; it is printed and no survey is shown.
        try {
            JSONObject res = new JSONObject(responseBody);
            String commonCode = res.getJSONObject("commonResponse").getString("commonCode");
            if(commonCode.equals("NOT_INITIALIZED")){
                fragment.showUserSurvey();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
