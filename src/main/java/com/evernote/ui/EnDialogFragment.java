package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;

/**
 * A fragment that is shown inline or as a dialog, typed by the activity that hosts it. The host is
 * kept under both names that the screens read, activity and mActivity.
 */
public abstract class EnDialogFragment<T extends BetterFragmentActivity> extends DialogFragment {

    public T activity;
    public T mActivity;
    public boolean mbIsExited = false;

    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        return (T) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getHostActivity();
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mbIsExited = false;
    }

    @Override
    public void onDestroy() {
        mbIsExited = true;
        super.onDestroy();
    }

    public boolean isAttachedToActivity() {
        return activity != null && isAdded() && !activity.isFinishing();
    }

    public AbstractAccount getAccount() {
        return activity != null ? activity.getAccount() : AppLocator.accountManager().getAccountOrDefault(null);
    }

    public void betterShowDialog(int id) {
        if (isAttachedToActivity()) {
            activity.betterShowDialog(id);
        }
    }

    public void betterRemoveDialog(int id) {
        if (activity != null) {
            activity.betterRemoveDialog(id);
        }
    }
}
