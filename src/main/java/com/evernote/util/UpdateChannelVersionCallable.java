package com.evernote.util;

import com.evernote.Evernote;

import java.util.concurrent.Callable;

/**
 * Reads the stored update channel version and gives -1 when the value was never written.
 */
class UpdateChannelVersionCallable implements Callable<Integer> {
    UpdateChannelVersionCallable(AppNavigation appNavigation) {
    }

    public Integer call() throws Exception {
        return Integer.valueOf(Evernote.getAppContext().getSharedPreferences("update_channel_info", 0).getInt("channel_version_key", -1));
    }
}
