/*
 * Dialog fragment for the mobile password-reset verification step. It inflates a layout with a
 * toolbar and a captcha button, and registers itself as the host's current fragment on resume.
 * Reset results become either a success snackbar or an error dialog. Error state goes through
 * fields on the host activity (message, current dialog id, pending flag), so a dialog requested
 * while paused is flagged as pending instead of shown. buildDialog gives the host the error and
 * progress dialogs by id.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ToolbarUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class MobileResetVerifyFragment<T extends BetterFragmentActivity & AuthFragmentHost & BootstrapInfoHost & AuthPageNavigator> extends BaseAuthFragment<T> implements ResetPasswordResultHandler, View.OnClickListener{

    protected static final TaggedLogger LOGGER;
    protected ViewGroup contentView;
    private Toolbar toolbar;

    static {
        // The logger is tagged with the simple class name and is built once, when the class loads.
        String simpleName = MobileResetVerifyFragment.class.getSimpleName();
        LOGGER = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The inflated view is cached in contentView and reused if the view is recreated. The
        // toolbar and button lookups still rerun each time, so listeners are bound again.
        if (contentView == null) {
            contentView = (ViewGroup)inflater.inflate(R.layout.landing_mobile_reset_verify_fragment, container, false);
        }
        toolbar = contentView.findViewById(R.id.toolbar);
        ToolbarUtils.setupToolbarTitle(activity, toolbar, R.string.forgot_password,
                new MobileResetVerifyDismissListener(this));
        generateCaptchaButton = contentView.findViewById(R.id.landing_generate_captcha);
        generateCaptchaButton.setOnClickListener(this);

        // Set dialog title
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.forgot_password_q);

        return contentView;
    }

    @Override
    protected boolean usesCustomDialogLayout() {
        return true;
    }

    protected void showResetErrorDialog(String message) {
        // The message is stored on the activity first so that buildDialog(1652) can read it. When
        // the fragment is not resumed, the host only gets mShouldShowDialog, and the dialog is
        // built later from these same fields.
        activity.msDialogMessage = message;
        // 1652: reset password error dialog
        activity.mCurrentDialog = 1652;

        if (resumed) {
            activity.betterShowDialog(1652);
        } else {
            activity.mShouldShowDialog = true;
        }
    }


    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1652: {
                // A null message falls back to the generic error text, which is then also the
                // title. For example, a result with no "error" extra ends up here.
                if (activity.msDialogMessage == null) {
                    activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                }
                String title = activity.getString(R.string.reset_password_error);
                String button = activity.getString(R.string.ok);
                dialog = activity.buildErrorDialog(title, activity.msDialogMessage, button, false);
                break;
            }
            case 1651: {
                // progress dialog
                dialog = activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
                break;
            }
        }

        return dialog;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        boolean handled = true;
        Bundle extras = intent.getExtras();
        // A missing "status" reads as 0. Like any value other than 1 or 3, it goes on to the
        // multiple-profile check.
        final int statusCode = extras.getInt("status", 0);
        if (statusCode == 1) {
            // Locks this fragment instance so the snackbar and the dismissal run as one step. Any
            // exception is logged instead of thrown.
            synchronized (this) {
                try {
                    SnackbarHelper.showStringSnackbarOn(activity.getRootView(),
                            R.string.password_reset_success, Toast.LENGTH_SHORT);
                    // Dismissal is skipped for a detached fragment or a finishing activity.
                    // dismissAllowingStateLoss still works after state has been saved.
                    if (!isDetached() && !activity.isFinishing()) {
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    LOGGER.error("Could not dismiss dialog", e);
                }
            }
        } else if (statusCode == 3) {
            showResetErrorDialog(extras.getString("error"));
        } else if (LoginFragment.hasMultipleProfiles()) {
            // With several profiles, the pending-show logic of showResetErrorDialog is repeated
            // with id 1653, but without the null-message fallback of case 1652.
            activity.mCurrentDialog = 1653;
            String message = extras.getString("error");
            activity.msDialogMessage = message;
            if (resumed) {
                activity.betterShowDialog(1653);
            } else {
                activity.mShouldShowDialog = true;
            }
        } else {
            showResetErrorDialog(extras.getString("error"));
        }

        // The result is reported as handled whatever the status was.
        return handled;
    }

    private View generateCaptchaButton;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.landing_generate_captcha:
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // After base teardown, clears the host's current-fragment reference, undoing the
        // registration made in onResume.
        super.onDestroy();
        ((AuthFragmentHost) activity).setCurrentFragment(null);
        LOGGER.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs a page view and registers this fragment with the host as current. This
        // is paired with the clear in onDestroy, not in onPause.
        EventTracker2.trackPageView("/forgetPassword");
        ((AuthFragmentHost) activity).setCurrentFragment(this);
    }

}
