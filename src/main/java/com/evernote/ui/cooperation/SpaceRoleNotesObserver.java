/*
 * Observer that records the user's role in a space on the notes fragment, shows the action button
 * only when the space is not opened from trash and the role is not read-only, then refreshes the
 * options menu.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class SpaceRoleNotesObserver implements Observer {
    final CooperationSpaceNotesFragment fragment;

    SpaceRoleNotesObserver(final CooperationSpaceNotesFragment fragment) {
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
        final Integer role = (Integer) o;
        this.fragment.currentRole = role;
        CooperationSpaceNotesFragment.LOG.debug("VelviTra getRoleBySpaceId" + role, null);
        // Only role 5, the value of MEMBER_READ.getRole(), hides the button outside trash; a raw
        // code 4 differs from 5 and shows it.
        if (!this.fragment.isFromTrash && role.intValue() != CooperationRole.MEMBER_READ.getRole()) {
            this.fragment.actionButton.setVisibility(View.VISIBLE);
        }
        else {
            final View n = this.fragment.actionButton;
            if (n != null) {
                n.setVisibility(View.GONE);
            }
        }
        if (this.fragment.getHostActivity() != null) {
            CooperationSpaceNotesFragment.LOG.debug("VelviTra getRoleBySpaceId invalidateOptionsMenu", null);
            // The host's menu is recomputed after currentRole changes.
            this.fragment.getHostActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onSubscribe(final Disposable d) {
    }
}
