/*
 * Applies the user's space role to the detail fragment. It stores currentRole, enables the action
 * button and participant editing for roles other than read-only outside trash, redraws the list
 * and menu, and runs the paywall check for MANAGER_CONTENT while hiding the paywall for other
 * roles.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class SpaceRoleObserver implements Observer {
    final CooperationSpaceDetailFragment fragment;

    SpaceRoleObserver(final CooperationSpaceDetailFragment fragment) {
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
        // Editable means not from trash and a role other than 5; e.g. role 3 outside trash shows
        // the button and enables editing, while any role inside trash disables both.
        if (!this.fragment.isFromTrash && role.intValue() != CooperationRole.MEMBER_READ.getRole()) {
            final View s = this.fragment.actionButton;
            if (s != null) {
                s.setVisibility(View.VISIBLE);
            }
        }
        else {
            final View s2 = this.fragment.actionButton;
            if (s2 != null) {
                s2.setVisibility(View.GONE);
            }
        }
        if (role.intValue() != CooperationRole.MEMBER_READ.getRole() && !this.fragment.isFromTrash) {
            this.fragment.participantAdapter.setEditable(true);
        }
        else {
            this.fragment.participantAdapter.setEditable(false);
        }
        // Redraws the rows after the editable flag changes.
        this.fragment.listAdapter.notifyDataSetChanged();
        if (this.fragment.getHostActivity() != null) {
            this.fragment.getHostActivity().invalidateOptionsMenu();
        }
        // Only role 3 triggers the paywall check, the same rule MembersConsumer applies when
        // members load.
        if (this.fragment.currentRole == CooperationRole.MANAGER_CONTENT.getRole()) {
            CooperationSpaceDetailFragment.checkPaywall(this.fragment);
        }
        else {
            final View s3 = this.fragment.paywallLayout;
            if (s3 != null) {
                s3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSubscribe(final Disposable d) {
    }
}
