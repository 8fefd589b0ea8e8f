/*
 * Builds the paywall banner on the space detail screen from (item, flags) pairs. Items whose flags
 * are set go into paywallItems, and flag bits mark which limits apply. A message for a single
 * reason is chosen, or else the combined one. The banner is shown unless the co_space_paywall
 * preference is "true", and it is hidden when no item is flagged.
 */
package com.evernote.ui.cooperation;

import android.text.TextUtils;
import android.view.View;

import com.evernote.sync.flags.SyncFlags;
import com.evernote.util.SimpleObserver;
import com.obnevio.voicenote.R;

import com.evernote.AppPrefs;

import java.util.List;

import kotlin.Pair;

class SpacePaywallObserver extends SimpleObserver {
    final CooperationSpaceDetailFragment fragment;

    SpacePaywallObserver(final CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(final Object o) {
        final List list = (List) o;
        // Cleared first, so each emission replaces the previous set.
        this.fragment.paywallItems.clear();
        boolean spaceLimitReached = false;
        boolean noteCountExceeded = false;
        boolean noteSizeExceeded = false;
        boolean useCombinedMessage = false;
        for (final Pair pair : (List<Pair>) list) {
            final int flags = (Integer) pair.getSecond();
            // A pair is skipped only when its flags are 0 and no sync flag is reported; a nonzero
            // value with none of the checked bits is still collected and counts zero reasons.
            if (!SyncFlags.hasAnySyncFlag(flags) && flags == 0) {
                continue;
            }
            this.fragment.paywallItems.add(pair.getFirst());
            // Example: flags with bits 16 and 32 give reasonCount 2 and set useCombinedMessage,
            // while bit 8 alone gives 1 and marks only spaceLimitReached.
            int reasonCount;
            if (SyncFlags.hasFlagBit8(flags)) {
                spaceLimitReached = true;
                reasonCount = 1;
            } else {
                reasonCount = 0;
            }
            if (SyncFlags.hasFlagBit16(flags) || SyncFlags.hasFlagBit4(flags)) {
                reasonCount++;
                noteSizeExceeded = true;
            }
            if (SyncFlags.hasFlagBit32(flags)) {
                reasonCount++;
                noteCountExceeded = true;
            }
            // no single specific reason, or several reasons: use the combined message
            if (reasonCount == 0 || reasonCount >= 2) {
                useCombinedMessage = true;
            }
        }
        // The booleans add up over all items, so two items with different single reasons, e.g. one
        // bit 8 and one bit 32, also end in the combined message.
        if (this.fragment.paywallItems.size() > 0) {
            if (!AppPrefs.getString(this.fragment.getContext(), "co_space_paywall").equals("true")) {
                String string;
                // At most one of these three checks matches; when none does, string stays empty
                // and the combined message is used.
                if (spaceLimitReached && !noteCountExceeded && !noteSizeExceeded && !useCombinedMessage) {
                    string = this.fragment.getContext().getString(R.string.space_paywall_reached,
                            this.fragment.spaceName, this.fragment.paywallItems.size());
                } else {
                    string = "";
                }
                if (!spaceLimitReached && !noteCountExceeded && noteSizeExceeded && !useCombinedMessage) {
                    string = this.fragment.getContext().getString(R.string.space_paywall_note_size,
                            this.fragment.spaceName, this.fragment.paywallItems.size());
                }
                if (!spaceLimitReached && noteCountExceeded && !noteSizeExceeded && !useCombinedMessage) {
                    string = this.fragment.getContext().getString(R.string.space_paywall_note_num,
                            this.fragment.spaceName, this.fragment.paywallItems.size());
                }
                final String s = TextUtils.isEmpty(string)
                        ? this.fragment.getContext().getString(R.string.space_paywall_muti,
                                this.fragment.spaceName, this.fragment.paywallItems.size())
                        : string;
                // The count in each message is the number of flagged items, not the number of
                // reasons.
                this.fragment.paywallTextView.setText(s);
                this.fragment.paywallLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.fragment.paywallLayout.setVisibility(View.GONE);
        }
    }
}
