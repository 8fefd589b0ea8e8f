/*
 * Observer of a space's member list that stores the member count and shows a member description
 * line on the notes fragment; errors and completion are ignored.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import com.obnevio.voicenote.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

class MemberCountObserver implements Observer {
    final CooperationSpaceNotesFragment fragment;

    MemberCountObserver(final CooperationSpaceNotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(final Throwable tr) {
    }

    @Override
    public void onNext(final Object o) {
        final List m = (List) o;
        this.fragment.memberCount = m.size();
        this.fragment.memberDescView.setVisibility(View.VISIBLE);
        // Example: one member shows the only-me text, and three members show the shared-with-count
        // text with 3; both go inside the description together with the space name.
        this.fragment.memberDescView.setText(this.fragment.getString(R.string.co_space_with_member_desc, this.fragment.spaceName, (m.size() == 1) ? this.fragment.getString(R.string.spaces_only_me) : this.fragment.getString(R.string.shared_with_count_tip, m.size())));
    }

    @Override
    public void onSubscribe(final Disposable d) {
    }
}
