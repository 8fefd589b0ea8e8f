/*
 * Hosts the messages screen: a tab bar whose selections go to a listener given this fragment, and
 * a content area that gets the message list.
 */
package com.evernote.sharing.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obnevio.voicenote.R;

/**
 * The my-messages screen: its tabs over the list of received messages; choosing the second tab is
 * counted by {@link ProfileMyMessageTabListener}.
 */
public class ProfileMyMessageContainerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.profile_my_message_container_fragment, container, false);
        TabLayout tabs = root.findViewById(R.id.profile_my_message_tabs);
        tabs.addOnTabSelectedListener(new ProfileMyMessageTabListener(this));
        // Only on a first creation; after recreation the child fragment manager restores the list
        // fragment itself, and replacing it again would build a second one that loads the messages
        // again.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.profile_my_message_content, new ProfileMyMessageListFragment())
                    .commit();
        }
        return root;
    }
}
