package com.evernote.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

/**
 * Base of the app's fragments, typed by the activity that hosts them. Dialog ids come in groups of
 * 75 (see getDialogId): the host asks the fragment whose group holds an id to build its dialog.
 */
public abstract class BetterFragment<T extends BetterFragmentActivity> extends Fragment {

    private static final TaggedLogger LOG = TaggedLogger.forClass(BetterFragment.class);

    public T mActivity;
    /** The screen's main-thread handler: its messages go to handleMessage. */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
    public boolean mbIsExited = false;

    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        return (T) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mbIsExited = false;
    }

    @Override
    public void onDestroy() {
        mbIsExited = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** A message sent to mHandler; true when the fragment handled it. */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    public boolean isAttachedToActivity() {
        return mActivity != null && isAdded() && !mActivity.isFinishing();
    }

    public AbstractAccount getAccount() {
        T host = mActivity != null ? mActivity : getHostActivity();
        return host != null ? host.getAccount() : AppLocator.accountManager().getAccountOrDefault(null);
    }

    /** The account that the app works on changed (the host activity tells its fragments). */
    public void onActiveAccountChanged(AbstractAccount account) {
    }

    /** The name this fragment is logged and tracked under. */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    /** The first id of this fragment's dialog group; 0 for a fragment without dialogs. */
    public int getDialogId() {
        return 0;
    }

    public Dialog buildDialog(int id) {
        return onCreateDialog(id);
    }

    public Dialog buildDialog(int id, int arg) {
        return buildDialog(id);
    }

    public Dialog onCreateDialog(int id) {
        return null;
    }

    public void onPrepareDialog(int id, Dialog dialog) {
    }

    public void betterShowDialog(int id) {
        betterShowDialog(id, 0);
    }

    public void betterShowDialog(int id, int arg) {
        if (isAttachedToActivity()) {
            mActivity.betterShowDialog(id, arg);
        }
    }

    public void betterRemoveDialog(int id) {
        if (mActivity != null) {
            mActivity.betterRemoveDialog(id);
        }
    }

    /** Other names of betterShowDialog and betterRemoveDialog that subclasses use. */
    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public void removeDialog(int id) {
        betterRemoveDialog(id);
    }

    /** Starts the intent for a result; a missing target is logged instead of thrown. */
    public boolean startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.error("startActivityForResultSafely - no activity for " + intent, e);
            return false;
        }
    }
}
