/*
 * Wraps the Android camera2 API behind the CameraApi interface. It loads per-camera
 * characteristics, opens a front or back device on a private background HandlerThread, and builds
 * a capture session that feeds a preview texture, a YUV preview ImageReader and a JPEG
 * ImageReader. Preview, tap focus and still capture are then driven through repeating and one-shot
 * requests. Callbacks on the background thread fill the cameraDevice and captureSession fields
 * while the calling thread blocks on CountDownLatch waits: 5 s for the device open and 3 s for
 * session creation and precapture. The call order the fields require is setFlashEnabled
 * (optional), then setFocusMode (opens the device and creates settings), then configureTransform
 * (creates readers and session), then the preview, focus and capture calls, and finally open()
 * (closes readers and session) and release() (closes the device and retires the thread).
 */
package com.evernote.android.camera.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraApi;
import com.evernote.android.camera.CameraErrorCodes;
import com.evernote.android.camera.CameraErrorListener;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.extended.ExtendedCamera2Settings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.DisplayRotation;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Low level camera2 interface
 */
public class Camera2Proxy implements CameraApi
{
    /**
     * Obtained once in the constructor and used for every id lookup, characteristics query and
     * openCamera call.
     */
    private final CameraManager cameraManager;

    /**
     * First camera id of each facing in getCameraIdList order, filled by
     * loadCameraCharacteristics; either stays null when no such camera exists.
     */
    private String frontCameraId;
    private String backCameraId;
    /**
     * Null until the first loadCameraCharacteristics call, which is what triggers the lazy load;
     * afterwards it also supplies the characteristics of whichever device setFocusMode actually
     * opened.
     */
    private Map<String, CameraCharacteristics> characteristicsById;

    /**
     * Created in setFocusMode for the opened device and set to null by release; every call that
     * needs the preview builder or capture settings throws a NullPointerException outside that
     * window.
     */
    Camera2Settings settings;
    /**
     * Set by setFrameCallback; the preview reader is added as a target of the repeating request
     * only while a non-null callback is passed in.
     */
    CameraHolder.FrameCallback previewCallback;
    /**
     * One instance is reused for every shutter click played in takePicture.
     */
    private final MediaActionSound shutterSound;
    /**
     * Read only in setFocusMode, so a change through setFlashEnabled takes effect at the next
     * device open, not on the current settings.
     */
    private boolean useExtendedSettings;
    /**
     * One instance per opened device, passed to every preview capture and repeating request so its
     * auto-focus state tracking sees all preview results; set to null by release.
     */
    private AutoFocusCallback captureCallback;
    /**
     * May be null; reportError checks it before every call.
     */
    private CameraErrorListener errorListener;
    /**
     * Serves as the preview reader's image listener, and takePicture also uses it to extract JPEG
     * bytes.
     */
    private final ImageFrameProcessor imageConverter;

    //Be aware: This image reader can handle up to two images concurrently!
    ImageReader previewImageReader;
    /**
     * Created with room for a single image in configureTransform; it receives only still-capture
     * output, so each acquired image must be closed before the next one can arrive.
     */
    private ImageReader jpegImageReader;

    /**
     * Created lazily by setFocusMode and dropped by release; all device, session, capture and
     * reader callbacks are delivered on this thread.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;

    /**
     * Written by callbacks on the background thread and read on the calling thread after a latch
     * wait, which orders the write before the read.
     */
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;

    /**
     * Only fetches the camera service and builds the helpers; no camera is touched until
     * setFocusMode.
     */
    public Camera2Proxy(Context context)
    {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        imageConverter = new ImageFrameProcessor(this);
        shutterSound = new MediaActionSound();
    }

    /**
     * Caches characteristics for every listed camera and records the first front and first back
     * id. External lenses are skipped; a missing LENS_FACING value is treated as back.
     */
    private void loadCameraCharacteristics() throws CameraAccessException
    {
        String[] cameraIds = cameraManager.getCameraIdList();
        characteristicsById = new HashMap<>(cameraIds.length);

        for (String cameraId : cameraIds)
        {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            characteristicsById.put(cameraId, cameraCharacteristics);

            // A camera that reports no facing is treated as a back camera and can become
            // backCameraId.
            int lensFacing = Camera2Settings.valueOrDefault(cameraCharacteristics.get(CameraCharacteristics.LENS_FACING), CameraCharacteristics.LENS_FACING_BACK);

            switch (lensFacing)
            {
                case CameraCharacteristics.LENS_FACING_EXTERNAL:
                    TaggedLogger.Companion.info("Found external camera, ignore it");
                    break;

                case CameraCharacteristics.LENS_FACING_FRONT:
                    // Only the first front camera in list order is kept; later ones stay reachable
                    // solely through characteristicsById.
                    if (frontCameraId == null)
                    {
                        frontCameraId = cameraId;
                    }
                    break;

                case CameraCharacteristics.LENS_FACING_BACK:
                    if (backCameraId == null)
                    {
                        backCameraId = cameraId;
                    }
                    break;
            }
        }

        // Fallback for lists that hold only external cameras: with ids ["5"] all external,
        // backCameraId becomes "5", so BACK still opens something.
        if (frontCameraId == null && backCameraId == null && cameraIds.length > 0)
        {
            this.backCameraId = cameraIds[0];
        }
    }

