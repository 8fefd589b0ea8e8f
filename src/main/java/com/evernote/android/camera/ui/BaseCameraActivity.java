package com.evernote.android.camera.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.obnevio.voicenote.R;

/**
 * Default camera activity.
 */
public abstract class BaseCameraActivity extends AppCompatActivity {

    /** The camera adapter. */
    protected CameraPreviewController mCameraAdapter;

    /**
     * Null until onCreateView runs; the layout behind getContentView must hold
     * R.id.textureView_camera.
     */
    protected AutoFitTextureView mTextureView;

    /**
     * Set here only if the holder already exists, otherwise in onCreate.
     */
    protected CameraHolder mCameraHolder;

    {
        // Runs at construction, before onCreate, so the holder may not be initialized yet.
        if (CameraHolder.Companion.isInstanceCreated()) {
            mCameraHolder = CameraHolder.getInstance();
        }
    }

    /**
     * @return The controller to manage a camera
     */
    protected CameraPreviewController createCameraAdapter() {
        return new CameraPreviewController(this);
    }

    /**
     * @return The controller to manage a camera
     */
    public CameraPreviewController getCameraAdapter() {
        return mCameraAdapter;
    }

    /**
     * @return The texture view to display the camera preview
     */
    public AutoFitTextureView getTextureView() {
        return mTextureView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Either path needs mCameraAdapter and mTextureView, which exist only after onCreate has
        // run.
        if (updateUiOnConfigurationChange()) {
            // setContentView destroys all views, tell the camera adapter about the situation
            mCameraAdapter.onConfigurationChangedBefore();

            // destroys and creates a new view
            setContentView(getContentView());

            // create again all views
            onCreateView(findViewById(android.R.id.content));

            // tell the camera adapter to update the preview
            mCameraAdapter.onViewReattached(findViewById(android.R.id.content));

        } else {
            // save old values to see if they change later
            final int oldWidth = mTextureView.getWidth();
            // Any difference from the old size counts as a change below.
            final int oldHeight = mTextureView.getHeight();

            // size of view may not be updated immediately, wait for it
            mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Fires on every layout pass until the size differs from the old one, so
                    // later passes need no new listener.
                    boolean changed = mTextureView.getWidth() != oldWidth
                            || mTextureView.getHeight() != oldHeight;
                    if (changed) {
                        // Removed once the new size is applied.
                        mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // calculate again the display size and orientation
                        mCameraHolder.updateDisplay();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // this will possibly create the CameraHolder if not already done
        if (!CameraHolder.Companion.isInstanceCreated()) {
            // Must run before super.onCreate so any restored fragments already find an initialized
            // holder.
            CameraHolder.initialize(this);
        }

        // the holder may not have been available when this activity was constructed
        if (mCameraHolder == null) {
            mCameraHolder = CameraHolder.getInstance();
        }

        // The content view is set only after the framework's onCreate, and the adapter only after
        // the views exist.
        super.onCreate(savedInstanceState);

        setContentView(getContentView());

        // Subclasses may return their own controller; it is built before onCreateView so the
        // adapter sees the root first.
        mCameraAdapter = createCameraAdapter();
        mCameraAdapter.onCreate(findViewById(android.R.id.content), savedInstanceState);

        onCreateView(findViewById(android.R.id.content));
    }

    /**
     * @param root The root view that is already inflated and set as the content view
     */
    protected void onCreateView(View root) {
        // Subclasses that override this should call super, or the texture view stays null.
        mTextureView = root.findViewById(R.id.textureView_camera);
    }

    @Override
    protected void onPause() {
        // The adapter pauses before the framework does, which mirrors onResume, where it resumes
        // after.
        mCameraAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper is notified before the camera check, so other pending permission requests are
        // handled too.
        PermissionHelper.getInstance().dispatchResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final PermissionHelper.PermissionResult result = PermissionHelper.getInstance().getPermissionResult(Permission.CAMERA, permissions, grantResults);
        // Only a granted camera permission reaches the adapter; denial is left to the helper.
        if (result == PermissionHelper.PermissionResult.GRANTED) {
            mCameraAdapter.onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mCameraAdapter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // we need to save some state
        mCameraAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop nest inside the framework calls: the adapter starts last and stops first.
        mCameraAdapter.onStart();
    }

    @Override
    protected void onStop() {
        mCameraAdapter.onStop();
        super.onStop();
    }

    /**
     * @return The layout ID for {@link #setContentView(int)}, which is {@link R.layout#cam_activity_camera}
     */
    protected int getContentView() {
        // Also used when the view is recreated in onConfigurationChanged.
        return R.layout.cam_activity_camera;
    }

    /**
     * @return <code>true</code> to handle <code>onConfigurationChanged()</code> if the UI should be updated, <code>false</code> to use the system to do the layout
     */
    protected boolean updateUiOnConfigurationChange() {
        // Returning true rebuilds the whole content view on each configuration change this
        // activity handles.
        return false;
    }
}
