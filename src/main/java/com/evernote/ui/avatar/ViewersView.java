package com.evernote.ui.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * A row of the avatars of the people who have a shared note open now (from the note's lock
 * status); hidden while nobody else does.
 */
public class ViewersView extends LinearLayout {

    public ViewersView(Context context) {
        this(context, null);
    }

    public ViewersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setVisibility(GONE);
    }

    /** Shows one avatar a viewer (by user id); the lock holder's comes first. */
    public void setViewers(Map<Integer, Avatar> viewers) {
        removeAllViews();
        if (viewers == null || viewers.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (Avatar avatar : viewers.values()) {
            AvatarImageView view = new AvatarImageView(getContext());
            view.setContentDescription(avatar.displayName != null ? avatar.displayName : avatar.name);
            String url = avatar.avatarUrl != null ? avatar.avatarUrl : avatar.photoUrl;
            if (url != null) {
                view.setAvatarUrl(url);
            }
            addView(view, avatar.lockHolder ? 0 : getChildCount(), new LayoutParams(size, size));
        }
        setVisibility(VISIBLE);
    }
}
