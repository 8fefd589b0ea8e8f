package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;

import android.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

/**
 * Base of the app's activities: dialogs shown and removed by id (built by the activity or by the
 * fragment whose dialog group owns the id, see getDialogId), the account the screen works on, the
 * action mode, the soft keyboard state and the toolbar hooks.
 */
public abstract class BetterFragmentActivity extends LockableActivity implements ActivityHost,
        AppAccountProviderPlugin.AccountProvider {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(BetterFragmentActivity.class);
    public static final TaggedLogger LOGGER = LOG;

    /** The text of the message dialog shown next (the landing flows fill it before showing). */
    public String msDialogMessage;
    /** The id of the dialog shown last, or to show once the activity resumes; null for none. */
    public Integer mCurrentDialog;
    /** Set while paused: mCurrentDialog is shown on the next resume. */
    public boolean mShouldShowDialog;
    public boolean mbIsExited = false;
    protected boolean mInvokedFromThirdParty = false;

    private final SparseArray<Dialog> mDialogs = new SparseArray<>();
    /** Posts to the main thread; the screens' delayed work goes through it. */
    protected final Handler mParentHandler = new Handler(Looper.getMainLooper());
    /** The screen's own toolbar (initToolbar finds it in the layout), or one the screen sets itself. */
    protected Toolbar mToolbar;
    /** The action mode that the screen shows now; null when none. */
    protected ActionMode mMode;

    private AbstractAccount mAccount;
    private boolean mSoftKeyboardVisible;
    private boolean mStarted;
    private boolean mResumed;
    private View mSmoothProgressBar;
    private View mFocusedField;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;
    private Disposable mAccountChanges;

    @Override
    public Activity self() {
        return this;
    }

    @Override
    public boolean isExited() {
        return mbIsExited;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mbIsExited = false;
        mAccountChanges = AppLocator.accountManager().activeAccountChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (!mbIsExited && event.getShouldRefreshUI() && isListeningToAccountChanges()) {
                        setAccount(event.getCurrentAccount());
                        onActiveAccountChanged(event.getCurrentAccount());
                    }
                }, Functions.ERROR_CONSUMER);
    }

    /** False keeps the screen on its own account when the app switches to another one. */
    public boolean isListeningToAccountChanges() {
        return true;
    }

    /** The account that the app works on changed: the screen and its fragments show the new one. */
    public void onActiveAccountChanged(AbstractAccount account) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BetterFragment && fragment.isAdded()) {
                ((BetterFragment<?>) fragment).onActiveAccountChanged(account);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initToolbar();
        final View root = getRootView();
        if (root != null) {
            mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect visible = new Rect();
                    root.getWindowVisibleDisplayFrame(visible);
                    int hidden = root.getRootView().getHeight() - visible.height();
                    boolean keyboardVisible = hidden > 150 * getResources().getDisplayMetrics().density;
                    if (keyboardVisible != mSoftKeyboardVisible) {
                        mSoftKeyboardVisible = keyboardVisible;
                        onSoftKeyboardVisibilityChanged(keyboardVisible);
                    }
                }
            };
            root.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
        }
    }

    /**
     * Finds the layout's toolbar (R.id.toolbar), makes it the action bar and fills it: the title
     * view in place of the title text when the screen has one, and the home view at its start.
     * Runs once the content view is set (onPostCreate); screens with another toolbar override it.
     */
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        mToolbar = toolbar;
        setSupportActionBar(toolbar);
        View titleView = getTitleCustomView();
        if (titleView != null) {
            if (toolbar.indexOfChild(titleView) == -1) {
                ViewUtils.removeFromParent(titleView);
                toolbar.addView(titleView);
            }
            toolbar.setTitle("");
        } else if (getTitleText() != null) {
            toolbar.setTitle(getTitleText());
        }
        View homeView = getHomeCustomView();
        if (homeView != null && toolbar.indexOfChild(homeView) == -1) {
            ViewUtils.removeFromParent(homeView);
            toolbar.addView(homeView, 0, new Toolbar.LayoutParams(android.view.Gravity.START));
        }
    }

    /** Whether the screen needs a signed-in account (the dialog screens close without one). */
    protected boolean isLoginRequired() {
        return false;
    }

    /** The title the toolbar shows; null keeps the activity's label. */
    public String getTitleText() {
        return null;
    }

    /** A view shown in place of the toolbar's title, if any. */
    public View getTitleCustomView() {
        return null;
    }

    /** A view shown at the toolbar's start, before the title, if any. */
    public View getHomeCustomView() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mShouldShowDialog) {
            mShouldShowDialog = false;
            if (mCurrentDialog != null) {
                betterShowDialog(mCurrentDialog);
            }
        }
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mbIsExited = true;
        if (mAccountChanges != null) {
            mAccountChanges.dispose();
        }
        betterRemoveAllDialogs();
        View root = getRootView();
        if (root != null && mKeyboardListener != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
        }
        super.onDestroy();
    }

    public boolean isActivityStarted() {
        return mStarted;
    }

    public boolean isActivityResumed() {
        return mResumed;
    }

    // ---- account

    /** The account from the launching intent, else the active (or default) account. */
    public AbstractAccount getAccount() {
        if (mAccount == null) {
            mAccount = AppLocator.accountManager().getAccountOrDefault(getIntent());
        }
        return mAccount;
    }

    public void setAccount(AbstractAccount account) {
        mAccount = account;
    }

    /** Sets the account; with notify, the screen and its fragments also switch to it. */
    public void setAccount(AbstractAccount account, boolean notify) {
        setAccount(account);
        if (notify) {
            onActiveAccountChanged(account);
        }
    }

    /** The name the analytics use for this screen. */
    public String getGAName() {
        return getClass().getSimpleName();
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    // ---- dialogs

    /** Builds the dialog for an id; the fragment that owns the id's group gets the first chance. */
    public Dialog buildDialog(int id, int arg) {
        Dialog dialog = buildDialog(id, arg, getSupportFragmentManager());
        return dialog != null ? dialog : buildDialog(id);
    }

    protected Dialog buildDialog(int id, int arg, FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            // the group rule of ClientUtils.isDialogOfFragment: ids in blocks of 75
            if (fragment instanceof BetterFragment && fragment.isAdded()
                    && id / 75 == ((BetterFragment) fragment).getDialogId() / 75) {
                Dialog dialog = ((BetterFragment) fragment).buildDialog(id, arg);
                if (dialog != null) {
                    return dialog;
                }
            }
            if (fragment.isAdded()) {
                Dialog dialog = buildDialog(id, arg, fragment.getChildFragmentManager());
                if (dialog != null) {
                    return dialog;
                }
            }
        }
        return null;
    }

    public Dialog buildDialog(int id) {
        return null;
    }

    public void betterShowDialog(int id) {
        betterShowDialog(id, 0);
    }

    /**
     * Shows the dialog for the id, replacing one already shown under it. While the activity is
     * paused the dialog waits for the next resume.
     */
    public void betterShowDialog(final int id, int arg) {
        if (isFinishing() || mbIsExited) {
            return;
        }
        mCurrentDialog = id;
        if (!mResumed) {
            mShouldShowDialog = true;
            return;
        }
        betterRemoveDialog(id);
        Dialog dialog = buildDialog(id, arg);
        if (dialog == null) {
            LOG.warn("betterShowDialog - no dialog for id " + id, null);
            return;
        }
        // the dialog keeps the dismiss listener that its builder gave it
        mDialogs.put(id, dialog);
        dialog.show();
    }

    public void betterRemoveDialog(int id) {
        Dialog dialog = mDialogs.get(id);
        mDialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LOG.warn("betterRemoveDialog - dismiss failed", e);
            }
        }
    }

    public void betterRemoveAllDialogs() {
        while (mDialogs.size() > 0) {
            betterRemoveDialog(mDialogs.keyAt(0));
        }
    }

    public boolean betterHasDialogsShowing() {
        for (int i = 0; i < mDialogs.size(); i++) {
            if (mDialogs.valueAt(i).isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A spinner with a message. */
    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** An error with one button; with finishOnDismiss the screen closes when the dialog does. */
    public Dialog buildErrorDialog(String title, String message, String button, final boolean finishOnDismiss) {
        Dialog dialog = new ENAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .create();
        if (finishOnDismiss) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    finish();
                }
            });
        }
        return dialog;
    }

    /** An error with a button that closes it and, when actionText is given, one that runs the action. */
    public Dialog buildErrorNeutralActionDialog(String title, String message, String okText, String actionText,
                                                final Runnable action) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
        builder.setTitle(title).setMessage(message).setPositiveButton(okText, null);
        if (actionText != null && action != null) {
            builder.setNeutralButton(actionText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    action.run();
                }
            });
        }
        return builder.create();
    }

    /** The dialog shown under the id, or null. */
    public Dialog getDialogById(int id) {
        return mDialogs.get(id);
    }

    public boolean isDialogShowing(int id) {
        Dialog dialog = mDialogs.get(id);
        return dialog != null && dialog.isShowing();
    }

    // ---- fragments, toolbar and action mode

    public BetterFragment<?> getFocusedEvernoteFragment() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomeIconClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onActionBarHomeIconClicked() {
        finish();
    }

    /** The view that the screen puts in its toolbar, if any. */
    public View getCustomView() {
        return null;
    }

    public void refreshToolbar() {
        mParentHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mbIsExited) {
                    refreshActionBarInternal(true);
                    invalidateOptionsMenu();
                }
            }
        });
    }

    protected void refreshActionBarInternal(boolean full) {
    }

    public void setSmoothProgressBar(View progressBar) {
        mSmoothProgressBar = progressBar;
    }

    public void setSmoothProgressBarVisibility(boolean visible) {
        if (mSmoothProgressBar != null) {
            mSmoothProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionMode(ActionMode actionMode) {
        mMode = actionMode;
    }

    public boolean isActionModeStarted() {
        return mMode != null;
    }

    public void setActionModeTitle(CharSequence title) {
        if (mMode != null) {
            mMode.setTitle(title);
        }
    }

    public void dismissActionMode() {
        ActionMode mode = mMode;
        mMode = null;
        if (mode != null) {
            mode.finish();
        }
    }

    public boolean isSoftKeyboardVisible() {
        return mSoftKeyboardVisible;
    }

    /** The soft keyboard was shown or hidden. */
    protected void onSoftKeyboardVisibilityChanged(boolean visible) {
    }

    public void setFocusedField(View view) {
        mFocusedField = view;
    }

    public View getFocusedField() {
        return mFocusedField;
    }
}
