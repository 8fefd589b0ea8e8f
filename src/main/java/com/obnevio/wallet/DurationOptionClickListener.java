/*
 * Handles a tap on one duration option of TranscriptionsPaymentActivity. Each listener is bound to
 * one option's index, label and DurationPacket. On a new choice it moves the highlight, rewrites
 * the confirm button text with the label, stores the packet on the activity and records an
 * analytics event.
 */
package com.obnevio.wallet;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.reply.model.DurationPacket;

class DurationOptionClickListener implements View.OnClickListener {

    final TranscriptionsPaymentActivity activity;
    final int index;
    final String label;
    final DurationPacket packet;

    DurationOptionClickListener(TranscriptionsPaymentActivity activity, int index, String label, DurationPacket packet) {
        this.activity = activity;
        this.index = index;
        this.label = label;
        this.packet = packet;
    }

    @Override
    public void onClick(View view) {
        // Tapping the option that is already selected returns early, so no highlight changes and
        // no event is sent.
        if (activity.selectedIndex == index) {
            // 选择了一样的，不做操作
            return;
        }

        // The new item is highlighted before the old one is cleared. The old index is read from
        // selectedIndex, so the assignment below must come after both calls, or the option just
        // chosen would be deselected.
        TranscriptionsPaymentActivity.setItemSelected(activity, true, index);
        // 去掉原先的选择
        TranscriptionsPaymentActivity.setItemSelected(activity, false, activity.selectedIndex);
        activity.selectedIndex = index;
        activity.confirmButton.setText(activity.getString(R.string.confirm_purchase_transcriptions, label));
        activity.selectedPacket = packet;
        // The event value is 1-based, so index 0 is reported as "1".
        EventTracker2.trackEvent("transcriptions", "quota", String.valueOf(index + 1), null);
    }
}
