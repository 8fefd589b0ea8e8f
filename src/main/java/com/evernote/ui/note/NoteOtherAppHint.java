/*
 * Controls a TextView that tells the user a note came from another app. The caller first supplies
 * the view and the note's content class; showHint then shows the message only when the note
 * changed and the class is neither empty nor a web clip, and hides the view otherwise. hideHint
 * drops any pending hide posted on the main-thread handler and hides the view at once.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.broadcast.ContentClass;
import com.obnevio.voicenote.R;

/**
 * 提示笔记是在其他app创建的提示View
 */
public class NoteOtherAppHint {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts as EMPTY, so no hint is shown until a class is set.
     */
    private ContentClass hintType = ContentClass.EMPTY;
    protected TextView hintView;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hintView.setVisibility(View.GONE);
        }
    };

    public void hideHint() {
        handler.removeCallbacks(hideRunnable);
        hideRunnable.run();
    }

    public void setHintView(TextView view) {
        hintView = view;
    }

    /**
     * show other app view
     *
     * @param noteChanged note changed
     * @return show view or not
     */
    public boolean showHint(boolean noteChanged) {
        // Without a view nothing can be shown, so the call reports false.
        if (hintView == null) {
            return false;
        }
        if (noteChanged && !hintType.isEmpty() && !(hintType.equals(ContentClass.WEB_CLIP) || hintType.equals(ContentClass.POST_WEB_CLIP))) {
            hintView.setText(R.string.note_created_in_other_app);
            hintView.setVisibility(View.VISIBLE);
            return true;
        } else {
            hintView.setVisibility(View.GONE);
            return false;
        }
    }

    public void setHintType(@NonNull ContentClass hintType) {
        this.hintType = hintType;
    }
}
