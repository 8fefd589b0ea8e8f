package com.evernote.android.job;

/** The ways a job can be handed to the system; the platform job scheduler is the one used here. */
public enum JobApi {
    V_26, V_24, V_21, V_19, V_14, GCM, WORK_MANAGER
}
