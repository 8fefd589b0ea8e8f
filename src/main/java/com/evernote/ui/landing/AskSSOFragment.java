/*
 * Asks the signed-in user whether to use their business's single sign-on. Continue opens
 * SSOLegacyWebActivity for a result. Skip, or any result coming back from that screen, clears the
 * bootstrap profile state and asks the host to close. On resume it registers itself with the host,
 * tracks a page view and stores when the prompt was last shown; on destroy it unregisters and sets
 * the inherited initialized flag under the shared lock.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.auth.BootstrapProfile;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class AskSSOFragment<T extends BetterFragmentActivity & AuthFragmentHost> extends BaseAuthFragment<T> {

    protected static final TaggedLogger log;

    static {
        String simpleName = AskSSOFragment.class.getSimpleName();
        log = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * A single listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_continue:
                    Intent intent = new Intent(mActivity.getApplicationContext(), SSOLegacyWebActivity.class);
                    intent.putExtra("SOURCE_KEY", "AskSSOFragment");
                    // Request code 2 is not checked later: onActivityResult handles every result
                    // the same way.
                    startActivityForResult(intent, 2);
                    break;
                case R.id.btn_skip:
                    // Clears the wrapper before resetting the manager, the same order used when a
                    // result returns.
                    BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
                    BootstrapProfileManager.getInstance().reset();
                    ((AuthFragmentHost) mActivity).exitActivityOnSuccessfulLogin();
                    break;
            }
        }
    };

    private ImageView logoView;

    /**
     * The request code, result code and data are all ignored, so a cancelled SSO flow also clears
     * bootstrap state and closes the host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        BootstrapProfileManager.getInstance().reset();
        ((AuthFragmentHost) mActivity).exitActivityOnSuccessfulLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // custom layout for this AuthFragment specifically
        View layout = inflater.inflate(R.layout.ask_sso_layout, container, false);


        // Assumes an account is already present; its business name is filled into the header
        // string.
        AppAccountInfo info = AppLocator.accountManager().getAccount().getInfo();
        TextView headerText = (TextView) layout.findViewById(R.id.header_text);
        headerText.setText(Evernote.getAppContext().getString(R.string.sso_header, info.getBusinessName()));

        layout.findViewById(R.id.btn_continue).setOnClickListener(clickListener);
        layout.findViewById(R.id.btn_skip).setOnClickListener(clickListener);


        logoView = (ImageView) layout.findViewById(R.id.evernote_text);
        // If no profile is selected, the logo keeps whatever image the layout gives it.
        final BootstrapProfile selectedProfile = BootstrapProfileManager.getInstance().getSelectedProfile();
        if (selectedProfile != null) {
            // The China profile is matched by its exact name; every other profile gets the
            // international logo.
            if ("Evernote-China".equals(selectedProfile.getName())) {
                logoView.setImageResource(R.drawable.landing_welcome_type_china_logo);
            } else {
                logoView.setImageResource(R.drawable.landing_welcome_type_international_logo);
            }
        }

        return layout;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        ((AuthFragmentHost) mActivity).setCurrentFragment(null);

        // The initialized flag and lock come from the base class and are updated together under
        // that lock.
        synchronized (lock) {
            initialized = true;
        }

        log.debug("onDestroy()", null);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker2.trackPageView("/checkSSOAuth");
        ((AuthFragmentHost) mActivity).setCurrentFragment(AskSSOFragment.this);

        // Stored in epoch milliseconds.
        AppPrefs.lastSsoNeededDialogShownTimestamp.setValue(System.currentTimeMillis());
    }
}
