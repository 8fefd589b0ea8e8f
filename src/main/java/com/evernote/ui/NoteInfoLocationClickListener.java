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
        // Nothing opens without a known location; the click is only logged.
        if (!this.fragment.hasLocation) {
            NoteInfoFragment.LOGGER.debug("Location not set", null);
            return;
        }
        Intent createMapIntent = LocationHelper.createMapIntent(this.fragment.location.getLatitude(), this.fragment.location.getLongitude(), this.fragment.mapLabel);
        // Prefers an installed map app; the web URL is used only when no activity can handle the
        // map intent.
        if (createMapIntent.resolveActivity(this.fragment.mActivity.getPackageManager()) != null) {
            this.fragment.startActivity(createMapIntent);
            return;
        }
        String stringBuilder;
        try {
            NoteInfoFragment.LOGGER.debug("setClickListeners - no activity found to launch Google Maps intent; falling back to using Google Maps API URL", null);
            // China accounts get the maps.google.cn host over http; others use maps.google.com
            // over https.
            if (this.fragment.mActivity.getAccount().getSessionInfo().isChinaAccount()) {
                StringBuilder stringBuilder2 = new StringBuilder();
                // Builds "q=loc:lat,lng", for example loc:31.2,121.5, with the doubles in their
                // default text form.
                stringBuilder2.append("http://maps.google.cn/maps?q=loc:");
                stringBuilder2.append(this.fragment.location.getLatitude());
                stringBuilder2.append(",");
                stringBuilder2.append(this.fragment.location.getLongitude());
                stringBuilder = stringBuilder2.toString();
            } else {
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("https://maps.google.com/maps?q=loc:");
                stringBuilder3.append(this.fragment.location.getLatitude());
                stringBuilder3.append(",");
                stringBuilder3.append(this.fragment.location.getLongitude());
                stringBuilder = stringBuilder3.toString();
            }
            // The full URL holds the coordinates, so it is logged only on internal builds.
            if (AppLocator.features().isInternalBuild()) {
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append("setClickListeners - opening url = ");
                stringBuilder4.append(stringBuilder);
                stringBuilder4.append(" (INTERNAL BUILD ONLY MESSAGE)");
                NoteInfoFragment.LOGGER.debug(stringBuilder4.toString(), null);
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuilder));
            this.fragment.startActivity(intent);
        } catch (Exception e) {
            NoteInfoFragment.LOGGER.error("setClickListeners - exception thrown trying to open maps url: ", e);
        }
    }
}
