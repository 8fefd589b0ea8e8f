/*
 * Supplies the go-premium label text by reading a string resource through the context given at
 * construction.
 */
package com.evernote.trial.access;

import android.content.Context;

import com.obnevio.voicenote.R;

public class PremiumLabelProvider {

    private Context context;

    public PremiumLabelProvider(Context context) {
        this.context=context;
    }

    /**
     * Only reads a string resource.
     */
    public String getPremiumLabel() {

        return context.getString(R.string.go_premium);

    }

}
