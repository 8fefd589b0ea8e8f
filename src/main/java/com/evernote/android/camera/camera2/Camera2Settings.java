/*
 * Reads a camera2 CameraCharacteristics to report what the device supports (flash, focus and scene
 * modes, FPS ranges, formats, JPEG and preview sizes, zoom, hardware level) and writes chosen
 * settings into a CaptureRequest.Builder. Every setter writes into captureBuilder, which must
 * first be pointed at a builder: prepareSettings points it at the preview builder stored by
 * setPreviewBuilder, and applyCaptureSettings points it at a builder passed in by the caller.
 * onSettingsApplied ends each batch: it may send the built request as a repeating request through
 * the session, and it then clears captureBuilder. A setter called after that, with no new
 * setCaptureBuilder, prepareSettings or applyCaptureSettings, finds captureBuilder null.
 */
package com.evernote.android.camera.camera2;

import static android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES;
import static android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES;
import static android.hardware.camera2.CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES;
import static android.hardware.camera2.CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES;
import static android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE;
import static android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL;
import static android.hardware.camera2.CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_OFF;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_ON;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_AUTO;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_EDOF;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_MACRO;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_OFF;
import static android.hardware.camera2.CameraMetadata.CONTROL_MODE_AUTO;
import static android.hardware.camera2.CameraMetadata.CONTROL_MODE_USE_SCENE_MODE;
import static android.hardware.camera2.CameraMetadata.FLASH_MODE_OFF;
import static android.hardware.camera2.CameraMetadata.FLASH_MODE_SINGLE;
import static android.hardware.camera2.CameraMetadata.FLASH_MODE_TORCH;
import static android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3;
import static android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
import static android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
import static android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
import static android.hardware.camera2.CaptureRequest.CONTROL_AE_MODE;
import static android.hardware.camera2.CaptureRequest.CONTROL_AE_REGIONS;
import static android.hardware.camera2.CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE;
import static android.hardware.camera2.CaptureRequest.CONTROL_AF_MODE;
import static android.hardware.camera2.CaptureRequest.CONTROL_AF_REGIONS;
import static android.hardware.camera2.CaptureRequest.CONTROL_MODE;
import static android.hardware.camera2.CaptureRequest.CONTROL_SCENE_MODE;
import static android.hardware.camera2.CaptureRequest.FLASH_MODE;
import static android.hardware.camera2.CaptureRequest.JPEG_GPS_LOCATION;
import static android.hardware.camera2.CaptureRequest.JPEG_ORIENTATION;
import static android.hardware.camera2.CaptureRequest.JPEG_QUALITY;
import static android.hardware.camera2.CaptureRequest.SCALER_CROP_REGION;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import com.evernote.android.camera.CameraApi;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeRangeFilter;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Camera2Settings extends CameraSettings {
    /**
     * Session used only by onSettingsApplied to send the built request as a repeating request.
     */
    private final Camera2Proxy session;
    /**
     * Static device properties; every query reads from it again on each call, and nothing derived
     * from it is cached here.
     */
    private final CameraCharacteristics characteristics;

    /**
     * Shared CameraHolder singleton, read in onSettingsApplied to decide whether a repeating
     * request is sent.
     */
    private final CameraHolder config;

    /**
     * Builder for the preview stream, kept across batches; prepareSettings makes it the target of
     * the setters.
     */
    private CaptureRequest.Builder previewBuilder;
    /**
     * Target of every setter. It is null until a batch begins, and onSettingsApplied sets it back
     * to null at the end of each batch.
     */
    private CaptureRequest.Builder captureBuilder;

    /**
     * Stores the session and characteristics only. Both builders start null, so no setter may run
     * before setPreviewBuilder plus prepareSettings, or applyCaptureSettings, has set
     * captureBuilder.
     */
    public Camera2Settings(final Camera2Proxy session, final CameraCharacteristics characteristics) throws Exception {
        this.session = session;
        this.characteristics = characteristics;

        config = CameraHolder.getInstance();
    }

    /**
     * Maps a touch position on the view to one metering rectangle in sensor active-array
     * coordinates. Each axis is scaled by sensor size over surface size. For example, a 4000x3000
     * array and a 1000x750 surface give dx = dy = 4, so a touch at (500, 375) becomes origin
     * (2000, 1500). The rectangle itself is built by CameraHelper.focusArea from that origin and
     * the array bounds.
     */
    private static MeteringRectangle toMeteringRectangle(final CameraCharacteristics characteristics,
                                                         final ViewPosition position, final int weight) {
        ViewPosition surfaceSize = position.toDisplayPosition();

        Rect sensorSize = characteristics.get(SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // With no active-array size there is nothing to scale to; null tells the callers to leave
        // the existing regions in the builder as they are.
        if (sensorSize == null) {
            return null;
        }

        float dx = sensorSize.width() / (float) surfaceSize.getWidth();
        float dy = sensorSize.height() / (float) surfaceSize.getHeight();

        int originX = (int) ((float) surfaceSize.getX() * dx);
        int originY = (int) ((float) surfaceSize.getY() * dy);

        final int pixelSize = 0;
        Rect rect = CameraApi.CameraHelper.focusArea(originX, originY, pixelSize,
                sensorSize.width(), sensorSize.height());

        return new MeteringRectangle(rect, weight);
    }

    /**
     * Converts camera2 sizes to SizeSupport in the same order. An empty array yields an empty
     * list.
     */
    private static List<SizeSupport> toSizeSupports(final Size[] source) {
        List<SizeSupport> result = new ArrayList<>();
        // A null array from the stream map yields one 1920x1080 entry instead of an empty list.
        if (source == null) {
            result.add(new SizeSupport(1920, 1080));
            return result;
        }

        for (Size size : source) {
            result.add(new SizeSupport(size.getWidth(), size.getHeight()));
        }
        return result;
    }

    /**
     * Null-safe unboxing of an Integer read from the characteristics, with 0 for a missing key.
     */
    static int valueOrZero(final Integer value) {
        return valueOrDefault(value, 0);
    }

    /**
     * Characteristics return boxed values that may be null; returning the default avoids a
     * NullPointerException from auto-unboxing.
     */
    static int valueOrDefault(final Integer value, final int defaultValue) {
        return value != null ? value : defaultValue;
    }

    // -1 means there is no dedicated AE mode for the flash mode
    protected static int getAeMode(final CameraCharacteristics characteristics, final FlashMode flashMode) {
        // OFF and TORCH get no AE mode because setFlashMode drives them through FLASH_MODE
        // instead. AUTO and RED_EYE return their AE constants without checking the device list.
        // ALWAYS_FLASH returns its AE mode only when the device lists it; otherwise it stays -1
        // and setFlashMode uses AE ON with a single flash. Any other enum value throws.
        int aeMode = -1;
        switch (flashMode) {
            case OFF:
                aeMode = -1;
                break;
            case AUTO:
                aeMode = CONTROL_AE_MODE_ON_AUTO_FLASH;
                break;
            case ALWAYS_FLASH:
                int[] availableAeModes = characteristics.get(CONTROL_AE_AVAILABLE_MODES);
                if (indexOfValue(availableAeModes, CONTROL_AE_MODE_ON_ALWAYS_FLASH) >= 0) {
                    aeMode = CONTROL_AE_MODE_ON_ALWAYS_FLASH;
                }
                break;
            case RED_EYE:
                aeMode = CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
                break;
            case TORCH:
                aeMode = -1;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }
        return aeMode;
    }

    /**
     * Linear search that returns the index of the first match, so a duplicate value gives its
     * first position. It returns -1 when the value is absent.
     */
    private static int indexOfValue(final int[] values, final int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Treats formats as a preference list: the first one listed among the device's output formats
     * supplies the sizes. For example, formats (JPEG) against device outputs [YUV_420_888, JPEG]
     * returns the JPEG sizes. A missing stream map gives an empty list.
     */
    static List<SizeSupport> getSizesForFormats(final CameraCharacteristics characteristics,
                                                final int... formats) {
        StreamConfigurationMap streamConfigurationMap =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            return Collections.emptyList();
        }

        int[] availableFormats = streamConfigurationMap.getOutputFormats();
        for (int format : formats) {
            if (indexOfValue(availableFormats, format) >= 0) {
                return toSizeSupports(streamConfigurationMap.getOutputSizes(format));
            }
        }
        // When no requested format is present, it falls back to the sizes of the device's first
        // output format, so callers asking for JPEG can receive sizes of another format.
        return toSizeSupports(streamConfigurationMap.getOutputSizes(availableFormats[0]));
    }

    /**
     * A missing value counts as LEGACY. FULL and LEVEL_3 both collapse to FULL. Any unrecognised
     * level is logged and also treated as FULL.
     */
    static HardwareLevel hardwareLevelFrom(final Integer value) {
        int hardwareLevel = valueOrDefault(value, INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        switch (hardwareLevel) {
            case INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
            case INFO_SUPPORTED_HARDWARE_LEVEL_3:
                return HardwareLevel.FULL;
            case INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                return HardwareLevel.LEGACY;
            case INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                return HardwareLevel.LIMITED;
            default:
                TaggedLogger.Companion.warn("UNSUPPORTED hardware level = " + hardwareLevel);
                return HardwareLevel.FULL;
        }
    }

    @Override
    public int getSensorOrientation() {
        // A missing orientation is reported as 0 degrees.
        return valueOrZero(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
    }

    @Override
    protected SceneMode getDefaultSceneMode() {
        // Preference order: FACE_PRIORITY, then DISABLED, then the first mode the base class
        // lists. It returns null when the device lists none. setSceneMode compares against this
        // value on every call.
        if (supportsSceneMode(SceneMode.FACE_PRIORITY)) {
            return SceneMode.FACE_PRIORITY;
        }
        if (supportsSceneMode(SceneMode.DISABLED)) {
            return SceneMode.DISABLED;
        }
        List<SceneMode> sceneModes = getSceneModes();
        if (!sceneModes.isEmpty()) {
            return sceneModes.get(0);
        }
        return null;
    }

    @Override
    public HardwareLevel getHardwareLevel() {
        return hardwareLevelFrom(characteristics.get(INFO_SUPPORTED_HARDWARE_LEVEL));
    }

    @Override
    public float getMaxZoomDigital() {
        // A missing key is reported as 1.0, which makes supportsZoom false and so skips cropping
        // in applyCaptureSettings.
        Float maxDigitalZoom = characteristics.get(SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        return maxDigitalZoom == null ? 1.0f : maxDigitalZoom;
    }

    @Override
    public int[] getPictureFormats() {
        // Picture and preview formats are the same list: the stream map's output formats.
        return getPreviewFormats();
    }

    @Override
    public int[] getPreviewFormats() {
        StreamConfigurationMap streamConfigurationMap =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Without a stream map it reports only YUV_420_888. queryPreviewSizes then takes its YUV
        // branch, and getSizesForFormats returns an empty list for the missing map.
        if (streamConfigurationMap == null) {
            TaggedLogger.Companion.warn("getSupportedPreviewFormats() - streamConfigurationMap is null");
            return new int[]{ImageFormat.YUV_420_888};
        }
        return streamConfigurationMap.getOutputFormats();
    }

    @Override
    public boolean supportsExposureArea() {
        // A maximum AE region count above zero means the device accepts at least one exposure
        // metering rectangle; a missing key counts as 0.
        return valueOrZero(characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)) > 0;
    }

    @Override
    public boolean supportsFocusArea() {
        // Same test for autofocus regions: a count above zero means focus areas can be set.
        return valueOrZero(characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) > 0;
    }

    @Override
    public boolean supportsZoom() {
        // Zoom counts as supported only when the maximum digital zoom is strictly greater than
        // 1.0.
        return getMaxZoomDigital() > 1.0f;
    }

    @Override
    protected void prepareSettings() throws Exception {
        // Points the setters at the preview builder; the batch ends with onSettingsApplied, which
        // clears captureBuilder again.
        setCaptureBuilder(previewBuilder);
    }

    /**
     * Copies the current focus, JPEG quality, orientation, location, flash and zoom onto a
     * still-capture builder. setCaptureBuilder must come first, because every setter call below
     * writes to captureBuilder. The caller keeps its own builder reference, so the values stay on
     * it after onSettingsApplied clears the field.
     */
    void applyCaptureSettings(final CaptureRequest.Builder builder) throws Exception {
        setCaptureBuilder(builder);

        setFocusMode(getFocusMode());

        int jpegQuality = getJpegQuality();
        // The cast keeps only the low 8 bits of the int, so only values from 0 to 127 pass
        // unchanged into the byte that JPEG_QUALITY holds.
        captureBuilder.set(JPEG_QUALITY, (byte) jpegQuality);

        int jpegOrientation = getJpegOrientation();
        captureBuilder.set(JPEG_ORIENTATION, jpegOrientation);

        Location location = getLocation();
        captureBuilder.set(JPEG_GPS_LOCATION, location);

        setFlashMode(getFlashMode());

        // Only devices whose maximum zoom is above 1.0 get a crop region.
        if (supportsZoom()) {
            setZoomDigital(getZoomDigital());
        }

        // With false, a repeating request is sent only when the CameraHolder checks in
        // onSettingsApplied pass; either way captureBuilder is cleared afterwards.
        onSettingsApplied(false);
    }

    @Override
    protected void setExposureArea(final ViewPosition area) {
        // A null area clears the AE regions. Otherwise one rectangle with the maximum weight
        // replaces any earlier regions.
        if (area == null) {
            captureBuilder.set(CONTROL_AE_REGIONS, null);
        } else {
            MeteringRectangle meteringRectangle = toMeteringRectangle(characteristics, area,
                    MeteringRectangle.METERING_WEIGHT_MAX);
            if (meteringRectangle != null) {
                captureBuilder.set(CONTROL_AE_REGIONS, new MeteringRectangle[]{meteringRectangle});
            }
        }
    }

    @Override
    protected void setFlashMode(final FlashMode flashMode) throws Exception {
        switch (flashMode) {
            case ALWAYS_FLASH:
                if (getAeMode(characteristics, flashMode) == -1) {
                    captureBuilder.set(CONTROL_AE_MODE, CONTROL_AE_MODE_ON);
                    captureBuilder.set(FLASH_MODE, FLASH_MODE_SINGLE);
                } else {
                    captureBuilder.set(CONTROL_AE_MODE, CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                }
                break;
            case OFF:
                captureBuilder.set(CONTROL_AE_MODE, CONTROL_AE_MODE_ON);
                captureBuilder.set(FLASH_MODE, FLASH_MODE_OFF);
                break;
            case TORCH:
                captureBuilder.set(CONTROL_AE_MODE, CONTROL_AE_MODE_ON);
                captureBuilder.set(FLASH_MODE, FLASH_MODE_TORCH);
                break;
            default:
                // Only AUTO and RED_EYE reach here with a valid AE constant; any other value makes
                // getAeMode throw.
                captureBuilder.set(CONTROL_AE_MODE, getAeMode(characteristics, flashMode));
                break;
        }
    }

    @Override
    protected void setFocusArea(final ViewPosition focusArea) {
        // Mirrors setExposureArea for autofocus regions: null clears them, and an unknown sensor
        // size leaves them unchanged.
        if (focusArea == null) {
            captureBuilder.set(CONTROL_AF_REGIONS, null);
        } else {
            MeteringRectangle meteringRectangle = toMeteringRectangle(characteristics, focusArea,
                    MeteringRectangle.METERING_WEIGHT_MAX);
            if (meteringRectangle != null) {
                captureBuilder.set(CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRectangle});
            }
        }
    }

    @Override
    protected void setFocusMode(final FocusMode focusMode) throws Exception {
        int afMode = 0;
        switch (focusMode) {
            case AUTO:
                afMode = CONTROL_AF_MODE_AUTO;
                break;
            case CONTINUOUS_PICTURE:
                afMode = CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                break;
            case CONTINUOUS_VIDEO:
                afMode = CONTROL_AF_MODE_CONTINUOUS_VIDEO;
                break;
            case EDOF:
                afMode = CONTROL_AF_MODE_EDOF;
                break;
            case FIXED:
            case INFINITY:
                afMode = CONTROL_AF_MODE_OFF;
                break;
            case MACRO:
                afMode = CONTROL_AF_MODE_MACRO;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }
        captureBuilder.set(CONTROL_AF_MODE, afMode);
    }

    @Override
    protected void setFpsRange(final RangeSupportInteger fpsRange) {
        // fpsRange must not be null; its bounds are copied into a new camera2 Range.
        captureBuilder.set(CONTROL_AE_TARGET_FPS_RANGE, new Range<>(fpsRange.getLower(), fpsRange.getUpper()));
    }

    @Override
    protected void setLocation(final Location location) {
        // Also written by applyCaptureSettings, which passes the base class's current location.
        captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
    }

    @Override
    protected void setJpegOrientation(final int degrees) throws Exception {
        captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, degrees);
    }

    @Override
    protected void setJpegQuality(final int quality) throws Exception {
        // Same byte cast as in applyCaptureSettings: only values from 0 to 127 pass unchanged.
        captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) quality);
    }

    /**
     * Exposes the stored preview builder, which is null until setPreviewBuilder runs.
     */
    CaptureRequest.Builder getPreviewBuilder() {
        return previewBuilder;
    }

    @Override
    protected void setSceneMode(final SceneMode sceneMode) throws Exception {
        int mode;
        switch (sceneMode) {
            case ACTION:
                mode = CaptureRequest.CONTROL_SCENE_MODE_ACTION;
                break;
            case BARCODE:
                mode = CaptureRequest.CONTROL_SCENE_MODE_BARCODE;
                break;
            case BEACH:
                mode = CaptureRequest.CONTROL_SCENE_MODE_BEACH;
                break;
            case CANDLELIGHT:
                mode = CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT;
                break;
            case DISABLED:
                mode = CaptureRequest.CONTROL_SCENE_MODE_DISABLED;
                break;
            case FACE_PRIORITY:
                mode = CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY;
                break;
            case FIREWORKS:
                mode = CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS;
                break;
            case HDR:
                mode = CaptureRequest.CONTROL_SCENE_MODE_HDR;
                break;
            case HIGH_SPEED_VIDEO:
                mode = CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO;
                break;
            case LANDSCAPE:
                mode = CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE;
                break;
            case NIGHT:
                mode = CaptureRequest.CONTROL_SCENE_MODE_NIGHT;
                break;
            case NIGHT_PORTRAIT:
                mode = CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT;
                break;
            case PARTY:
                mode = CaptureRequest.CONTROL_SCENE_MODE_PARTY;
                break;
            case PORTRAIT:
                mode = CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT;
                break;
            case SNOW:
                mode = CaptureRequest.CONTROL_SCENE_MODE_SNOW;
                break;
            case SPORTS:
                mode = CaptureRequest.CONTROL_SCENE_MODE_SPORTS;
                break;
            case STEADY_PHOTO:
                mode = CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO;
                break;
            case SUNSET:
                mode = CaptureRequest.CONTROL_SCENE_MODE_SUNSET;
                break;
            case THEATRE:
                mode = CaptureRequest.CONTROL_SCENE_MODE_THEATRE;
                break;
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        if (mode != -1) {
            captureBuilder.set(CONTROL_SCENE_MODE, mode);
            // camera2 applies CONTROL_SCENE_MODE only when CONTROL_MODE is USE_SCENE_MODE. Picking
            // the default scene mode therefore means plain AUTO control, and any other mode
            // switches to scene-mode control. If getDefaultSceneMode returns null, equals is false
            // and USE_SCENE_MODE is chosen.
            if (sceneMode.equals(getDefaultSceneMode())) {
                captureBuilder.set(CONTROL_MODE, CONTROL_MODE_AUTO);
            } else {
                captureBuilder.set(CONTROL_MODE, CONTROL_MODE_USE_SCENE_MODE);
            }
        } else {
            TaggedLogger.Companion.error("SceneMode %s not supported by SDK version %d", sceneMode, Build.VERSION.SDK_INT);
        }
    }

    @Override
    protected void setZoomDigital(final float zoom) {
        Rect sensorSize = characteristics.get(SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Without the active-array size no crop can be computed, so the builder keeps whatever
        // crop region it had.
        if (sensorSize == null) {
            return;
        }

        int width = (int) (sensorSize.width() / zoom);
        int height = (int) (sensorSize.height() / zoom);

        Rect cropRegion = new Rect(0, 0, width, height);
        int offsetWidth = (sensorSize.width() - width) / 2;
        int offsetHeight = (sensorSize.height() - height) / 2;
        cropRegion.offset(offsetWidth, offsetHeight);
        captureBuilder.set(SCALER_CROP_REGION, cropRegion);
    }

    void setPreviewBuilder(final CaptureRequest.Builder builder) throws Exception {
        // Stored before applyDefaults runs, so anything during it that reads previewBuilder, such
        // as prepareSettings, sees the new builder.
        previewBuilder = builder;
        applyDefaults();
    }

    protected void setCaptureBuilder(final CaptureRequest.Builder builder) {
        // Makes the builder the target of all later setter calls, until onSettingsApplied clears
        // it.
        captureBuilder = builder;
    }

    @Override
    public List<FlashMode> queryFlashModes() {
        int[] availableModes = characteristics.get(CONTROL_AE_AVAILABLE_MODES);
        List<FlashMode> result = new ArrayList<>();
        result.add(FlashMode.OFF);

        Boolean isFlashAvailable = characteristics.get(FLASH_INFO_AVAILABLE);
        // A missing flash-availability key counts as no flash.
        isFlashAvailable = isFlashAvailable == null ? false : isFlashAvailable;
        if (isFlashAvailable) {
            result.add(FlashMode.TORCH);
            result.add(FlashMode.ALWAYS_FLASH);
        }

        if (availableModes == null) {
            return result;
        }

        // AE off, on and always-flash add nothing. ALWAYS_FLASH is already listed from flash
        // presence, and setFlashMode has a fallback when the device lacks its AE mode.
        for (int availableMode : availableModes) {
            switch (availableMode) {
                case CONTROL_AE_MODE_OFF:
                    break;
                case CONTROL_AE_MODE_ON:
                    break;
                case CONTROL_AE_MODE_ON_AUTO_FLASH:
                    result.add(FlashMode.AUTO);
                    break;
                case CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                    break;
                case CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                    result.add(FlashMode.RED_EYE);
                    break;
                default:
                    TaggedLogger.Companion.warn("UNSUPPORTED flash mode = " + availableMode);
                    break;
            }
        }
        return result;
    }

    @Override
    public List<FocusMode> queryFocusModes() {
        // Keeps the device's order and returns an empty list when the key is missing. AF off is
        // reported as FIXED, and unknown modes are logged and skipped.
        int[] availableModes = characteristics.get(CONTROL_AF_AVAILABLE_MODES);
        List<FocusMode> result = new ArrayList<>();
        if (availableModes == null) {
            return result;
        }

        for (int availableMode : availableModes) {
            switch (availableMode) {
                case CONTROL_AF_MODE_AUTO:
                    result.add(FocusMode.AUTO);
                    break;
                case CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    result.add(FocusMode.CONTINUOUS_PICTURE);
                    break;
                case CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                    result.add(FocusMode.CONTINUOUS_VIDEO);
                    break;
                case CONTROL_AF_MODE_EDOF:
                    result.add(FocusMode.EDOF);
                    break;
                case CONTROL_AF_MODE_MACRO:
                    result.add(FocusMode.MACRO);
                    break;
                case CONTROL_AF_MODE_OFF:
                    result.add(FocusMode.FIXED);
                    break;
                default:
                    TaggedLogger.Companion.warn("UNSUPPORTED focus mode = " + availableMode);
                    break;
            }
        }
        return result;
    }

    @Override
    public List<RangeSupportInteger> queryFpsRanges() {
        Range<Integer>[] ranges = characteristics.get(CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        List<RangeSupportInteger> result = new ArrayList<>();
        for (Range<Integer> range : ranges) {
            result.add(new RangeSupportInteger(range.getLower(), range.getUpper()));
        }
        return result;
    }

    @Override
    public List<SizeSupport> queryJpegSizes() {
        int indexOfJpeg = indexOfValue(getPreviewFormats(), ImageFormat.JPEG);
        if (indexOfJpeg < 0) {
            TaggedLogger.Companion.error("Jpeg not supported");
        }
        return Camera2Settings.getSizesForFormats(characteristics, ImageFormat.JPEG);
    }

    @Override
    protected List<SizeSupport> queryPreviewSizes() {
        int[] formats = getPreviewFormats();
        int indexOfYuv420888 = indexOfValue(formats, ImageFormat.YUV_420_888);
        if (indexOfYuv420888 >= 0) {
            List<SizeSupport> sizes = Camera2Settings.getSizesForFormats(characteristics, ImageFormat.YUV_420_888);
            return new SizeRangeFilter(0, 1920, 0, 1080).filter(sizes);
        }
        return queryJpegSizes();
    }

    @Override
    public List<SceneMode> querySceneModes() {
        List<SceneMode> result = new ArrayList<>();
        final int[] availableSceneModes = characteristics.get(CONTROL_AVAILABLE_SCENE_MODES);
        if (availableSceneModes == null) {
            return result;
        }

        for (int i = 0; i < availableSceneModes.length; i++) {
            switch (availableSceneModes[i]) {
                case CaptureRequest.CONTROL_SCENE_MODE_ACTION:
                    result.add(SceneMode.ACTION);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_BARCODE:
                    result.add(SceneMode.BARCODE);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_BEACH:
                    result.add(SceneMode.BEACH);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT:
                    result.add(SceneMode.CANDLELIGHT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_DISABLED:
                    result.add(SceneMode.DISABLED);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY:
                    result.add(SceneMode.FACE_PRIORITY);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS:
                    result.add(SceneMode.FIREWORKS);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_HDR:
                    result.add(SceneMode.HDR);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO:
                    result.add(SceneMode.HIGH_SPEED_VIDEO);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE:
                    result.add(SceneMode.LANDSCAPE);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_NIGHT:
                    result.add(SceneMode.NIGHT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT:
                    result.add(SceneMode.NIGHT_PORTRAIT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_PARTY:
                    result.add(SceneMode.PARTY);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT:
                    result.add(SceneMode.PORTRAIT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SNOW:
                    result.add(SceneMode.SNOW);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SPORTS:
                    result.add(SceneMode.SPORTS);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO:
                    result.add(SceneMode.STEADY_PHOTO);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SUNSET:
                    result.add(SceneMode.SUNSET);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_THEATRE:
                    result.add(SceneMode.THEATRE);
                    break;
                default:
                    TaggedLogger.Companion.warn("UNSUPPORTED scene mode = " + availableSceneModes[i]);
                    break;
            }
        }
        return result;
    }

    @Override
    protected void onSettingsApplied(final boolean viaRequest) throws Exception {
        // && binds tighter than ||. A request is therefore sent when viaRequest is true, or when
        // the holder reports the camera not opened and preview not started with null.
        if (viaRequest || !config.isCameraOpened() && !config.isPreviewStartedWith(null)) {
            session.repeatRequest(captureBuilder.build());
        }
        // Cleared on every path, so each batch of setters needs its target set again.
        captureBuilder = null;
    }
}
