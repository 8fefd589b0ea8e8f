/*
 * Shared base for login-related fragments that can show either inline or as a dialog. It records
 * whether it is in dialog mode. In that mode it makes itself the host's current fragment on resume
 * and clears that pointer when its view is destroyed. It ties a soft-keyboard listener to each
 * view lifetime and keeps a resumed flag and a lock-guarded initialized flag that every onCreate
 * resets. The auth status, result, cancel and keyboard callbacks are empty hooks for subclasses,
 * and password reset goes to the host along a path that depends on whether an account is logged
 * in.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.AppAccountInfo;
import com.evernote.auth.BootstrapInfo;
import com.evernote.auth.BootstrapProfile;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.SetupListener;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.util.SoftKeyboardVisibilityListener;

import app.text.TextHelpers;

public abstract class BaseAuthFragment<T extends BetterFragmentActivity & AuthFragmentHost>
        extends EnDialogFragment<T>
        implements SetupListener, SoftKeyboardVisibilityListener.SoftKeyboardStateListener {

    protected static final TaggedLogger log;

    protected SoftKeyboardVisibilityListener statusHelper;
    /**
     * True from the end of onResume until onPause.
     */
    protected boolean resumed = false;
    /**
     * Set through setAsDialog, and forced true when the framework builds a dialog for this
     * fragment.
     */
    private boolean asDialog = false;
    protected final Object lock = new Object();
    /**
     * onCreate writes this under lock. Code on another thread has to hold the same monitor to be
     * sure of seeing that write.
     */
    protected boolean initialized = false;

    static {
        // The logger is static in the base class, so every subclass logs under the simple name of
        // this class, used as both name and tag value.
        String simpleName = BaseAuthFragment.class.getSimpleName();
        log = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    public void setAsDialog(boolean asDialog) {
        this.asDialog = asDialog;
    }

    protected void launchResetPasswordWeb(String username) {
        String serviceHost;
        if (AppLocator.accountManager().isLoggedIn()) {
            AppAccountInfo info = AppLocator.accountManager().getCurrentAccount().getAccountInfo();
            serviceHost = info.getServiceUrl();
        } else {
            final BootstrapProfile profile = BootstrapProfileManager.getInstance().getSelectedProfile();
            String scheme = "https://";
            serviceHost = TextHelpers.newBuilderWith(scheme).append(profile.getSettings().getServiceHost()).toString();
        }

        ((AuthFragmentHost) activity).launchResetPasswordWebActivity(serviceHost, username, 1);
    }

    @Override
    public void onFinished() {
        // ignore
    }

    public abstract int getDialogId();

    public Dialog buildDialog(int id) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (lock) {
            initialized = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dialog mode is recorded before the dialog is built, so onResume and onDestroyView treat
        // this fragment as a dialog.
        asDialog = true;
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Subclasses that opt in get a full-screen, untitled window with a white background and an
        // empty RelativeLayout as content.
        if (usesCustomDialogLayout()) {
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // One listener per view lifetime: onDestroyView unregisters and nulls it, so the next
        // onCreateView creates a new one.
        if (this.statusHelper == null) {
            this.statusHelper = new SoftKeyboardVisibilityListener(this.activity);
            this.statusHelper.addListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration done in onResume, so the host does not keep pointing at a
        // fragment without a view.
        if (asDialog) {
            ((AuthFragmentHost) activity).setCurrentFragment(null);
        }
        if (this.statusHelper != null) {
            this.statusHelper.removeListener(this);
            this.statusHelper.unregisterLayoutListener();
            this.statusHelper = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (asDialog) {
            ((AuthFragmentHost) activity).setCurrentFragment(this);
        }
        this.resumed = true;
    }

    public void onAuthStatusChanged(String message) {
        // ignore
    }

    public void onAuthResult(BootstrapInfo bootstrapInfo) {
        // ignore
    }

    public void onAuthCancelled() {
        // ignore
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        // ignore
    }

    public String getDialogTitle(Context activity, int id) {
        return null;
    }

    protected Dialog onCreateDialog(int id) {
        // may be overridden by subclasses
        return null;
    }

    protected void removeDialog(int id) {
        // Does nothing while detached from an activity; showDialog below follows the same rule.
        if (this.activity != null) {
            this.activity.removeDialog(id);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Any exception from showing is logged instead of thrown, and -1 is returned in place of
        // the transaction id.
        try {
            return super.show(transaction, tag);
        } catch (Exception error) {
            log.error("show()::error=", error);
        }

        return -1;
    }

    protected void showDialog(int id) {
        if (this.activity != null) {
            this.activity.showDialog(id);
        }
    }

    public boolean isAsDialog() {
        return this.asDialog;
    }

    protected void resetPassword() {
        // A logged-in user goes straight to the reset action with the account's service host and
        // username; otherwise the host shows its reset fragment by tag.
        if (AppLocator.accountManager().isLoggedIn()) {
            AppAccountInfo info = AppLocator.accountManager().getCurrentAccount().getAccountInfo();
            ((AuthFragmentHost) activity).resetPasswordAction(info.getServiceHost(), info.getUsername());
        } else {
            ((AuthFragmentHost) activity).showFragment("RESET_FRAGMENT_TAG");
        }
    }

    protected boolean usesCustomDialogLayout() {
        // Subclasses can override
        return false;
    }
}