    /**
     * Maps device error codes to the listener's two categories. Device, service, in-use and
     * max-in-use errors count as recoverable; disabled and any unknown code count as
     * non-recoverable. With no listener set, only unknown codes leave a trace, in the log.
     */
    static void reportError(Camera2Proxy self, int error)
    {
        switch (error)
        {
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                if (self.errorListener != null)
                {
                    self.errorListener.onError(CameraErrorListener.CameraError.RECOVERABLE);
                }
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                if (self.errorListener != null)
                {
                    self.errorListener.onError(CameraErrorListener.CameraError.RECOVERABLE);
                }
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                if (self.errorListener != null)
                {
                    self.errorListener.onError(CameraErrorListener.CameraError.NON_RECOVERABLE);
                }
                break;

            default:
                TaggedLogger.Companion.warn("Unknown error: %d", error);
                if (self.errorListener != null)
                {
                    self.errorListener.onError(CameraErrorListener.CameraError.NON_RECOVERABLE);
                }
                break;
        }
    }

    /**
     * Returns -1 for an absent key; the valid values of the auto-focus and auto-exposure keys read
     * through this are all non-negative, so handleAfResult treats a negative value as missing.
     */
    static int getIntResult(CaptureResult result, CaptureResult.Key<Integer> key)
    {
        Integer intResult = result.get(key);
        return intResult != null ? intResult : -1;
    }

    /**
     * Returns null when loadCameraCharacteristics found no camera of that facing. The throw is
     * reached only for an enum constant other than BACK and FRONT.
     */
    private String getCameraIdFor(CameraHolder.CameraFacing cameraFacing)
    {
        switch (cameraFacing)
        {
            case BACK:
                return backCameraId;

            case FRONT:
                return frontCameraId;
        }

        throw new IllegalArgumentException("not implemented");
    }

    /**
     * Toggles the preview reader as a target of the preview builder, then replaces the running
     * repeating request. This needs settings and captureSession to exist, so it works only after
     * configureTransform has succeeded.
     */
    @Override
    public void setFrameCallback(CameraHolder.FrameCallback frameCallback) throws Exception
    {
        previewCallback = frameCallback;

        CaptureRequest.Builder builder = settings.getPreviewBuilder();
        if (frameCallback != null)
        {
            builder.addTarget(previewImageReader.getSurface());
        }
        else
        {
            builder.removeTarget(previewImageReader.getSurface());
        }

        CaptureRequest request = builder.build();
        captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
    }

    /**
     * A capture or session start failed. The caller waiting for the session sees the missing
     * session and reports the failed action, so this only logs the reason.
     */
    void handleCaptureFailure(CaptureFailure failure)
    {
        // A null failure marks a session-level failure rather than a per-request one, and the log
        // then names "session" as the reason.
        TaggedLogger.Companion.error("capture failed, reason %s", failure != null ? failure.getReason() : "session");
    }

    /**
     * Uses the same auto-focus callback and handler as the other preview requests, so focus
     * tracking continues across the new repeating request.
     */
    void repeatRequest(CaptureRequest request) throws CameraAccessException
    {
        captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
    }

    @Override
    public void setListener(CameraErrorListener listener)
    {
        this.errorListener = listener;
    }

    /**
     * Returns the number of camera ids the manager reports; for example, a device listing one
     * front and one back camera yields 2.
     */
    @Override
    public int getSensorOrientation() throws Exception
    {
        return cameraManager.getCameraIdList().length;
    }

    /**
     * Closes the JPEG reader, the preview reader and the capture session, each in its own try
     * block so a failure in one step does not skip the rest. The readers are set to null,
     * captureSession is left assigned for release, and the camera device stays open.
     */
    @Override
    public void open() throws Exception
    {
        Exception exception = null;

        try
        {
            if (jpegImageReader != null)
            {
                jpegImageReader.close();
            }
        }
        catch (Exception ex)
        {
            // Only the last exception survives; an earlier one from the reader closes is
            // overwritten by a later failure.
            exception = ex;
        }
        finally
        {
            jpegImageReader = null;
        }

        try
        {
            if (previewImageReader != null)
            {
                previewImageReader.close();
            }
        }
        catch (Exception ex)
        {
            exception = ex;
        }
        finally
        {
            previewImageReader = null;

        }

        try
        {
            if (captureSession != null)
            {
                TaggedLogger.Companion.debug("capture session close");
                captureSession.close();
            }
        }
        catch (Exception ex)
        {
            exception = ex;
        }

        if (exception != null)
        {
            // Thrown only after all three resources have been handled.
            throw exception;
        }
    }

