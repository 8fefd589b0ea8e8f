/*
 * Shows the purchase confirmation. The argument bundle supplies the order number, plan name,
 * prices, recurring flag and service level. These fill five text views and choose the logo, accent
 * colour and analytics label. The phone-binding prompt is shown only when the account has no phone
 * number and TextHelpers reports the account flag as set. The begin-use button requests a sync and
 * closes the activity; the binding button starts phone binding and also closes it.
 */
package com.evernote.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.account.ServiceLevel;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.StringUtils;
import com.obnevio.login.LoginActions;
import com.obnevio.voicenote.R;

import app.scannable.ScanPaymentFlow;
import app.text.TextHelpers;

public class PaymentFinishFragment extends EvernoteFragment implements View.OnClickListener {

    @Override
    public int getDialogId() {
        // Reports 0 as the dialog id.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_payment_finish_fragment, container, false);
        Bundle bundle = getArguments();
        // With no arguments the bare layout is returned: no text is filled in and neither button
        // gets a click listener.
        if (null != bundle) {
            // dataSource and idArr are parallel arrays. Entry i of one is shown in the view named
            // by entry i of the other, so both must keep the same length and order.
            String[] dataSource = new String[5];
            dataSource[0] = bundle.getString("ORDER_NUMBER");
            dataSource[1] = bundle.getString("COMBO_NAME");
            dataSource[2] = bundle.getString("COMBO_PRICE");
            dataSource[3] = bundle.getString("TOTAL_PRICE");
            // A missing RECURRING key reads as false and shows the "no" string.
            dataSource[4] = getResources().getString((bundle.getBoolean("RECURRING")) ? R.string.yx_payment_yes
                    : R.string.yx_payment_no);
            int[] idArr = new int[5];
            idArr[0] = R.id.payment_order_number;
            idArr[1] = R.id.payment_combo_title;
            idArr[2] = R.id.payment_combo_price;
            idArr[3] = R.id.payment_total_price;
            idArr[4] = R.id.payment_recurring_value;
            for (int i = 0, len = dataSource.length; i < len; i++) {
                TextView tv = (TextView) rootView.findViewById(idArr[i]);
                tv.setText(dataSource[i]);
            }
            ServiceLevel serviceLevel = (ServiceLevel) bundle.getSerializable("SERVICE_LEVEL");
            int color;
            int resId2;
            String eventLabel;
            // A null or unknown level, including a missing SERVICE_LEVEL argument, falls through
            // to the pro colour, logo and label.
            if (serviceLevel == ServiceLevel.PLUS) {
                color = getResources().getColor(R.color.payment_plus_title_color);
                resId2 = R.drawable.plus_upgrade;
                eventLabel = "upgrade_plus";
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                color = getResources().getColor(R.color.payment_premium_title_color);
                resId2 = R.drawable.premium_upgrade;
                eventLabel = "upgrade_premium";
            } else {
                color = getResources().getColor(R.color.payment_pro_text_color);
                resId2 = R.drawable.pro_upgrade;
                eventLabel = "upgrade_pro";
            }
            ((ImageView) rootView.findViewById(R.id.payment_finish_logo)).setImageResource(resId2);
            ((TextView) rootView.findViewById(R.id.payment_finish_binding_mobile)).setTextColor(color);
            LinearLayout llHasMobile = (LinearLayout) rootView.findViewById(R.id.payment_success_binding_container);
            llHasMobile.setBackgroundColor(color);
            // Example: an empty phone number with the flag set gives false, so the container is
            // shown and the event is tracked with "without_phone_number". A stored phone number
            // hides the container whatever the flag.
            boolean hasMobileBinding = !StringUtils.isNullOrEmpty(getAccount().getAccountInfo().getPhoneNumber())
                    || !TextHelpers.isAccountFlagSet();
            llHasMobile.setVisibility(hasMobileBinding ? View.GONE : View.VISIBLE);
            String phoneBinding = hasMobileBinding ? "with_phone_number" : "without_phone_number";
            EventTracker2.trackEvent(eventLabel, "show_success_purchase_page", phoneBinding, null);
            rootView.findViewById(R.id.payment_begin_use_button).setOnClickListener(this);
            rootView.findViewById(R.id.payment_finish_binding_mobile).setOnClickListener(this);
            // The success dialog is shown on each creation of the view with arguments, so
            // recreating the view shows it again.
            ScanPaymentFlow.INSTANCE.showPaySuccessDialog(mActivity);
        }
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        // No fragment name is reported.
        return null;
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click.
        super.onClick(v);
        final String label;
        switch (v.getId()) {
            case R.id.payment_begin_use_button:
                // Any level other than PRO, including PLUS, is tracked as "upgrade_premium".
                label = getAccount().getAccountInfo().getServiceLevel() == ServiceLevel.PRO ? "upgrade_pro" : "upgrade_premium";
                EventTracker2.trackEvent(label, "skip_adding_phone_number", "", null);
                // The sync request uses the application context, so it does not depend on the
                // activity that finish closes next.
                TextHelpers.startSyncService(PaymentFinishFragment.class, TextHelpers.newBuilderWith("Upgrade to premium(2),"), Evernote.getAppContext(),
                        new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP));
                mActivity.finish();

                break;
            case R.id.payment_finish_binding_mobile:
                // This click is labelled premium whatever the account's level.
                EventTracker2.trackEvent("upgrade_premium", "click_adding_phone_number", "", null);
                LoginActions.startPhoneBinding(mActivity, "");
                mActivity.finish();
                break;
        }
    }

}
