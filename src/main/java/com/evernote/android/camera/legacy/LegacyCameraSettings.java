/*
 * Adapts the legacy android.hardware.Camera parameter object to the CameraSettings abstraction. It
 * translates the library's flash, focus and scene enums to and from the string constants of
 * Camera.Parameters, converts sizes and fps ranges into SizeSupport and RangeSupportInteger, and
 * scores the camera's capabilities. Reads go to the applied snapshot in parameters. Writes go to
 * pendingParameters, which prepareSettings fetches fresh from the camera. onSettingsApplied then
 * either pushes and adopts it or drops it, so each setter only works between those two calls.
 */
package com.evernote.android.camera.legacy;

import android.hardware.Camera;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraApi;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a {@link Camera.Parameters} instance to configure a {@link Camera}.
 *
 * @see CameraSettings
 */
public class LegacyCameraSettings extends CameraSettings {

    /**
     * Source of fresh parameter copies in prepareSettings and target of setParameters when changes
     * are applied.
     */
    private final Camera camera;
    /**
     * Read only for the sensor orientation.
     */
    private final Camera.CameraInfo cameraInfo;

    /**
     * Parameters last known to be on the camera; every query, and the zoom-ratio lookup in
     * setZoomDigital, reads from here.
     */
    private Camera.Parameters parameters;
    /**
     * Working copy edited by the setters; null until prepareSettings and again after
     * onSettingsApplied.
     */
    private Camera.Parameters pendingParameters;
    /**
     * Filled on the first getHardwareLevel call and never reset, so later parameter changes do not
     * alter the reported level.
     */
    private HardwareLevel capabilityLevel;


    public LegacyCameraSettings(Camera camera, Camera.CameraInfo cameraInfo) throws Exception {
        super();
        this.camera = camera;
        this.cameraInfo = cameraInfo;
        // Assigned before applyDefaults() so that any query made while applying defaults sees the
        // camera's current parameters.
        this.parameters = camera.getParameters();
        applyDefaults();
    }


    //=========== static methods

    protected static Camera.Area toFocusArea(@NonNull ViewPosition viewPosition, int weight) {
        // Camera.Area coordinates span -1000..1000 on both axes, so the position is first taken in
        // display coordinates and then scaled into that range.
        ViewPosition displayPosition = viewPosition.toDisplayPosition();

        // scale the view coordinates to the camera area range of -1000..1000
        float width = 2000.0F / displayPosition.getWidth();
        float height = 2000.0F / displayPosition.getHeight();

        // Example: display width 1000 gives a scale of 2.0, so x = 250 maps to 250 * 2.0 - 1000 =
        // -500 and x = 1000 maps to 1000; the cast truncates toward zero.
        int left = (int) (displayPosition.getX() * width - 1000.0F);
        int top = (int) (displayPosition.getY() * height - 1000.0F);
        return new Camera.Area(CameraApi.CameraHelper.focusArea(left, top, -1000, 1000, 1000), weight);
    }

    /**
     * Keeps the camera's order; the input list must be non-null, since the for-each loop
     * dereferences it.
     */
    protected static List<SizeSupport> toSizeSupportList(List<Camera.Size> sizes) {
        List<SizeSupport> list = new ArrayList<>();

        for (Camera.Size size : sizes) {
            list.add(new SizeSupport(size.width, size.height));
        }
        return list;
    }

    /**
     * Unboxes each element in order, so a null element would throw during unboxing.
     */
    protected static int[] toIntArray(@NonNull List<Integer> list) {
        final int size = list.size();
        final int[] array = new int[size];

        for (int i = 0; i < size; i++) {
            array[i] = list.get(i);
        }
        return array;
    }


    //=========== public methods

    @Override
    public int getSensorOrientation() {
        // Degrees the sensor image is rotated relative to the device's natural orientation, as
        // reported by Camera.CameraInfo.
        return cameraInfo.orientation;
    }

