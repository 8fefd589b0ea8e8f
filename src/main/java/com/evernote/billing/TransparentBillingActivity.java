package com.evernote.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

/**
 * Stand-in for the see-through screen that checks out an item from a deep link: no store is
 * rebuilt here, so the purchase always ends unpaid ("billing incomplete") and the screen closes.
 */
public class TransparentBillingActivity extends Activity {

    public static final String EXTRA_ITEM_CODE = "EXTRA_ITEM_CODE";
    public static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";

    public static Intent createIntent(Context context, String itemCode, String offerCode) {
        Intent intent = new Intent(context, TransparentBillingActivity.class);
        intent.putExtra(EXTRA_ITEM_CODE, itemCode);
        intent.putExtra(EXTRA_OFFER_CODE, offerCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.show(R.string.billing_incomplete_msg);
        setResult(RESULT_CANCELED);
        finish();
    }
}
