/*
 * Opens a getting-started guide in WebActivity when its view is clicked. It first checks the
 * network and then records an analytics event.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.evernote.client.analytics.EventTracker;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class GettingStartedClickListener implements View.OnClickListener
{

    final PostItSettingsActivity activity;

    GettingStartedClickListener(PostItSettingsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        // When the network is unreachable, a long toast is shown and nothing is tracked or opened.
        if (DeviceHelper.isNetworkUnreachable(activity)) {
            ToastUtils.showToast(activity.getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            return;
        } else {
            PostItSettingsActivity.LOGGER.info("postit: getting started", null);
            EventTracker.trackEvent("account", "post_it_settings", "click_getting_started", 0L);
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);

            // Regional-service accounts get a guide path appended to the account's web service
            // URL; all other accounts get a fixed help-page address.
            intent.setData(Uri.parse(activity.getAccount().getAccountInfo().isRegionalService() ? activity.getAccount().getAccountInfo().getWebServiceUrl() + "/partner/postitbrand/guide/" : "https://help.notes.example/hc/articles/209129077?layout=tight"));

            activity.startActivity(intent);
            return;
        }
    }
}
