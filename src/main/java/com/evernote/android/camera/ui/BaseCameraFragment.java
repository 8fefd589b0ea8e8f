/*
 * Shows the camera preview in a fragment whose instance is retained across activity recreation,
 * passing each lifecycle step to a single CameraPreviewController. onAttach makes sure the
 * CameraHolder singleton exists and points the controller at the current activity. onCreate builds
 * the controller, and onViewCreated hands it the inflated preview layout.
 */
package com.evernote.android.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.obnevio.voicenote.R;

public class BaseCameraFragment extends Fragment {

    private Activity mActivity;
    private CameraPreviewController mCameraAdapter;
    private CameraHolder mCameraHolder;

    {
        // Because the instance is retained, mCameraAdapter outlives the activity, so onAttach
        // rebinds it rather than building a new one.
        setRetainInstance(true);

        if (CameraHolder.Companion.isInstanceCreated()) {
            mCameraHolder = CameraHolder.getInstance();
        }
    }

    @Override
    public void onAttach(Context context) {
        // this will possibly create the CameraHolder if not already done
        if (!CameraHolder.Companion.isInstanceCreated()) {
            CameraHolder.initialize(context);
        }

        // the holder may not have been available when this fragment was constructed
        if (mCameraHolder == null) {
            mCameraHolder = CameraHolder.getInstance();
        }

        super.onAttach(context);

        // The cast requires the host context to be an Activity.
        mActivity = (Activity) context;

        // Null on the first attach, since onCreate runs after onAttach; on later attaches the
        // existing controller gets the new activity.
        if (mCameraAdapter != null) {
            mCameraAdapter.setActivity(mActivity);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because onAttach runs before onCreate.
        mCameraAdapter = new CameraPreviewController(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cam_activity_camera, container, false);
    }

    @Override
    public void onDetach() {
        // Clears the reference so the retained fragment holds no activity while detached.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // The controller pauses before the fragment, the reverse of onResume, where it resumes
        // after.
        mCameraAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The controller is notified only when the camera permission is granted; other results are
        // ignored here.
        final PermissionHelper.PermissionResult result = PermissionHelper.getInstance().getPermissionResult(Permission.CAMERA, permissions, grantResults);
        if (result == PermissionHelper.PermissionResult.GRANTED) {
            mCameraAdapter.onPermissionGranted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mCameraAdapter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // we need to save some state
        mCameraAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mCameraAdapter.onStart();
    }

    @Override
    public void onStop() {
        mCameraAdapter.onStop();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has inflated the layout; when the view is recreated, the same
        // controller receives the new view.
        mCameraAdapter.onCreate(view, savedInstanceState);
    }

}