    @Override
    @Nullable
    protected SceneMode getDefaultSceneMode() {
        // Prefers DISABLED, which setSceneMode maps to SCENE_MODE_AUTO; otherwise takes the first
        // supported mode, and returns null only when the camera lists no scene modes at all.
        SceneMode sceneMode;
        if (supportsSceneMode(SceneMode.DISABLED)) {
            sceneMode = SceneMode.DISABLED;
        } else {
            List<SceneMode> supported = getSceneModes();
            if (!supported.isEmpty()) {
                sceneMode = supported.iterator().next();
            } else {
                sceneMode = null;
            }
        }
        return sceneMode;
    }

    @Override
    public HardwareLevel getHardwareLevel() {
        if (capabilityLevel != null) {
            return capabilityLevel;
        }

        // Counts up to seven capability checks. Six or more gives FULL, three to five gives
        // LIMITED, and fewer gives LEGACY; for example, a camera with only face detection, focus
        // areas and metering areas scores 3 and is LIMITED.
        int onEach = 0;
        if (parameters.getMaxNumDetectedFaces() > 0) {
            ++onEach; // face detection
        }
        if (parameters.getMaxNumFocusAreas() > 0) {
            ++onEach; // manual focus mode
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            ++onEach; // manual exposure mode
        }

        // The threshold is 15000 * 500 = 7,500,000 pixels: 3264x2448 (7,990,272) passes while
        // 3072x2304 (7,077,888) does not. Collections.max throws if the size list is empty.
        SizeSupport max = Collections.max(queryJpegSizes(), SizeSupport.AREA_COMPARATOR);
        if (max.getWidth() * max.getHeight() > 15000 * 500) {
            ++onEach; // max supported pixels available
        }

        // Picks the preview size with the largest area and requires both sides to reach 1920x1080;
        // a larger-area size with a shorter side would not count.
        max = Collections.max(queryPreviewSizes(), SizeSupport.AREA_COMPARATOR);
        if (max.getWidth() >= 1920 && max.getHeight() >= 1080) {
            ++onEach; // preview size should be at least 1080p
        }

        if (getFocusModes().contains(FocusMode.CONTINUOUS_PICTURE)) {
            ++onEach;
        }

        // Chooses the range with the highest lower bound, breaking ties by the higher upper bound.
        // From [15000,30000] and [30000,30000] the second wins.
        RangeSupportInteger maxRange = null;
        List<RangeSupportInteger> rangeList = getFpsRanges();
        if (rangeList != null && !rangeList.isEmpty()) {
            maxRange = rangeList.get(0);

            for (int i = 1; i < rangeList.size(); ++i) {
                RangeSupportInteger r = rangeList.get(i);
                if (maxRange.getLower() < r.getLower() || (maxRange.getLower() == r.getLower() && maxRange.getUpper() < r.getUpper())) {
                    maxRange = r;
                }
            }
        }

        // Fps values are in thousandths of a frame per second, so both bounds at 30000 or more
        // means the preview can be held at a fixed 30 fps or faster.
        if (maxRange != null && maxRange.getLower() >= 30000 && maxRange.getUpper() >= 30000) {
            ++onEach;
        }

        if (onEach >= 6) {
            capabilityLevel = HardwareLevel.FULL;
        } else if (onEach >= 3) {
            capabilityLevel = HardwareLevel.LIMITED;
        } else {
            capabilityLevel = HardwareLevel.LEGACY;
        }
        return capabilityLevel;
    }

    @Override
    public float getMaxZoomDigital() {
        // Without zoom support the digital zoom is pinned at 1x.
        if (!supportsZoom()) {
            return 1.f;
        }
        // Zoom ratios are in hundredths and listed ascending, so the last entry is the maximum;
        // 400 becomes 4.0.
        List<Integer> zoomRatios = parameters.getZoomRatios();
        return zoomRatios.get(zoomRatios.size() - 1) / 100f;
    }

