package com.evernote.android.job;

import androidx.annotation.Nullable;

/** Makes the job for a tag, or returns null when the tag is not its own. */
public interface JobCreator {
    @Nullable
    Job create(String tag);
}