    /**
     * Opens the camera of the given facing and blocks up to 5 s for the result. It loads
     * characteristics and starts the background thread on first use, and on success creates a
     * fresh AutoFocusCallback and a settings object of the class chosen by useExtendedSettings. A
     * timeout, disconnect or error leaves cameraDevice null and ends in a CameraException.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void setFocusMode(CameraHolder.CameraFacing cameraFacing) throws Exception
    {
        if (characteristicsById == null)
        {
            loadCameraCharacteristics();
        }

        if (backgroundHandler == null)
        {
            // The thread is reused for later opens until release drops the handler, so only the
            // first open after a release starts a new one.
            backgroundThread = new HandlerThread("CameraProxy21", Process.THREAD_PRIORITY_DEFAULT);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }

        String cameraId = getCameraIdFor(cameraFacing);
        // Any of onOpened, onDisconnected or onError counts it down, so the wait ends on whichever
        // outcome comes first; only onOpened assigns cameraDevice.
        final CountDownLatch openLatch = new CountDownLatch(1);

        CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback()
        {
            @Override
            public void onOpened(@NonNull CameraDevice device)
            {
                cameraDevice = device;
                openLatch.countDown();
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice device)
            {
                TaggedLogger.Companion.error("onDisconnected while opening camera, ID = %s", device.getId());
                // The device is closed and the latch released before the error is reported, so the
                // waiting caller returns and throws while the listener is told.
                device.close();
                openLatch.countDown();
                // A disconnect is reported as a service error, which reportError classes as
                // recoverable.
                Camera2Proxy.reportError(Camera2Proxy.this, CameraDevice.StateCallback.ERROR_CAMERA_SERVICE);
            }

            @Override
            public void onError(@NonNull CameraDevice device, int error)
            {
                TaggedLogger.Companion.error("onError %d while opening camera, ID = %s, %s", error, device.getId(), device.getClass());
                device.close();
                openLatch.countDown();

                // The raw code is forwarded, so reportError decides between recoverable and
                // non-recoverable.
                Camera2Proxy.reportError(Camera2Proxy.this, error);
            }

            @Override
            public void onClosed(@NonNull CameraDevice device)
            {
                // Closing is only logged; the device field is cleared by release, not here.
                TaggedLogger.Companion.debug("camera device onClosed, ID = %s", device.getId());
            }
        };

        cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        //noinspection ResultOfMethodCallIgnored
        openLatch.await(5, TimeUnit.SECONDS);

        if (cameraDevice != null)
        {
            captureCallback = new AutoFocusCallback();
            // Characteristics are looked up by the opened device's id, so the settings match the
            // camera that actually opened.
            CameraCharacteristics characteristics = characteristicsById.get(cameraDevice.getId());
            settings = useExtendedSettings ? new ExtendedCamera2Settings(this, characteristics) : new Camera2Settings(this, characteristics);
        }
        else
        {
            throw new CameraException(CameraErrorCodes.CameraErrorCode.CAMERA_OPENED);
        }
    }

    /**
     * True when a camera of the facing was found, loading characteristics first if needed; on a
     * device with only a back camera, FRONT gives false.
     */
    @Override
    public boolean isFocusModeSupported(CameraHolder.CameraFacing cameraFacing) throws Exception
    {
        if (characteristicsById == null)
        {
            loadCameraCharacteristics();
        }

        String cameraId = getCameraIdFor(cameraFacing);
        return cameraId != null;
    }

    @Override
    public boolean isOpened()
    {
        // Returns true regardless of whether a device or session exists.
        return true;
    }

    @Override
    public CameraSettings getSettings()
    {
        return settings;
    }

