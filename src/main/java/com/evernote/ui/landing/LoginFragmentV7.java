/*
 * Login screen variant built on LoginFragment, with its own layout and two title views that swap
 * as the soft keyboard shows or hides. A prefilled username goes straight into the field once the
 * view exists; before then it travels in the fragment arguments. Signing in first asks the host
 * activity for bootstrap info, then runs the base sign-in, then updates the widget first-launch
 * state with true.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.bezier.ClientUtils;
import com.evernote.auth.BootstrapInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.obnevio.voicenote.R;

public class LoginFragmentV7<T extends LandingActivityV7> extends LoginFragment<T> {
     protected static final TaggedLogger LOGGER = TaggedLogger.create(LoginFragmentV7.class);
    private TextView loginTitle;
    private TextView loginTitleOpenKeyboard;

    /**
     * Runs the app initialization check each time the fragment is constructed, including when the
     * system recreates it.
     */
    public LoginFragmentV7() {
        Evernote.checkAppInitialized();
    }

    @Override
    public void onAuthStatusChanged(String newStatus) {

    }
    @Override
    protected void signIn() {
        ((LandingActivityV7)activity).getBootstrapInfo();
        super.signIn();
        WidgetFleActivity.updateFleState(activity, true);
    }
    public void setPrefillUsername(String username) {
        if (usernameField != null) {
            // the view already exists
            prefillUsername = username;
            usernameField.setText(username);
        } else {
            // the view is not made yet, so pass the username as an argument
            Bundle bundle = new Bundle();
            // A new Bundle replaces any arguments set earlier rather than adding to them.
            bundle.putString("EXTRA_PREFILL_USERNAME", username);
            setArguments(bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        LOGGER.debug("onCreateView() - called", null);
        // The base view must be a ViewGroup for the lookups below. A field stays null if its id is
        // missing from the layout, which is why onSoftKeyboardStateChanged checks the titles.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, bundle);
        focusStealer = root.findViewById(R.id.focus_stealer);
        loginTitle = root.findViewById(R.id.login_title);
        loginTitleOpenKeyboard = root.findViewById(R.id.login_title_open_keyboard);

        resetPasswordLabel = root.findViewById(R.id.yx_login_msg);
        resetPasswordTipView = root.findViewById(R.id.yx_login_reset_password_tip);
        // The cast requires the reset label's parent to be a LinearLayout, or view creation fails
        // with a ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) resetPasswordLabel.getLayoutParams();
        ClientUtils.applyBottomMargin(resetPasswordLabel, lp, getResources());

        // pressing back in the password field moves the focus to the focus stealer
        EvernoteEditText.BackPressListener backPressListener = new EvernoteEditText.BackPressListener() {
            @Override
            public void onBackPressed() {
                focusStealer.requestFocus();
            }
        };
        // passwordField must already be set by super.onCreateView, or this call throws.
        passwordField.setBackListeningInterface(backPressListener);
        resetSignInUi();

        return root;
    }

    /**
     * Null until onCreateView runs. The back-press listener reads it when the key is pressed, not
     * when the listener is created.
     */
    public View focusStealer;


    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        // Exactly one title is visible: the plain title while the keyboard is hidden, the
        // open-keyboard title while it is shown. The null checks cover calls made before
        // onCreateView.
        if (loginTitle != null){
            loginTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (loginTitleOpenKeyboard != null){
            loginTitleOpenKeyboard.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAuthResult(BootstrapInfo c) {
        super.onAuthResult(c);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.landing_login_fragment_v7_visual_cleanup;
    }
}
