/*
 * Consumer that stores a loaded member list on the detail fragment, shows the members, and runs
 * the paywall check only for the MANAGER_CONTENT role.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import io.reactivex.functions.Consumer;

import java.util.List;

class MembersConsumer implements Consumer {
    final CooperationSpaceDetailFragment fragment;

    MembersConsumer(final CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(final Object o) throws Exception {
        final List m = (List) o;
        if (m != null) {
            this.fragment.spaceMembers = m;
            this.fragment.showMembers();
            // Any other role, e.g. read-only code 5, hides the paywall layout if it exists; a null
            // list changes nothing.
            if (this.fragment.currentRole == CooperationRole.MANAGER_CONTENT.getRole()) {
                CooperationSpaceDetailFragment.checkPaywall(this.fragment);
            }
            else {
                final View s = this.fragment.paywallLayout;
                if (s != null) {
                    s.setVisibility(View.GONE);
                }
            }
        }
    }
}