    /**
     * Builds the view transform for the texture, corrects rotation and aspect for landscape
     * displays, lets CameraHelper.fitViewMatrixInto adjust it for the preview size, and applies it
     * on the view's thread.
     */
    @Override
    public void setPreviewTexture(final AutoFitTextureView textureView, SizeSupport previewSize)
    {
        /*
         * In landscape the preview is rotated, compensate the scaling as well, otherwise it is stretched.
         */
        final int viewWidth  = textureView.getWidth();
        // The sizes are read once here and used both for the centre point and for the scale ratios
        // below.
        final int viewHeight = textureView.getHeight();

        int displayRotation = DisplayRotation.getRotation(textureView.getContext());
        final Matrix matrix = new Matrix();

        // Portrait rotations of 0 and 180 skip rotation and scaling, and only the fit step alters
        // the matrix.
        if (displayRotation == 90 || displayRotation == 270)
        {
            // Integer division: a 1081 px wide view gets centre 540.
            int centerX = viewWidth / 2;
            int centerY = viewHeight / 2;
            // The rotation applied is the display rotation plus 180 modulo 360: a display at 90
            // rotates by 270, one at 270 rotates by 90.
            matrix.postRotate((displayRotation + 180) % 360, centerX, centerY);
            // Swaps the aspect for the rotated image: a 1920x1080 view scales x by 1920/1080 ≈
            // 1.78 and y by 1080/1920 = 0.5625 around (960, 540).
            matrix.postScale((float) viewWidth / viewHeight, (float) viewHeight / viewWidth, centerX, centerY);
        }

        CameraHelper.fitViewMatrixInto(textureView, previewSize, matrix);

        // setTransform runs through View.post on the view's UI thread, so this method may be
        // called from another thread.
        textureView.post(new Runnable()
        {
            @Override
            public void run()
            {
                textureView.setTransform(matrix);
            }
        });
    }

    @Override
    public void setFlashEnabled(boolean enabled)
    {
        // Only records which settings class the next setFocusMode creates; it does not touch the
        // current session or flash state.
        this.useExtendedSettings = enabled;
    }

    /**
     * Sends a one-shot auto-focus START on the preview builder and hands the focus callback to the
     * shared AutoFocusCallback. That callback fires once the auto-focus state locks in a
     * non-continuous mode, or when startPreview clears it.
     */
    @Override
    public void setFocusCallback(@NonNull CameraHolder.FocusCallback focusCallback) throws Exception
    {
        CaptureRequest.Builder builder = settings.getPreviewBuilder();

        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        // Registered before the capture is submitted, so a result arriving quickly on the
        // background thread already sees the pending callback.
        AutoFocusCallback.setFocusCallback(captureCallback, focusCallback);
        captureSession.capture(builder.build(), captureCallback, backgroundHandler);

        // Resets the builder after the request was built, so the built request keeps START while
        // later builds from this builder do not repeat the trigger.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Takes a still picture. Unless skipAutoFocus is set, a flash mode of ALWAYS_FLASH, AUTO or
     * RED_EYE first triggers a focus request and waits for it. A still request to the JPEG reader
     * follows, with a capture callback for the shutter and a reader listener that delivers the
     * JPEG bytes to pictureCallback.
     */
    @Override
    public void takePicture(final CameraHolder.ShutterCallback shutterCallback, final CameraHolder.PictureCallback pictureCallback, boolean skipAutoFocus)
            throws Exception
    {
        if (!skipAutoFocus)
        {
            // If the flash is on, we have to run a pre-capture sequence.
            CameraSettings.FlashMode flashMode = settings.getFlashMode();
            boolean requiresPrecapture = CameraSettings.FlashMode.ALWAYS_FLASH.equals(flashMode) ||
                                         CameraSettings.FlashMode.AUTO.equals(flashMode) ||
                                         CameraSettings.FlashMode.RED_EYE.equals(flashMode);
            if (requiresPrecapture)
            {
                CaptureRequest.Builder builder = settings.getPreviewBuilder();
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                // The request is built while the trigger is START, then the builder is returned to
                // IDLE, so the built request alone carries the trigger.
                CaptureRequest request=builder.build();
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                CountDownLatch waitDone = new CountDownLatch(1);

                captureSession.capture(request, new PrecaptureCallback(this, waitDone), backgroundHandler);
                // The wait result is ignored; after 3 s without a result the still capture
                // proceeds anyway, as it does after a failed precapture.
                waitDone.await(3, TimeUnit.SECONDS);
            }
        }

        // The still request targets only the JPEG reader, and its options come from
        // settings.applyCaptureSettings.
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        builder.addTarget(jpegImageReader.getSurface());
        settings.applyCaptureSettings(builder);

        // This local callback shadows the field, so the still capture's results never reach the
        // AutoFocusCallback.
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback()
        {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session,
                                         @NonNull CaptureRequest request,
                                         long timestamp,
                                         long frameNumber)
            {
                MediaActionSound mediaActionSound = shutterSound;
                // The shutter sound is played only when CameraHelper reports sound enabled;
                // shutterCallback is called either way.
                if (CameraApi.CameraHelper.isSoundEnabled())
                {
                    mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
                }

                if (shutterCallback != null)
                {
                    shutterCallback.onShutter();
                }
            }
        };

        // Each takePicture replaces the reader's listener, so a JPEG always goes to the
        // pictureCallback of the most recent call.
        ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener()
        {
            @Override
            public void onImageAvailable(ImageReader imageReader)
            {
                // acquireNextImage can return null when nothing is queued, which is why the
                // finally block checks before closing.
                Image image = imageReader.acquireNextImage();
                try
                {
                    byte[] frame = imageConverter.readJpegBytes(image);
                    // A null frame from readJpegBytes, or a null pictureCallback, means no picture
                    // is delivered for this image.
                    if (frame != null && pictureCallback != null)
                    {
                        pictureCallback.onCapture(frame, image.getWidth(), image.getHeight());
                    }
                }
                finally
                {
                    // Closing frees the reader's only image slot; without it no later still image
                    // could be acquired.
                    if (image != null)
                    {
                        image.close();
                    }
                }
            }
        };

        // The listener is installed before the capture is submitted, so the image cannot arrive
        // with a stale listener.
        jpegImageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
        captureSession.capture(builder.build(), captureCallback, backgroundHandler);
    }

