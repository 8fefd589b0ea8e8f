/*
 * Adapts the parent JobScheduler proxy to API 26. It remaps metered network requests, adds
 * battery-not-low and storage-not-low constraints to every built job, and attaches transient
 * extras. It also treats a pending job as scheduled when only its id matches.
 */
package com.evernote.android.job.proxy26;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.JobProxy21;

@TargetApi(26)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JobProxy26 extends JobProxy21 {

    public JobProxy26(Context context) {
        super(context, "JobProxy26");
    }

    @Override
    protected int convertNetworkType(@NonNull JobRequest.NetworkType networkType) {
        // Only METERED is handled here; on API 28 and later it becomes the cellular type, and
        // every other type falls through to the parent mapping.
        switch (networkType) {
            case METERED: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return JobInfo.NETWORK_TYPE_CELLULAR;
                }
                // Before API 28 the cellular network type does not exist, so metered requests map
                // to the metered network type.
                return JobInfo.NETWORK_TYPE_METERED;
            }

            default: {
                return super.convertNetworkType(networkType);
            }
        }
    }

    @Override
    protected JobInfo.Builder createBaseBuilder(JobRequest request, boolean exact) {
        // The parent builder is extended, not replaced, so the constraints the parent sets stay in
        // place.
        return super.createBaseBuilder(request, exact)
                .setRequiresBatteryNotLow(request.requiresBatteryNotLow())
                .setRequiresStorageNotLow(request.requiresStorageNotLow());
    }

    @Override
    protected boolean isJobInfoScheduled(@Nullable JobInfo jobInfo, @NonNull JobRequest request) {
        // A null info counts as not scheduled; otherwise only the id is compared, and no other
        // field of the request is checked.
        return jobInfo != null && jobInfo.getId() == request.getJobId();
    }

    @Override
    protected JobInfo.Builder setTransientBundle(JobRequest request, JobInfo.Builder builder) {
        return builder.setTransientExtras(request.getTransientExtras());
    }
}
