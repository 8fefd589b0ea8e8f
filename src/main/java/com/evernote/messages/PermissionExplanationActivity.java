package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.voicenote.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Tells why the app needs a permission that a request was refused, then asks again; once the user
 * chose not to be asked again, it opens the app's settings instead. The fragment that showed it gets
 * RESULT_OK (with the explanation in EXTRA_EXPLANATION) when the permission is granted.
 */
public class PermissionExplanationActivity extends MaterialDialogActivity {

    public static final int REQUEST_CODE = 8290;
    public static final String EXTRA_EXPLANATION = "EXTRA_EXPLANATION";
    public static final String EXTRA_PERMISSION = "EXTRA_PERMISSION";

    /**
     * Why the screen is shown: the storage request was refused, or refused for good, or a shared
     * attachment needs it; or a chat's recipient suggestions read the address book.
     */
    public enum Explanation {
        STORAGE_REQUIRED(Permission.STORAGE),
        STORAGE_REQUIRED_DENIED(Permission.STORAGE),
        STORAGE_ATTACHMENT(Permission.STORAGE),
        CONTACTS_WORK_CHAT_THREAD(Permission.CONTACTS);

        final Permission permission;

        Explanation(Permission permission) {
            this.permission = permission;
        }
    }

    public static void show(@NonNull Fragment fragment, @NonNull Explanation explanation) {
        Intent intent = new Intent(fragment.requireContext(), PermissionExplanationActivity.class)
                .putExtra(EXTRA_EXPLANATION, explanation);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Shown from outside a screen (a shared intent being read): no result comes back. */
    public static void show(@NonNull Context context, @NonNull Permission permission, @NonNull Explanation explanation) {
        Intent intent = new Intent(context, PermissionExplanationActivity.class)
                .putExtra(EXTRA_EXPLANATION, explanation)
                .putExtra(EXTRA_PERMISSION, permission);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Requests made through requestWithExplanation that wait for this screen to close. */
    private static final List<CountDownLatch> waitingRequests = new CopyOnWriteArrayList<>();

    /**
     * Asks for the permission from outside a screen (a worker thread: it blocks): shows the
     * explanation, waits until the user leaves it, and tells whether the permission is held then.
     */
    public static PermissionHelper.PermissionResult requestWithExplanation(@NonNull Context context,
            @NonNull Permission permission, @NonNull Explanation explanation) throws InterruptedException {
        if (!PermissionHelper.getInstance().hasPermission(permission)) {
            CountDownLatch closed = new CountDownLatch(1);
            waitingRequests.add(closed);
            try {
                show(context, permission, explanation);
                closed.await();
            } finally {
                waitingRequests.remove(closed);
            }
        }
        return PermissionHelper.getInstance().hasPermission(permission)
                ? PermissionHelper.PermissionResult.GRANTED : PermissionHelper.PermissionResult.DENIED;
    }

    private Explanation explanation;
    private Permission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        explanation = (Explanation) getIntent().getSerializableExtra(EXTRA_EXPLANATION);
        if (explanation == null) {
            finish();
            return;
        }
        permission = (Permission) getIntent().getSerializableExtra(EXTRA_PERMISSION);
        if (permission == null) {
            permission = explanation.permission;
        }
        if (permission == Permission.CONTACTS) {
            setDialogTitle(R.string.permission_explain_contacts_name);
            setDialogMessageRes(R.string.permission_explain_contacts);
        } else {
            setDialogTitle(R.string.permission_explain_storage_name);
            setDialogMessageRes(R.string.permission_explain_storage);
        }
        final boolean deniedForGood = explanation == Explanation.STORAGE_REQUIRED_DENIED;
        setPositiveButton(deniedForGood ? R.string.open_settings : R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deniedForGood) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));
                } else {
                    PermissionHelper.getInstance().requestPermission(permission, PermissionExplanationActivity.this);
                }
            }
        });
        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the app's settings, or a grant made meanwhile
        if (explanation != null && PermissionHelper.getInstance().hasPermission(permission)) {
            finishGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (PermissionHelper.getInstance().getRequestResult(permission, permissions, grantResults)
                == PermissionHelper.PermissionResult.GRANTED) {
            finishGranted();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            for (CountDownLatch request : waitingRequests) {
                request.countDown();
            }
        }
    }

    private void finishGranted() {
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_EXPLANATION, explanation));
        finish();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