    /**
     * Drops any pending focus callback, then sends a one-shot auto-focus CANCEL on the preview
     * builder and returns the builder to IDLE. It does not itself set a repeating request.
     */
    @Override
    public void startPreview() throws Exception
    {
        // Cleared before the cancel is sent, so a pending tap-focus callback is never invoked.
        AutoFocusCallback.clearFocusCallback(captureCallback);

        CaptureRequest.Builder builder = settings.getPreviewBuilder();
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        captureSession.capture(builder.build(), captureCallback, backgroundHandler);

        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Creates both image readers, sets the view transform, sizes the texture buffer and builds a
     * capture session over the three surfaces, blocking up to 3 s. Requires cameraDevice from
     * setFocusMode. Throws CAMERA_PREVIEW_STARTED when the texture is missing, the wait times out
     * or no session was stored.
     */
    @Override
    public void configureTransform(AutoFitTextureView textureView, SizeSupport previewSize, SizeSupport jpegSize) throws Exception
    {
        // Two-image limit for YUV preview frames, handled by imageConverter on the background
        // thread.
        previewImageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        previewImageReader.setOnImageAvailableListener(imageConverter, backgroundHandler);

        // A single slot suffices because takePicture closes each JPEG image in its listener.
        jpegImageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);

        setPreviewTexture(textureView, previewSize);

        final Size size = new Size(previewSize.getWidth(), previewSize.getHeight());
        TaggedLogger.Companion.debug("preview session %d %d, %d %d", textureView.getWidth(), textureView.getHeight(), size.getWidth(), size.getHeight());

        SurfaceTexture textureSurface = textureView.getSurfaceTexture();
        if (textureSurface != null)
        {
            // The camera sizes its texture output from this default buffer size, so the texture
            // receives frames at the preview size rather than the view size.
            textureSurface.setDefaultBufferSize(size.getWidth(), size.getHeight());

            final Surface previewSurface = new Surface(textureSurface);
            CountDownLatch captureSessionWait = new CountDownLatch(1);
            // Requests may only target surfaces configured in this session, so all three outputs
            // must be listed here for preview, frame callbacks and stills to work later.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, jpegImageReader.getSurface(), previewImageReader.getSurface()),
                                              new CaptureSessionCallback(this, previewSurface, captureSessionWait), backgroundHandler);

            // A released latch alone does not mean success: captureSession must also have been
            // assigned during the wait.
            if (!captureSessionWait.await(3, TimeUnit.SECONDS) || captureSession == null)
            {
                throw new CameraException(CameraErrorCodes.CameraErrorCode.CAMERA_PREVIEW_STARTED);
            }
        }
        else
        {
            // Thrown when the texture view has no SurfaceTexture yet; the readers created above
            // stay assigned until open() closes them.
            throw new CameraException(CameraErrorCodes.CameraErrorCode.CAMERA_PREVIEW_STARTED, "surface texture is null, textureView may not be attached to window");
        }
    }

    /**
     * Closes the session and the device, each in its own try block so one failure cannot skip the
     * other, and clears the auto-focus callback and settings. It schedules the background thread
     * to quit, then rethrows the last exception; the image readers are closed by open(), not here.
     */
    @Override
    public void release() throws Exception
    {
        Exception exception = null;

        try
        {
            if (captureSession != null)
            {
                captureSession.close();
            }
        }
        catch (Exception ex)
        {
            exception = ex;
        }
        finally
        {
            captureSession = null;
        }

        try
        {
            if (cameraDevice != null)
            {
                cameraDevice.close();
            }
        }
        catch (Exception ex)
        {
            exception = ex;
        }
        finally
        {
            cameraDevice = null;
        }

        // From here on, any call that needs settings or the auto-focus callback fails until
        // setFocusMode runs again.
        captureCallback = null;
        settings = null;

        if (backgroundHandler != null)
        {
            // The quit runs 5 s later on the old thread, so callbacks already queued, such as the
            // device's onClosed, can still be delivered. The fields are cleared at once so the
            // next setFocusMode starts a fresh thread.
            backgroundHandler.postDelayed(new QuitThreadRunnable(this, backgroundThread), 5000L);
            backgroundThread = null;
            backgroundHandler = null;
        }

        if (exception != null)
        {
            throw exception;
        }
    }


    /**
     * Releases the waiting still capture once the precapture focus trigger has completed or failed.
     */
    private static final class PrecaptureCallback extends CameraCaptureSession.CaptureCallback
    {
        private final Camera2Proxy proxy;
        /**
         * The latch takePicture waits on; it has a count of one, so either callback below releases
         * the wait.
         */
        private final CountDownLatch waitDone;

        PrecaptureCallback(Camera2Proxy proxy, CountDownLatch waitDone)
        {
            this.proxy = proxy;
            this.waitDone = waitDone;
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result)
        {
            waitDone.countDown();
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                    @NonNull CaptureFailure failure)
        {
            // A failed focus request is logged and still releases the wait, so the still capture
            // goes ahead.
            TaggedLogger.Companion.warn("precapture failed, reason %d", failure.getReason());
            waitDone.countDown();
        }
    }

    /**
     * Quits the proxy's old background thread, letting messages already due run first.
     */
    private static final class QuitThreadRunnable implements Runnable
    {
        private final Camera2Proxy proxy;
        private final HandlerThread thread;

        QuitThreadRunnable(Camera2Proxy proxy, HandlerThread thread)
        {
            this.proxy = proxy;
            this.thread = thread;
        }

        @Override
        public void run()
        {
            // The thread was captured when the runnable was posted, since release sets the proxy's
            // field to null right after posting.
            if (thread != null)
            {
                thread.quitSafely();
            }
        }
    }

    /**
     * Tracks the auto-focus state across partial and completed preview results, handling each
     * frame number at most once. It publishes state changes to CameraHelper.setFocusState and
     * resolves a pending tap-focus callback when focus locks, passing true for FOCUSED_LOCKED and
     * false for NOT_FOCUSED_LOCKED.
     */
    private static final class AutoFocusCallback extends CameraCaptureSession.CaptureCallback
    {
        /**
         * Starts as INACTIVE, so a first INACTIVE result is treated as no change.
         */
        private int lastAfState = CameraMetadata.CONTROL_AF_STATE_INACTIVE;
        /**
         * Set when NOT_FOCUSED_LOCKED directly follows a passive state; the next result is then
         * evaluated even if its state is unchanged.
         */
        private boolean skippedLastResult;
        /**
         * Starts at -1 so that frame 0 is accepted.
         */
        private long lastFrameNumber = -1;

        private CameraHolder.FocusCallback focusCallback;
        /**
         * True between setFocusCallback and the next evaluated non-continuous transition; it
         * separates a requested focus from a callback left over when the mode is continuous.
         */
        private boolean focusRequested;

        static void setFocusCallback(AutoFocusCallback autoFocusCallback, CameraHolder.FocusCallback callback)
        {
            autoFocusCallback.focusCallback = callback;
            autoFocusCallback.focusRequested = true;
        }

        static void clearFocusCallback(AutoFocusCallback autoFocusCallback)
        {
            autoFocusCallback.focusCallback = null;
            autoFocusCallback.focusRequested = false;
        }

        /**
         * Returns false only when one of the five values is missing; unchanged states, continuous
         * mode and skipped results all return true, and the callers use this to decide whether the
         * frame counts as handled.
         */
        private boolean handleAfResult(CaptureRequest request, CaptureResult result, boolean logFailure)
        {
            int afState = getIntResult(result, CaptureResult.CONTROL_AF_STATE);
            int afMode = getIntResult(result, CaptureResult.CONTROL_AF_MODE);
            int aeState = getIntResult(result, CaptureResult.CONTROL_AE_STATE);

            // The exposure mode and control mode come from the request, not the result, and are
            // used for the log line.
            Integer aeModeTemp = request.get(CaptureRequest.CONTROL_AE_MODE);
            int aeMode = aeModeTemp != null ? aeModeTemp : -1;

            Integer controlModeTemp = request.get(CaptureRequest.CONTROL_MODE);
            int controlMode = controlModeTemp != null ? controlModeTemp : -1;

            // Results missing one of these values can't be evaluated
            if (afState < 0 || afMode < 0 || aeState < 0 || aeMode < 0 || controlMode < 0)
            {
                if (logFailure)
                {
                    TaggedLogger.Companion.warn("check auto focus failed AF_STATE %d AF_MODE %d AE_STATE %d AE_MODE %d CONTROL_MODE %d",
                                      afState,
                                      afMode,
                                      aeState,
                                      aeMode,
                                      controlMode);
                }

                return false;
            }

            // Publishes only on transitions; PASSIVE_SCAN followed by ACTIVE_SCAN both map to
            // SCAN, so SCAN is set twice.
            if (afState != lastAfState)
            {
                switch (afState)
                {
                    case CameraMetadata.CONTROL_AF_STATE_INACTIVE:
                        CameraApi.CameraHelper.setFocusState(FocusState.INACTIVE);
                        break;

                    case CameraMetadata.CONTROL_AF_STATE_PASSIVE_SCAN:
                    case CameraMetadata.CONTROL_AF_STATE_ACTIVE_SCAN:
                        CameraApi.CameraHelper.setFocusState(FocusState.SCAN);
                        break;

                    case CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                        CameraApi.CameraHelper.setFocusState(FocusState.FOCUSED_PASSIVE);
                        break;

                    case CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED:
                        CameraApi.CameraHelper.setFocusState(FocusState.FOCUSED_LOCKED);
                        break;

                    case CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                        CameraApi.CameraHelper.setFocusState(FocusState.UNFOCUSED_LOCKED);
                        break;

                    case CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                        CameraApi.CameraHelper.setFocusState(FocusState.UNFOCUSED_PASSIVE);
                        break;

                    default:
                        TaggedLogger.Companion.warn("not implemented focus state %d", afState);
                        break;
                }
            }

            // After a skipped result the unchanged-state shortcut is bypassed, so a repeated
            // NOT_FOCUSED_LOCKED still reaches the callback check below.
            if (skippedLastResult)
            {
                skippedLastResult = false;
                TaggedLogger.Companion.warn("mSkippedLastResult is true");
                if (lastAfState != CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                {
                    TaggedLogger.Companion.error("last af state not expected %s", afStateName(lastAfState));
                }
                if (afState == lastAfState)
                {
                    TaggedLogger.Companion.error("af state did not change compared to previous frame, %s", afStateName(afState));
                }
            }
            else if (afState == lastAfState)
            {
                // no change
                return true;
            }

            // The previous state is kept for the skip rule below before lastAfState moves on.
            int lastState = lastAfState;
            lastAfState = afState;

            boolean continuousMode = afMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE || afMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;

            // Continuous modes resolve no requested focus; a callback from setFocusCallback keeps
            // focusRequested true and is held here until a non-continuous result or startPreview.
            if (continuousMode)
            {
                // A callback without a pending request is fired as successful and dropped, so it
                // cannot linger in continuous mode.
                if (focusCallback != null && !focusRequested)
                {
                    TaggedLogger.Companion.warn("Focus callback != null although in continuous mode");
                    CameraHolder.FocusCallback tempCallback = focusCallback;
                    focusCallback = null;
                    tempCallback.onFocus(true, false);
                }

                return true;
            }
            // Any evaluated non-continuous transition clears the request flag; if the mode then
            // turns continuous, a still-pending callback is fired by the branch above.
            focusRequested = false;

            // Example: PASSIVE_FOCUSED then NOT_FOCUSED_LOCKED stores the new state but fires
            // nothing; the next result, even another NOT_FOCUSED_LOCKED, bypasses the no-change
            // return, fails this test because the last state is no longer passive, and fires the
            // callback with false.
            if (afState == CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED &&
                (lastState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED || lastState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_SCAN ||
                 lastState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED))
            {
                // Skip this result once, the focus mode probably changed.
                skippedLastResult = true;
                TaggedLogger.Companion.warn("skip auto focus result, probably because focus mode changed");
                return true;
            }

            TaggedLogger.Companion.debug("Focus changed, %s, last %s, %s, %s, %s, %s, mFocusCallback %s",
                               afStateName(afState),
                               afStateName(lastState),
                               afMode == CameraMetadata.CONTROL_AF_MODE_OFF ? "AF_MODE_OFF" : (afMode == CameraMetadata.CONTROL_AF_MODE_AUTO ? "AF_MODE_AUTO" : (
                                       afMode == CameraMetadata.CONTROL_AF_MODE_MACRO ? "AF_MODE_MACRO" : (afMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                                                                                                                    ? "AF_MODE_CONTINUOUS_VIDEO"
                                                                                                                    : (afMode ==
                                                                                                                       CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                                                                                                                               ? "AF_MODE_CONTINUOUS_PICTURE"
                                                                                                                               :
                                                                                                                       (afMode == CameraMetadata.CONTROL_AF_MODE_EDOF
                                                                                                                               ? "AF_MODE_EDOF"
                                                                                                                               :
                                                                                                                       "UNKNOWN"))))),
                               aeState == CameraMetadata.CONTROL_AE_STATE_INACTIVE ? "AE_STATE_INACTIVE" : (aeState == CameraMetadata.CONTROL_AE_STATE_SEARCHING
                                                                                                                    ? "AE_STATE_SEARCHING"
                                                                                                                    : (aeState ==
                                                                                                                       CameraMetadata.CONTROL_AE_STATE_CONVERGED
                                                                                                                               ? "AE_STATE_CONVERGED"
                                                                                                                               : (aeState ==
                                                                                                                                  CameraMetadata.CONTROL_AE_STATE_LOCKED
                                                                                                                                          ? "AE_STATE_LOCKED"
                                                                                                                                          :
                                                                                                                                  (aeState ==
                                                                                                                                   CameraMetadata.CONTROL_AE_STATE_FLASH_REQUIRED
                                                                                                                                           ? "AE_STATE_FLASH_REQUIRED"
                                                                                                                                           :
                                                                                                                                   (aeState ==
                                                                                                                                    CameraMetadata.CONTROL_AE_STATE_PRECAPTURE
                                                                                                                                            ? "AE_STATE_PRECAPTURE"
                                                                                                                                            :
                                                                                                                                    "UNKNOWN"))))),
                               aeMode == CameraMetadata.CONTROL_AE_MODE_OFF ? "AE_MODE_OFF" : (aeMode == CameraMetadata.CONTROL_AE_MODE_ON ? "AE_MODE_ON" : (aeMode ==
                                                                                                                                                            CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH
                                                                                                                                                                    ? "AE_MODE_ON_AUTO_FLASH"
                                                                                                                                                                    :
                                                                                                                                                            (aeMode ==
                                                                                                                                                             CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                                                                                                                                                                     ? "AE_MODE_ON_ALWAYS_FLASH"
                                                                                                                                                                     :
                                                                                                                                                             ((aeMode
                                                                                                                                                               == 4
                                                                                                                                                                       ? "AE_MODE_ON_AUTO_FLASH_REDEYE"
                                                                                                                                                                       :
                                                                                                                                                               "UNKNOWN"))))),
                               controlMode == CameraMetadata.CONTROL_MODE_OFF ? "CONTROL_MODE_OFF" : (controlMode == CameraMetadata.CONTROL_MODE_AUTO
                                                                                                              ? "CONTROL_MODE_AUTO"
                                                                                                              : (controlMode ==
                                                                                                                 CameraMetadata.CONTROL_MODE_USE_SCENE_MODE
                                                                                                                         ? "CONTROL_MODE_USE_SCENE_MODE"
                                                                                                                         :
                                                                                                                 (controlMode ==
                                                                                                                  CameraMetadata.CONTROL_MODE_OFF_KEEP_STATE
                                                                                                                          ? "CONTROL_MODE_OFF_KEEP_STATE"
                                                                                                                          : "UNKNOWN"))),
                               focusCallback);

            // The field is cleared before the call, so the callback fires once per registration,
            // and one registered from inside onFocus is not wiped out afterwards.
            if (focusCallback != null && (afState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED))
            {
                CameraHolder.FocusCallback tempCallback = focusCallback;
                focusCallback = null;
                tempCallback.onFocus(afState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED, false);
            }

            return true;
        }

        /**
         * Partial results move lastFrameNumber forward only when evaluable, so a partial that
         * lacks auto-focus fields leaves the frame open for its completed result; partial failures
         * are not logged.
         */
        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult)
        {
            long currentFrameNumber = partialResult.getFrameNumber();
            if (currentFrameNumber > lastFrameNumber)
            {
                if (handleAfResult(request, partialResult, false))
                {
                    lastFrameNumber = currentFrameNumber;
                }
            }
        }

        /**
         * Completed results mark their frame as handled before evaluating; if a partial for frame
         * 10 was already handled, the completed result for frame 10 is ignored because 10 is not
         * greater than 10.
         */
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result)
        {
            long currentFrameNumber = result.getFrameNumber();
            if (currentFrameNumber > lastFrameNumber)
            {
                lastFrameNumber = currentFrameNumber;
                handleAfResult(request, result, true);
            }
        }
    }

    /**
     * Translates an auto-focus state code into its name for log messages; any code outside the
     * seven known states gives "UNKNOWN".
     */
    static String afStateName(int lastAfState)
    {
        String lastStateName = "UNKNOWN";
        switch (lastAfState)
        {
            case CameraMetadata.CONTROL_AF_STATE_INACTIVE:
                lastStateName = "AF_STATE_INACTIVE";
                break;

            case CameraMetadata.CONTROL_AF_STATE_PASSIVE_SCAN:
                lastStateName = "AF_STATE_PASSIVE_SCAN";
                break;

            case CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                lastStateName = "AF_STATE_PASSIVE_FOCUSED";
                break;

            case CameraMetadata.CONTROL_AF_STATE_ACTIVE_SCAN:
                lastStateName = "AF_STATE_ACTIVE_SCAN";
                break;

            case CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED:
                lastStateName = "AF_STATE_FOCUSED_LOCKED";
                break;

            case CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                lastStateName = "AF_STATE_NOT_FOCUSED_LOCKED";
                break;

            case CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                lastStateName = "AF_STATE_PASSIVE_UNFOCUSED";
                break;
        }
        return lastStateName;
    }
}
