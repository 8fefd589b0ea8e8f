package com.evernote.ui.cooperation.member;

import android.app.Activity;

import com.evernote.bezier.ClientUtils;
import com.evernote.sharing.profile.ProfileStartSharingFragment;
import com.evernote.ui.cooperation.sharing.SharingView;

/**
 * The add-members screen of a space: its invitations go out through
 * {@link com.evernote.ui.cooperation.sharing.VelviTraInviteHelper}, which reports back here.
 */
public class CooperationSpaceStartSharingFragment extends ProfileStartSharingFragment implements SharingView {

    /** A sent invitation closes the screen; a failed one shows the error of its code. */
    public void onInviteResult(boolean success, int code) {
        if (!success) {
            ClientUtils.showErrorToast(code);
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
