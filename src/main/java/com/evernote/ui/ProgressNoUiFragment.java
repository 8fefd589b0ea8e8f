/*
 * Headless fragment that relays task completion: onCreateView returns no view, and onTaskComplete
 * forwards each result to the callback given to newInstance.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.asynctask.ProgressAsyncTask.TaskCallbacks;

import app.text.TextHelpers;

public class ProgressNoUiFragment extends EvernoteFragment implements TaskCallbacks {

    /**
     * Set only by newInstance and not saved in the arguments, so an instance created any other way
     * drops completions.
     */
    private TaskCallbacks callback;

    static {
        String simpleName = ProgressNoUiFragment.class.getSimpleName();
        TextHelpers.initTag(simpleName, "tag", simpleName, null);
    }

    public static ProgressNoUiFragment newInstance(TaskCallbacks cb) {
        ProgressNoUiFragment ret = new ProgressNoUiFragment();
        ret.callback = cb;
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "ProgressTaskFragment";
    }

    @Override
    public void onTaskComplete(Object result, boolean finish) {
        // With a null callback, completion does nothing.
        if (callback != null) {
            callback.onTaskComplete(result, finish);
        }
    }
}
