/*
 * Opens the note's location in a maps app when the info fragment has one. It first tries the
 * intent from LocationHelper; if no installed activity can handle it, it builds a maps web URL
 * from the latitude and longitude and opens that with a VIEW intent. Failures on that fallback
 * path are logged, not thrown.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.location.LocationHelper;
import com.evernote.util.AppLocator;

class NoteInfoLocationClickListener implements View.OnClickListener {
    final NoteInfoFragment fragment;

    NoteInfoLocationClickListener(NoteInfoFragment noteInfoFragment) {
        this.fragment = noteInfoFragment;
    }

    @Override
    public void onClick(View view) {
        // hasLocation guards every use of location below; without a location the click only logs.
        if (!this.fragment.hasLocation) {
            NoteInfoFragment.LOGGER.debug("Location not set", null);
            return;
        }
        Intent createMapIntent = LocationHelper.createMapIntent(this.fragment.location.getLatitude(), this.fragment.location.getLongitude(), this.fragment.mapLabel);
        // resolveActivity returning null means nothing can handle the map intent, so the web URL
        // path is used instead of letting startActivity fail.
        if (createMapIntent.resolveActivity(this.fragment.mActivity.getPackageManager()) != null) {
            this.fragment.startActivity(createMapIntent);
            return;
        }
        String mapsUrl;
        try {
            NoteInfoFragment.LOGGER.debug("setClickListeners - no activity found to launch Google Maps intent; falling back to using Google Maps API URL", null);
            // The host depends on the session: accounts for which isChinaAccount is true get a
            // separate host over http, others an https host. Both use the q=loc:latitude,longitude
            // form, so 40.5 and -73.25 give loc:40.5,-73.25.
            if (this.fragment.mActivity.getAccount().getSessionInfo().isChinaAccount()) {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("http://maps.google.cn/maps?q=loc:");
                urlBuilder.append(this.fragment.location.getLatitude());
                urlBuilder.append(",");
                urlBuilder.append(this.fragment.location.getLongitude());
                mapsUrl = urlBuilder.toString();
            } else {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("https://maps.google.com/maps?q=loc:");
                urlBuilder.append(this.fragment.location.getLatitude());
                urlBuilder.append(",");
                urlBuilder.append(this.fragment.location.getLongitude());
                mapsUrl = urlBuilder.toString();
            }
            // The full URL is logged only on internal builds.
            if (AppLocator.features().isInternalBuild()) {
                StringBuilder logMessage = new StringBuilder();
                logMessage.append("setClickListeners - opening url = ");
                logMessage.append(mapsUrl);
                logMessage.append(" (INTERNAL BUILD ONLY MESSAGE)");
                NoteInfoFragment.LOGGER.debug(logMessage.toString(), null);
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mapsUrl));
            this.fragment.startActivity(intent);
        } catch (Exception e) {
            NoteInfoFragment.LOGGER.error("setClickListeners - exception thrown trying to open maps url: ", e);
        }
    }
}