    @NonNull
    @Override
    public int[] getPictureFormats() {
        // Values are ImageFormat constants as reported by the camera.
        return toIntArray(parameters.getSupportedPictureFormats());
    }

    @NonNull
    @Override
    public int[] getPreviewFormats() {
        return toIntArray(parameters.getSupportedPreviewFormats());
    }

    @Override
    public boolean supportsExposureArea() {
        return parameters.getMaxNumMeteringAreas() > 0;
    }

    @Override
    public boolean supportsFocusArea() {
        return parameters.getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean supportsZoom() {
        return parameters.isZoomSupported();
    }


    //=========== protected methods

    @Override
    protected void prepareSettings() throws Exception {
        // Takes a new copy from the camera so edits stay off parameters until onSettingsApplied
        // accepts them.
        pendingParameters = camera.getParameters();
    }

    @Override
    protected void setExposureArea(@Nullable ViewPosition viewPosition) {
        // A null position removes any manual metering area; otherwise a single area at full weight
        // 1000 is set.
        if (viewPosition == null) {
            pendingParameters.setMeteringAreas(null);
        } else {
            pendingParameters.setMeteringAreas(Collections.singletonList(toFocusArea(viewPosition, 1000)));
        }
    }

    @Override
    protected void setFlashMode(FlashMode flashMode) throws Exception {
        String sFlashMode;

        // Any enum value without a Camera.Parameters counterpart throws IllegalArgumentException
        // and leaves the pending flash mode unchanged.
        switch (flashMode) {
            case AUTO:
                sFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case OFF:
                sFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case ALWAYS_FLASH:
                sFlashMode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case RED_EYE:
                sFlashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
                break;
            case TORCH:
                sFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        pendingParameters.setFlashMode(sFlashMode);
    }

    @Override
    protected void setFocusArea(@Nullable ViewPosition viewPosition) {
        if (viewPosition == null) {
            pendingParameters.setFocusAreas(null);
        } else {
            pendingParameters.setFocusAreas(Collections.singletonList(toFocusArea(viewPosition, 1000)));
        }
    }

    @Override
    protected void setFocusMode(FocusMode focusMode) throws Exception {
        // The focus state is reset before the mode is mapped, so it is INACTIVE even when an
        // unmapped mode throws below.
        CameraApi.CameraHelper.setFocusState(FocusState.INACTIVE);

        String sFocusMode;
        switch (focusMode) {
            case AUTO:
                sFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                break;
            case CONTINUOUS_PICTURE:
                sFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                break;
            case CONTINUOUS_VIDEO:
                sFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                break;
            case EDOF:
                sFocusMode = Camera.Parameters.FOCUS_MODE_EDOF;
                break;
            case FIXED:
                sFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                break;
            case INFINITY:
                sFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                break;
            case MACRO:
                sFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        // Only the pending copy changes; autofocus behavior switches once onSettingsApplied pushes
        // it with force.
        pendingParameters.setFocusMode(sFocusMode);
    }

    @Override
    protected void setFpsRange(@NonNull RangeSupportInteger range) {
        // Bounds are in thousandths of a frame per second, for example 15000..30000 for 15 to 30
        // fps, and should be one of the ranges from queryFpsRanges.
        pendingParameters.setPreviewFpsRange(range.getLower(), range.getUpper());
    }

    @Override
    protected void setLocation(@Nullable Location location) {
        // A non-null location writes latitude, longitude, provider name as processing method,
        // altitude and timestamp; null removes all GPS data from the pending parameters.
        if (location != null) {
            pendingParameters.setGpsLatitude(location.getLatitude());
            pendingParameters.setGpsLongitude(location.getLongitude());
            pendingParameters.setGpsProcessingMethod(location.getProvider());

            if (location.hasAltitude()) {
                pendingParameters.setGpsAltitude(location.getAltitude());
            } else { // If not, set it to 0.
                // A location without altitude still gets an altitude tag, written as 0.
                pendingParameters.setGpsAltitude(0.0);
            }

            if (location.getTime() != 0) {
                // Location time is in milliseconds and the GPS timestamp in seconds:
                // 1,700,000,123,456 ms becomes 1,700,000,123 s, with the fraction dropped.
                long utcTimeSeconds = location.getTime() / 1000; // Convert time to seconds since the epoch
                pendingParameters.setGpsTimestamp(utcTimeSeconds);
            } else {
                // A location whose time is 0 is stamped with the current wall-clock time instead.
                pendingParameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
            }
        } else {
            pendingParameters.removeGpsData();
        }
    }

    @Override
    protected void setJpegOrientation(int jpegOrientation) throws Exception {
        // Rotation in degrees applied to captured JPEGs; Camera.Parameters accepts 0, 90, 180 or
        // 270.
        pendingParameters.setRotation(jpegOrientation);
    }

    @Override
    protected void setJpegQuality(int quality) throws Exception {
        // JPEG quality on the Camera.Parameters scale of 1 to 100.
        pendingParameters.setJpegQuality(quality);
    }

    @Override
    protected void setSceneMode(SceneMode sceneMode) throws Exception {
        // DISABLED maps to SCENE_MODE_AUTO. FACE_PRIORITY and HIGH_SPEED_VIDEO have no counterpart
        // here, so parameter stays null, an error is logged, and the pending scene mode is left as
        // it was.
        String parameter = null;

        switch (sceneMode) {
            case ACTION:
                parameter = Camera.Parameters.SCENE_MODE_ACTION;
                break;
            case BARCODE:
                parameter = Camera.Parameters.SCENE_MODE_BARCODE;
                break;
            case BEACH:
                parameter = Camera.Parameters.SCENE_MODE_BEACH;
                break;
            case CANDLELIGHT:
                parameter = Camera.Parameters.SCENE_MODE_CANDLELIGHT;
                break;
            case DISABLED:
                parameter = Camera.Parameters.SCENE_MODE_AUTO;
                break;
            case FACE_PRIORITY:
                break;
            case FIREWORKS:
                parameter = Camera.Parameters.SCENE_MODE_FIREWORKS;
                break;
            case HDR:
                parameter = Camera.Parameters.SCENE_MODE_HDR;
                break;
            case HIGH_SPEED_VIDEO:
                break;
            case LANDSCAPE:
                parameter = Camera.Parameters.SCENE_MODE_LANDSCAPE;
                break;
            case NIGHT:
                parameter = Camera.Parameters.SCENE_MODE_NIGHT;
                break;
            case NIGHT_PORTRAIT:
                parameter = Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT;
                break;
            case PARTY:
                parameter = Camera.Parameters.SCENE_MODE_PARTY;
                break;
            case PORTRAIT:
                parameter = Camera.Parameters.SCENE_MODE_PORTRAIT;
                break;
            case SNOW:
                parameter = Camera.Parameters.SCENE_MODE_SNOW;
                break;
            case SPORTS:
                parameter = Camera.Parameters.SCENE_MODE_SPORTS;
                break;
            case STEADY_PHOTO:
                parameter = Camera.Parameters.SCENE_MODE_STEADYPHOTO;
                break;
            case SUNSET:
                parameter = Camera.Parameters.SCENE_MODE_SUNSET;
                break;
            case THEATRE:
                parameter = Camera.Parameters.SCENE_MODE_THEATRE;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        if (parameter != null) {
            pendingParameters.setSceneMode(parameter);
        } else {
            TaggedLogger.Companion.error("SceneMode %s not supported by SDK version %d", sceneMode, Build.VERSION.SDK_INT);
        }
    }

    @Override
    protected void setZoomDigital(float zoom) {
        // The float zoom becomes hundredths to match the ratio list, truncating: 1.555 becomes
        // 155.
        int intZoom = (int) (zoom * 100f);
        int index = 0; // set to zero as a safe default

        // Ratios come from the applied parameters, while the resulting index is written to the
        // pending copy.
        List<Integer> zoomRatios = parameters.getZoomRatios();

        // Walks the ascending ratios until the first one at or above the target. An exact match
        // takes that index; otherwise the nearer of the two neighbors wins, and a tie goes to the
        // larger ratio. With ratios [100,120,140,160] and zoom 1.5, i = 3 gives dist1 = 150 - 140
        // = 10 and dist2 = 160 - 150 = 10, so index 3 (1.6x) is chosen.
        for (int i = 0; i < zoomRatios.size(); ++i) {
            int currentValue = zoomRatios.get(i);

            if (currentValue != intZoom) {
                if (currentValue <= intZoom) {
                    continue;
                }

                index = i - 1;
                int dist1 = intZoom - zoomRatios.get(index);
                int dist2 = currentValue - intZoom;

                if (dist1 - dist2 >= 0) {
                    index = i;
                }
                break;
            } else {
                index = i;
                break;
            }
        }

        pendingParameters.setZoom(index);
    }


    @Override
    public List<FlashMode> queryFlashModes() {
        // A null list from the camera means no flash support, and an empty list is returned.
        List<String> supported = parameters.getSupportedFlashModes();
        List<FlashMode> result = new ArrayList<>();

        if (supported == null) {
            return result;
        }

        // Unrecognized strings are logged and skipped, so the result keeps the camera's order but
        // may be shorter than its list.
        for (String flashMode : supported) {
            FlashMode flash;
            switch (flashMode) {
                case Camera.Parameters.FLASH_MODE_AUTO:
                    flash = FlashMode.AUTO;
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    flash = FlashMode.ALWAYS_FLASH;
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    flash = FlashMode.OFF;
                    break;
                case Camera.Parameters.FLASH_MODE_RED_EYE:
                    flash = FlashMode.RED_EYE;
                    break;
                case Camera.Parameters.FLASH_MODE_TORCH:
                    flash = FlashMode.TORCH;
                    break;

                default:
                    flash = null;
            }

            if (flash != null) {
                result.add(flash);
            } else {
                TaggedLogger.Companion.warn("UNSUPPORTED flash mode = " + flashMode);
            }
        }
        return result;
    }

    @Override
    public List<FocusMode> queryFocusModes() {
        List<String> supported = parameters.getSupportedFocusModes();
        List<FocusMode> result = new ArrayList<>();

        // Maps each reported focus string to its enum; strings without a counterpart are logged
        // and dropped.
        for (String focusMode : supported) {
            FocusMode focus;

            switch (focusMode) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    focus = FocusMode.AUTO;
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                    focus = FocusMode.CONTINUOUS_PICTURE;
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                    focus = FocusMode.CONTINUOUS_VIDEO;
                    break;
                case Camera.Parameters.FOCUS_MODE_EDOF:
                    focus = FocusMode.EDOF;
                    break;
                case Camera.Parameters.FOCUS_MODE_FIXED:
                    focus = FocusMode.FIXED;
                    break;
                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    focus = FocusMode.INFINITY;
                    break;
                case Camera.Parameters.FOCUS_MODE_MACRO:
                    focus = FocusMode.MACRO;
                    break;

                default:
                    focus = null;
            }

            if (focus != null) {
                result.add(focus);
            } else {
                TaggedLogger.Companion.warn("UNSUPPORTED focus mode = " + focusMode);
            }
        }
        return result;
    }

    @NonNull
    @Override
    public List<RangeSupportInteger> queryFpsRanges() {
        // Each int[] holds the lower bound at [0] and the upper at [1], in thousandths of a frame
        // per second.
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        List<RangeSupportInteger> result = null;

        if (ranges != null) {
            result = new ArrayList<>();

            for (int[] range : ranges) {
                result.add(new RangeSupportInteger(range[0], range[1]));
            }
        } else {
            // When the camera reports no ranges, the result is an immutable empty list rather than
            // null.
            result = Collections.emptyList();
        }
        return result;
    }

    @NonNull
    @Override
    public List<SizeSupport> queryJpegSizes() {
        // Picture sizes reported by the camera, converted in the camera's order.
        return toSizeSupportList(parameters.getSupportedPictureSizes());
    }

    @NonNull
    @Override
    protected List<SizeSupport> queryPreviewSizes() {
        return toSizeSupportList(parameters.getSupportedPreviewSizes());
    }

    @NonNull
    @Override
    public List<SceneMode> querySceneModes() {
        // SCENE_MODE_AUTO is reported as DISABLED, mirroring setSceneMode, so the two directions
        // round-trip; a null list gives an empty result.
        List<String> supported = parameters.getSupportedSceneModes();
        List<SceneMode> result = new ArrayList<>();

        if (supported == null) {
            return result;
        }

        for (String sceneMode : supported) {
            SceneMode mode;

            switch (sceneMode) {
                case Camera.Parameters.SCENE_MODE_ACTION:
                    mode = SceneMode.ACTION;
                    break;
                case Camera.Parameters.SCENE_MODE_BARCODE:
                    mode = SceneMode.BARCODE;
                    break;
                case Camera.Parameters.SCENE_MODE_BEACH:
                    mode = SceneMode.BEACH;
                    break;
                case Camera.Parameters.SCENE_MODE_AUTO:
                    mode = SceneMode.DISABLED;
                    break;
                case Camera.Parameters.SCENE_MODE_CANDLELIGHT:
                    mode = SceneMode.CANDLELIGHT;
                    break;
                case Camera.Parameters.SCENE_MODE_FIREWORKS:
                    mode = SceneMode.FIREWORKS;
                    break;
                case Camera.Parameters.SCENE_MODE_HDR:
                    mode = SceneMode.HDR;
                    break;
                case Camera.Parameters.SCENE_MODE_LANDSCAPE:
                    mode = SceneMode.LANDSCAPE;
                    break;
                case Camera.Parameters.SCENE_MODE_NIGHT:
                    mode = SceneMode.NIGHT;
                    break;
                case Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT:
                    mode = SceneMode.NIGHT_PORTRAIT;
                    break;
                case Camera.Parameters.SCENE_MODE_PARTY:
                    mode = SceneMode.PARTY;
                    break;
                case Camera.Parameters.SCENE_MODE_PORTRAIT:
                    mode = SceneMode.PORTRAIT;
                    break;
                case Camera.Parameters.SCENE_MODE_SNOW:
                    mode = SceneMode.SNOW;
                    break;
                case Camera.Parameters.SCENE_MODE_SPORTS:
                    mode = SceneMode.SPORTS;
                    break;
                case Camera.Parameters.SCENE_MODE_STEADYPHOTO:
                    mode = SceneMode.STEADY_PHOTO;
                    break;
                case Camera.Parameters.SCENE_MODE_SUNSET:
                    mode = SceneMode.SUNSET;
                    break;
                case Camera.Parameters.SCENE_MODE_THEATRE:
                    mode = SceneMode.THEATRE;
                    break;

                default:
                    mode = null;
            }

            if (mode != null) {
                result.add(mode);
            } else {
                TaggedLogger.Companion.warn("UNSUPPORTED scene mode = " + sceneMode);
            }
        }
        return result;
    }

    @Override
    protected void onSettingsApplied(boolean force) throws Exception {
        // Only a forced apply pushes the pending copy to the camera and adopts it as parameters,
        // so later queries and zoom lookups see the change. Without force the edits are discarded
        // and the camera is untouched.
        if (force) {
            camera.setParameters(pendingParameters);
            parameters = pendingParameters;
        }

        // Cleared in both cases, so any further setter call needs another prepareSettings first.
        pendingParameters = null;
    }
}
