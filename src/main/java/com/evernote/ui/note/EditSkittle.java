package com.evernote.ui.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * The floating edit button of the note screens. A tap starts editing; on a read-only note it
 * runs the lock action when one is set, else shows why the note can't be edited. Expanded, it
 * shows at full size (the note is being edited or can be); collapsed, it steps back.
 */
public class EditSkittle extends FrameLayout implements View.OnClickListener {

    private Runnable editClickListener;
    private Runnable lockClickListener;
    private boolean readOnly;
    @StringRes
    private int readOnlyMessage;
    private boolean expanded = true;

    public EditSkittle(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public EditSkittle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEditClickListener(Runnable listener) {
        editClickListener = listener;
    }

    /** What a tap on a read-only note does instead of showing the read-only reason. */
    public void setLockClickListener(Runnable listener) {
        lockClickListener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (!readOnly) {
            lockClickListener = null;
        }
        refreshDrawableState();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnlyMessage(@StringRes int message) {
        readOnlyMessage = message;
        lockClickListener = null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setActivated(expanded);
        animate().scaleX(expanded ? 1f : 0.8f).scaleY(expanded ? 1f : 0.8f).alpha(expanded ? 1f : 0.6f).start();
    }

    /** Enabled when the user may edit the note's content. */
    public void enable(boolean canEdit) {
        setEnabled(true);
        setReadOnly(!canEdit);
    }

    public void disable() {
        setEnabled(false);
    }

    /** Takes the skittle off the screen (the note is left or can't be edited any more). */
    public void dismiss() {
        animate().cancel();
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        if (!readOnly) {
            if (editClickListener != null) {
                editClickListener.run();
            }
        } else if (lockClickListener != null) {
            lockClickListener.run();
        } else if (readOnlyMessage != 0) {
            Toast.makeText(getContext(), readOnlyMessage, Toast.LENGTH_LONG).show();
        }
    }
}
