package com.evernote.sharing.profile;

import androidx.fragment.app.Fragment;

/**
 * A profile sharing screen whose data can be read again; {@link ProfileRefreshReceiver} asks for
 * that.
 */
public abstract class ProfileBaseFragment extends Fragment {

    /** Reads the screen's data again and shows it. */
    abstract void refreshData();
}
