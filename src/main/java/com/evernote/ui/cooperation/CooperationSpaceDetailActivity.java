package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The screen of one space: a CooperationSpaceDetailFragment on the space that the intent names
 * (its id, its name, and whether it is opened from the trash). A context that is no activity
 * starts it in a new task.
 */
public class CooperationSpaceDetailActivity extends EvernoteFragmentActivity {

    public static final String EXTRA_SPACE_ID = "co_space_id";
    public static final String EXTRA_SPACE_NAME = "co_space_name";
    public static final String EXTRA_FROM_TRASH = "co_space_from_trash";
    /** Present when the space opens without its quick-note skittle. */
    public static final String EXTRA_HIDE_SKITTLE = "co_space_hide_skittle";

    public static Intent createIntent(Context context, String spaceGuid, String spaceName, boolean fromTrash) {
        Intent intent = new Intent(context, CooperationSpaceDetailActivity.class);
        intent.putExtra(EXTRA_SPACE_ID, spaceGuid);
        intent.putExtra(EXTRA_SPACE_NAME, spaceName);
        intent.putExtra(EXTRA_FROM_TRASH, fromTrash);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void launch(Context context, String spaceGuid, String spaceName, boolean fromTrash) {
        context.startActivity(createIntent(context, spaceGuid, spaceName, fromTrash));
    }

    public static void start(Context context, String spaceGuid, String spaceName, boolean fromTrash) {
        launch(context, spaceGuid, spaceName, fromTrash);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new CooperationSpaceDetailFragment();
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceDetail";
    }
}
