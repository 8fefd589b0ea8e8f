package com.evernote.android.bitmap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Finds the largest texture the GPU draws, once per install: a one pixel GL view asks the driver
 * and removes itself; the answer is kept in preferences. Bitmaps larger than that don't show.
 */
public final class GpuSizeView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private static final String PREFS = "gpu_size";
    private static final String KEY_MAX_TEXTURE_SIZE = "MAX_TEXTURE_SIZE";
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    private static volatile int maxTextureSize = -1;

    private GpuSizeView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Reads the size found earlier. */
    public static void init(Context context) {
        maxTextureSize = prefs(context).getInt(KEY_MAX_TEXTURE_SIZE, -1);
    }

    /** Adds the measuring view to the activity while the size is not known yet. */
    public static void install(Activity activity) {
        if (maxTextureSize <= 0) {
            init(activity);
        }
        if (maxTextureSize > 0) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(new GpuSizeView(activity), new ViewGroup.LayoutParams(1, 1));
        }
    }

    /** The largest texture side in pixels; a safe default until the GPU was asked. */
    public static int getMaxTextureSize() {
        return maxTextureSize > 0 ? maxTextureSize : DEFAULT_MAX_TEXTURE_SIZE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        if (size[0] > 0) {
            maxTextureSize = size[0];
            prefs(getContext()).edit().putInt(KEY_MAX_TEXTURE_SIZE, size[0]).apply();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(GpuSizeView.this);
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
