/*
 * The screen inflates its layout through getLayoutId and wires the confirm button. It then builds
 * one clickable row per packet into the options container and asks WalletManager for the time
 * left, with this screen as the callback. selectedIndex, selectedPacket and setItemSelected are
 * package-visible, so a row listener in this package can read and change the choice. The confirm
 * button reacts only once a packet is chosen.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.util.ArrayList;
import java.util.List;

import app.core.transcription.callback.TranscriptionCallback;

/**
 * Buys transcription time: shows the time left, offers the packets and confirms the chosen one.
 * No billing service stands behind it, so a purchase answers unpaid.
 */
public class TranscriptionsPaymentActivity extends EvernoteFragmentActivity implements TranscriptionCallback {

    /**
     * -1 means no row is chosen yet; setItemSelected ignores it because it is out of range.
     */
    int selectedIndex = -1;
    Button confirmButton;
    DurationPacket selectedPacket;
    private TextView quotaText;
    private LinearLayout options;
    private final List<DurationPacket> packets = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, TranscriptionsPaymentActivity.class);
    }

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(createIntent(context));
        }
    }

    public static void launch(Activity activity) {
        start(activity);
    }

    /**
     * The bounds check makes an index outside the rows change nothing. With 3 rows, both -1 and 3
     * are ignored.
     */
    static void setItemSelected(TranscriptionsPaymentActivity activity, boolean selected, int index) {
        if (index >= 0 && index < activity.options.getChildCount()) {
            activity.options.getChildAt(index).setSelected(selected);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transcriptions_payment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quotaText = findViewById(R.id.transcriptions_quota);
        options = findViewById(R.id.transcriptions_options);
        confirmButton = findViewById(R.id.transcriptions_confirm);
        // While selectedPacket is null a tap does nothing; once a packet is chosen, a tap only
        // shows the pay-failed toast.
        confirmButton.setOnClickListener(view -> {
            if (selectedPacket != null) {
                Toast.makeText(this, R.string.wallet_pay_failed_content, Toast.LENGTH_SHORT).show();
            }
        });
        showPackets();
        WalletManager.InstanceHolder.INSTANCE.fetchTranscriptionAvailableTime(this);
    }

    private void showPackets() {
        // Clears the old rows first so repeated calls don't stack duplicates. Row i is built from
        // the packet at i, so row indexes match list indexes.
        options.removeAllViews();
        for (int i = 0; i < packets.size(); i++) {
            DurationPacket packet = packets.get(i);
            // The packet's duration, in seconds, is turned into the row's label by
            // OrderFormatter.formatDuration.
            String label = OrderFormatter.formatDuration(packet.duration);
            TextView option = new TextView(this);
            option.setText(label);
            option.setOnClickListener(new DurationOptionClickListener(this, i, label, packet));
            options.addView(option);
        }
    }

    @Override
    public void onSuccess(int freeTrialAvailableTimes, int freeTrialMaxDuration, int data) {
        // Puts freeTrialAvailableTimes into the quota line. runOnUiThread lets this callback
        // arrive on any thread, since views may only be changed on the main thread.
        runOnUiThread(() -> quotaText.setText(getString(R.string.transcriptions_quota, String.valueOf(freeTrialAvailableTimes))));
    }

    @Override
    public void onFailure(int status) {
        // On failure the quota line is hidden rather than left blank.
        runOnUiThread(() -> quotaText.setVisibility(View.GONE));
    }
}
