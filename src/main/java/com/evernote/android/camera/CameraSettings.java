package com.evernote.android.camera;

import android.graphics.Matrix;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pools;

import com.evernote.android.camera.util.AspectRatioFilter;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Abstraction for camera settings.
 * <p/>
 * Implementation detail: The editor keeps only the values of the settings which are set on it. Editors, applied
 * settings and value holders are pooled and reused. Also the results of the queries are cached.
 * <p/>
 * <p>Properties can be checked with supports... methods.</p>
 */
public abstract class CameraSettings {

    public static final SettingKey<FocusMode> focusModeKey =
            new SettingKey<>(FocusMode.class, "FOCUS_MODE_KEY");
    public static final SettingKey<Integer> jpegQualityKey =
            new SettingKey<>(Integer.class, "JPEG_QUALITY_KEY");
    public static final SettingKey<Integer> jpegOrientationKey =
            new SettingKey<>(Integer.class, "JPEG_ORIENTATION_KEY");
    public static final SettingKey<RangeSupportInteger> fpsRangeKey =
            new SettingKey<>(RangeSupportInteger.class, "FPS_RANGE_KEY");
    public static final SettingKey<Location> gpsLocationKey =
            new SettingKey<>(Location.class, "GPS_LOCATION_KEY");
    public static final SettingKey<FlashMode> flashModeKey =
            new SettingKey<>(FlashMode.class, "FLASH_MODE_KEY");
    public static final SettingKey<Float> zoomDigitalKey =
            new SettingKey<>(Float.class, "ZOOM_DIGITAL_KEY");
    public static final SettingKey<ViewPosition> focusAreaKey =
            new SettingKey<>(ViewPosition.class, "FOCUS_AREA_KEY");
    public static final SettingKey<ViewPosition> exposureAreaKey =
            new SettingKey<>(ViewPosition.class, "EXPOSURE_AREA_KEY");
    public static final SettingKey<SceneMode> sceneModeKey =
            new SettingKey<>(SceneMode.class, "SCENE_MODE_KEY");
    private static final SettingKey<SizeSupport> previewSizeKey =
            new SettingKey<>(SizeSupport.class, "PREVIEW_SIZE_KEY");
    private static final SettingKey<SizeSupport> jpegSizeKey =
            new SettingKey<>(SizeSupport.class, "JPEG_SIZE_KEY");

    /**
     * Each pool holds at most 20 idle instances. Objects released beyond that are left for the
     * garbage collector.
     */
    private static final Pools.SynchronizedPool<SettingsEditor> editorPool = new Pools.SynchronizedPool<>(20);
    private static final Pools.SynchronizedPool<AppliedSettings> appliedPool = new Pools.SynchronizedPool<>(20);
    private static final Pools.SynchronizedPool<SettingsValues> valuesPool = new Pools.SynchronizedPool<>(20);

    private final Map<SettingKey<?>, List<?>> valueCache;
    private SizeSupport maxSize;
    private final SettingsValues settingsValues;

    /**
     * Initializes the cache for the queries.
     *
     * @throws Exception Anything caused by initialization of the underlying camera.
     */
    protected CameraSettings() throws Exception {
        // Passing null gives an empty values holder. Every current setting lives in it, and
        // editors merge into it in apply.
        settingsValues = SettingsValues.obtain(null);
        CameraHolder.getInstance();
        valueCache = new HashMap<>();
    }

    private static String mapToString(Map<SettingKey<?>, Object> keyMap, String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.append('{');

        Iterator<SettingKey<?>> iterator = keyMap.keySet().iterator();
        while (iterator.hasNext()) {
            SettingKey<?> settingKey = iterator.next();

            sb.append(settingKey.toString());
            sb.append('=');
            sb.append(keyMap.get(settingKey));

            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append('}');
        return sb.toString();
    }

    /**
     * Sorts the list it is given in place, then wraps that same list rather than a copy, so a
     * query result that cannot be modified will fail here.
     */
    private static <T extends Comparable<T>> List<T> sortedCopy(List<T> list) {
        Collections.sort(list);
        return Collections.unmodifiableList(list);
    }

    /**
     * Use a state, where the flash is off.
     *
     * @return A flash mode which should be set as default.
     */
    protected FlashMode chooseFlashMode() {
        // Prefers OFF, then AUTO, then the first supported mode in enum order. Returns null only
        // when no flash mode is supported.
        if (supportsFlashMode(FlashMode.OFF)) {
            return FlashMode.OFF;
        }
        if (supportsFlashMode(FlashMode.AUTO)) {
            return FlashMode.AUTO;
        }

        List<FlashMode> flashModes = getFlashModes();
        if (!flashModes.isEmpty()) {
            return flashModes.get(0);
        }

        return null;
    }

    /**
     * Prefers the continuous picture focus mode, then auto focus.
     *
     * @return A focus mode which should be set as default.
     */
    protected FocusMode chooseFocusMode() {
        // Returns null only when no focus mode is supported at all. Callers skip setting the focus
        // mode in that case.
        if (supportsFocusMode(FocusMode.CONTINUOUS_PICTURE)) {
            return FocusMode.CONTINUOUS_PICTURE;
        }
        if (supportsFocusMode(FocusMode.AUTO)) {
            return FocusMode.AUTO;
        }

        List<FocusMode> focusModes = getFocusModes();
        if (!focusModes.isEmpty()) {
            return focusModes.get(0);
        }

        return null;
    }

    /**
     * @return The currently set flash mode.
     */
    public FlashMode getFlashMode() {
        return settingsValues.getFlashMode();
    }

    /**
     * @return The currently set focus mode.
     */
    public FocusMode getFocusMode() {
        return settingsValues.getFocusMode();
    }

    /**
     * @return The currently set GPS location.
     * @see #setLocation(android.location.Location)
     */
    public Location getLocation() {
        return settingsValues.getLocation();
    }

    /**
     * @return The currently set JPEG orientation, or -1 if none is set.
     * @see #setJpegOrientation(int)
     */
    public int getJpegOrientation() {
        return settingsValues.getJpegOrientation();
    }

    /**
     * @return Quality of the JPEG image, or -1 if none is set.
     * @see #setJpegQuality(int)
     */
    public int getJpegQuality() {
        return settingsValues.getJpegQuality();
    }

    /**
     * @return The maximum supported picture size, which can be used to take a full resolution picture.
     * @see #getJpegSizes()
     */
    public final SizeSupport getMaxPictureSize() {
        // The maximum is computed once, the first time it is needed. Collections.max throws if
        // queryJpegSizes returns an empty list.
        if (maxSize == null) {
            List<SizeSupport> pictureSizes = queryJpegSizes();
            maxSize = Collections.max(pictureSizes, SizeSupport.AREA_COMPARATOR);
        }

        return maxSize;
    }

    /**
     * @return A list of all supported flash modes in this configuration.
     */
    public final List<FlashMode> getFlashModes() {
        // The cache is keyed by the setting keys and is filled on first use. Each query runs at
        // most once per instance.
        List<FlashMode> modes = (List<FlashMode>) valueCache.get(flashModeKey);
        if (modes == null) {
            modes = sortedCopy(queryFlashModes());
            valueCache.put(flashModeKey, modes);
        }
        return modes;
    }

    /**
     * @return A list of all supported focus modes in this configuration.
     */
    public final List<FocusMode> getFocusModes() {
        List<FocusMode> modes = (List<FocusMode>) valueCache.get(focusModeKey);
        if (modes == null) {
            modes = sortedCopy(queryFocusModes());
            valueCache.put(focusModeKey, modes);
        }
        return modes;
    }

    /**
     * @return A list of all supported frame rate range groups in this configuration.
     */
    public final List<RangeSupportInteger> getFpsRanges() {
        List<RangeSupportInteger> ranges = (List<RangeSupportInteger>) valueCache.get(fpsRangeKey);
        if (ranges == null) {
            ranges = sortedCopy(queryFpsRanges());
            valueCache.put(fpsRangeKey, ranges);
        }
        return ranges;
    }

    /**
     * @return A list of all supported sizes for taking a picture in this configuration.
     */
    public final List<SizeSupport> getJpegSizes() {
        List<SizeSupport> sizes = (List<SizeSupport>) valueCache.get(jpegSizeKey);
        if (sizes == null) {
            // Keeps only the sizes that pass AspectRatioFilter, which is built from the largest
            // picture size.
            sizes = sortedCopy(new AspectRatioFilter(getMaxPictureSize()).filterByRatio(queryJpegSizes()));
            valueCache.put(jpegSizeKey, sizes);
        }
        return sizes;
    }

    /**
     * @return A list of all supported sizes for the preview in this configuration.
     */
    public final List<SizeSupport> getPreviewSizes() {
        List<SizeSupport> sizes = (List<SizeSupport>) valueCache.get(previewSizeKey);
        if (sizes == null) {
            sizes = queryPreviewSizes();
            // Preview sizes are filtered with the aspect ratio of the largest picture size, not of
            // a preview size.
            sizes = new AspectRatioFilter(getMaxPictureSize()).filterByRatio(sizes);
            sizes = sortedCopy(sizes);
            valueCache.put(previewSizeKey, sizes);
        }
        return sizes;
    }

    /**
     * @return All supported scene modes.
     */
    public final List<SceneMode> getSceneModes() {
        List<SceneMode> sceneModes = (List<SceneMode>) valueCache.get(sceneModeKey);
        if (sceneModes == null) {
            sceneModes = sortedCopy(querySceneModes());
            valueCache.put(sceneModeKey, sceneModes);
        }
        return sceneModes;
    }

    public float getZoomDigital() {
        return settingsValues.getZoomDigital();
    }

    /**
     * Applies the default settings.
     */
    protected final void applyDefaults() throws Exception {
        TaggedLogger.Companion.debug("Hardware level " + getHardwareLevel());

        TaggedLogger.Companion.debug("Supported sizes preview all " + Arrays.toString(queryPreviewSizes().toArray()));
        TaggedLogger.Companion.debug("Supported sizes preview filtered " + Arrays.toString(getPreviewSizes().toArray()));
        TaggedLogger.Companion.debug("Supported sizes jpeg all " + Arrays.toString(queryJpegSizes().toArray()));
        TaggedLogger.Companion.debug("Supported sizes jpeg filtered " + Arrays.toString(getJpegSizes().toArray()));
        TaggedLogger.Companion.debug("Supported focus modes " + Arrays.toString(getFocusModes().toArray()));
        TaggedLogger.Companion.debug("Supported flash modes " + Arrays.toString(getFlashModes().toArray()));
        TaggedLogger.Companion.debug("Supported scene modes " + Arrays.toString(getSceneModes().toArray()));
        TaggedLogger.Companion.debug("Supported preview formats %s", Arrays.toString(CameraApi.CameraHelper.imageFormatNames(getPreviewFormats())));
        TaggedLogger.Companion.debug("Supported picture formats %s", Arrays.toString(CameraApi.CameraHelper.imageFormatNames(getPictureFormats())));

        SettingsEditor editor = edit();
        FocusMode focusMode = chooseFocusMode();
        if (focusMode != null) {
            editor.setFocusMode(focusMode);
        }
        FlashMode flashMode = chooseFlashMode();
        if (flashMode != null) {
            editor.setFlashMode(flashMode);
        }
        SceneMode defaultSceneMode = getDefaultSceneMode();
        editor.setJpegQuality(100);

        // The sensor orientation has to be set before the display orientation is read on the next
        // line.
        CameraApi.CameraHelper.setSensorOrientation(getSensorOrientation());
        editor.setJpegOrientation(CameraApi.CameraHelper.getDisplayOrientation());

        if (supportsZoom()) {
            editor.setZoomDigital(1.0f);
        }
        // Applies the defaults synchronously on the calling thread. The returned AppliedSettings
        // is not recycled here.
        editor.apply();

        // These defaults go straight into the stored values without calling the setters. They only
        // show up through getters, toString and the parcelable helper.
        if (supportsFocusArea()) {
            settingsValues.values.put(focusAreaKey, ViewPosition.DEFAULT);
        }
        if (supportsExposureArea()) {
            settingsValues.values.put(exposureAreaKey, ViewPosition.DEFAULT);
        }
        if (defaultSceneMode != null) {
            settingsValues.values.put(sceneModeKey, defaultSceneMode);
        }
    }

    /**
     * @param flashMode The test flash mode.
     * @return <code>True</code>, if the flash mode is supported.
     */
    public final boolean supportsFlashMode(FlashMode flashMode) {
        return getFlashModes().contains(flashMode);
    }

    /**
     * @return <code>True</code>, if auto focus is supported.
     */
    public boolean supportsAutoFocus() {
        return supportsFocusMode(FocusMode.AUTO);
    }

    /**
     * @param focusMode The test focus mode.
     * @return <code>True</code>, if the focus mode is supported.
     */
    public final boolean supportsFocusMode(FocusMode focusMode) {
        return getFocusModes().contains(focusMode);
    }

    /**
     * @param sceneMode The test scene mode.
     * @return <code>True</code>, if the scene mode is supported.
     */
    public final boolean supportsSceneMode(SceneMode sceneMode) {
        return getSceneModes().contains(sceneMode);
    }

    public final ParcelableHelper toParcelable() {
        return new ParcelableHelper(this);
    }

    @Override
    public String toString() {
        return mapToString(settingsValues.values, "CameraSettings");
    }

    public final SettingsEditor edit() {
        return SettingsEditor.obtain(this);
    }

    /**
     * After the new settings have been applied.
     *
     * @param valuesChanged <code>True</code>, if any value changed during the apply process.
     */
    protected abstract void onSettingsApplied(boolean valuesChanged) throws Exception;

    protected abstract SceneMode getDefaultSceneMode();

    public abstract int getSensorOrientation();

    /**
     * @return The current hardware level.
     */
    public abstract HardwareLevel getHardwareLevel();

    /**
     * @return The maximum digital zoom level.
     * @see #supportsZoom()
     */
    public abstract float getMaxZoomDigital();

    /**
     * @return A list of supported image formats for taking a picture.
     * @see android.graphics.ImageFormat
     */
    public abstract int[] getPictureFormats();

    /**
     * @return A list of supported image formats for the preview.
     * @see android.graphics.ImageFormat
     */
    public abstract int[] getPreviewFormats();

    /**
     * Checks, if setting the exposure area is supported.
     *
     * @return <code>True</code>, if the capture device supports the exposure area.
     */
    public abstract boolean supportsExposureArea();

    /**
     * Check if setting the focus area is supported.
     *
     * @return <code>True</code>, if the capture device supports the focus area.
     */
    public abstract boolean supportsFocusArea();

    /**
     * Checks, if the zoom functionality is supported at all.
     *
     * @return <code>True</code>, if zoom is supported.
     * @see #getMaxZoomDigital()
     */
    public abstract boolean supportsZoom();

    protected abstract void prepareSettings() throws Exception;

    /**
     * Sets the position where the exposure metering should be evaluated.
     *
     * @param area The position.
     * @throws Exception Anything that is thrown, when setting the exposure area.
     * @see #supportsExposureArea()
     */
    protected abstract void setExposureArea(ViewPosition area) throws Exception;

    /**
     * Sets the flash mode for taking a picture.
     *
     * @param flashMode The mode for the flash.
     * @throws Exception Anything that is thrown, when setting the flash mode.
     * @see #getFlashModes()
     * @see #supportsFlashMode(FlashMode)
     */
    protected abstract void setFlashMode(FlashMode flashMode) throws Exception;

    /**
     * Sets the position where the focus metering should be evaluated.
     *
     * @param area The position.
     * @throws Exception Anything that is thrown, when setting the focus area.
     * @see #supportsFocusArea()
     */
    protected abstract void setFocusArea(ViewPosition area) throws Exception;

    /**
     * Sets the {@link FocusMode} to the capture session.
     */
    protected abstract void setFocusMode(FocusMode focusMode) throws Exception;

    /**
     * Sets the wanted frame rate range.
     *
     * @param fpsRange The value to be set.
     * @throws Exception Anything that is thrown, when setting the fps range.
     * @see #getFpsRanges()
     */
    protected abstract void setFpsRange(RangeSupportInteger fpsRange) throws Exception;

    /**
     * Sets the location used when taking a picture.
     *
     * @param location The GPS location.
     * @throws Exception Anything that is thrown, when setting the location.
     */
    protected abstract void setLocation(Location location) throws Exception;

    /**
     * The orientation value for the JPEG information.
     *
     * @param orientation The orientation.
     * @throws Exception Anything that is thrown when setting the JPEG orientation.
     */
    protected abstract void setJpegOrientation(int orientation) throws Exception;

    /**
     * @param quality The quality. 0 is the lowest quality, 100 is the best quality.
     * @throws Exception Anything that is thrown when setting the quality.
     */
    protected abstract void setJpegQuality(int quality) throws Exception;

    /**
     * Sets the scene mode.
     *
     * @param sceneMode The scene mode to be set.
     * @throws Exception When the scene mode cannot be set.
     */
    protected abstract void setSceneMode(SceneMode sceneMode) throws Exception;

    /**
     * Sets the digital zoom.
     *
     * @param zoom The zoom level. {@code 1.0} means no zoom, which is the default value.
     * @throws Exception Anything that is thrown when setting the zoom.
     * @see #getMaxZoomDigital()
     */
    protected abstract void setZoomDigital(float zoom) throws Exception;

    protected abstract List<FlashMode> queryFlashModes();

    protected abstract List<FocusMode> queryFocusModes();

    protected abstract List<RangeSupportInteger> queryFpsRanges();

    protected abstract List<SizeSupport> queryJpegSizes();

    protected abstract List<SizeSupport> queryPreviewSizes();

    protected abstract List<SceneMode> querySceneModes();

    public enum HardwareLevel {FULL, LIMITED, LEGACY}

    public enum FlashMode {OFF, ALWAYS_FLASH, AUTO, RED_EYE, TORCH}

    public enum FocusMode {AUTO, INFINITY, MACRO, FIXED, EDOF, CONTINUOUS_VIDEO, CONTINUOUS_PICTURE}

    public enum SceneMode {
        ACTION, BARCODE, BEACH, CANDLELIGHT, DISABLED, FACE_PRIORITY, FIREWORKS, HDR, HIGH_SPEED_VIDEO, LANDSCAPE,
        NIGHT, NIGHT_PORTRAIT, PARTY, PORTRAIT, SNOW, SPORTS, STEADY_PHOTO, SUNSET, THEATRE
    }

    public static class ViewPosition implements Parcelable {

        /**
         * Built with adjustForOrientation set to false, so toDisplayPosition returns DEFAULT
         * itself.
         */
        public static final ViewPosition DEFAULT = new ViewPosition(100, 100, 50, 50, false);

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public ViewPosition createFromParcel(Parcel source) {
                return new ViewPosition(source.readInt(),
                        source.readInt(),
                        source.readFloat(),
                        source.readFloat(),
                        source.readByte() == 1);
            }

            @Override
            public ViewPosition[] newArray(int size) {
                return new ViewPosition[size];
            }
        };

        private final int mHeight;
        private final int mWidth;
        private final float mX;
        private final float mY;
        private final boolean adjustForOrientation;

        public ViewPosition(int width, int height, float x, float y) {
            mWidth = width;
            mHeight = height;
            mX = x;
            mY = y;
            adjustForOrientation = true;
        }

        private ViewPosition(int width, int height, float x, float y, boolean adjustForOrientation) {
            mWidth = width;
            mHeight = height;
            mX = x;
            mY = y;
            this.adjustForOrientation = adjustForOrientation;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public ViewPosition toDisplayPosition() {
            // Positions created with adjustForOrientation set to false, such as DEFAULT, are
            // returned unmapped.
            if (!adjustForOrientation) {
                // raw screen position without correction
                return this;
            }

            // build the mapping matrix
            Matrix matrix = new Matrix();
            PreviewCoordinateMapper.getInstance().buildCameraMatrix(matrix);

            // convert height and width with the matrix
            int width = (int) matrix.mapRadius(mWidth);
            int height = (int) matrix.mapRadius(mHeight);

            // calculate rotation
            int rotation = CameraApi.CameraHelper.getFrontOrientation();
            // With a 90 or 270 degree rotation, the axes swap, so the mapped width and height
            // trade places.
            if (rotation == 90 || rotation == 270) {
                // flip width and height
                int orientation = width;
                width = height;
                height = orientation;
            }

            // convert position with the matrix
            float[] xyPoint = {mX, mY};
            matrix.mapPoints(xyPoint);
            // The result uses the public constructor, which sets adjustForOrientation to true.
            return new ViewPosition(width, height, xyPoint[0], xyPoint[1]);
        }

        @Override
        public String toString() {
            return "ViewPosition{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mWidth);
            dest.writeInt(mHeight);
            dest.writeFloat(mX);
            dest.writeFloat(mY);
            dest.writeByte((byte) (adjustForOrientation ? 1 : 0));
        }
    }

    public static final class AppliedSettings {

        private SettingsEditor editor;
        private SettingsValues oldValues;
        private SettingsValues newValues;

        private AppliedSettings() {
            // can only be used as wrapper
        }

        static AppliedSettings obtain(SettingsEditor editor, SettingsValues oldValues, SettingsValues newValues) {
            AppliedSettings instance = appliedPool.acquire();
            if (instance == null) {
                instance = new AppliedSettings();
            }
            instance.editor = editor;
            instance.oldValues = oldValues;
            instance.newValues = newValues;
            return instance;
        }

        public SettingsValues getNewValues() {
            return newValues;
        }

        public SettingsValues getOldValues() {
            return oldValues;
        }

        public boolean containsSetting(SettingKey<?> key) {
            // Answers from the editor's pending keys, so it is true for any key that was set, even
            // if the value did not change.
            return editor.pendingValues.containsKey(key);
        }

        /**
         * Recycles the editor and both value snapshots along with this wrapper. After this call,
         * none of them may be used by the caller.
         */
        void recycle() {
            editor.recycle();
            editor = null;

            oldValues.recycle();
            oldValues = null;

            newValues.recycle();
            newValues = null;

            appliedPool.release(this);
        }
    }

    public static final class ParcelableHelper implements Parcelable {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public Object createFromParcel(Parcel source) {
                return new ParcelableHelper(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new ParcelableHelper[size];
            }
        };

        private final Map<SettingKey<?>, Object> values;

        ParcelableHelper(CameraSettings cameraSettings) {
            // Copies the current values at construction time. Later edits to the settings do not
            // show up in this helper.
            values = Collections.unmodifiableMap(new HashMap<>(cameraSettings.settingsValues.values));
        }

        @Override
        public String toString() {
            return mapToString(values, "ParcelableHelper");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Set<SettingKey<?>> keys = values.keySet();
            dest.writeInt(keys.size());

            for (SettingKey<?> key : keys) {
                Object value = values.get(key);
                dest.writeString(key.keyName);
                dest.writeSerializable(key.valueType);
                if (value == null) {
                    dest.writeInt(-1);
                } else if (value instanceof Parcelable) {
                    dest.writeInt(1);
                    dest.writeParcelable((Parcelable) value, flags);
                } else if (value instanceof Serializable) {
                    dest.writeInt(2);
                    dest.writeSerializable((Serializable) value);
                } else {
                    // Any value type that is neither Parcelable nor Serializable cannot be
                    // written, so it fails here instead of being silently dropped.
                    throw new IllegalStateException("Not implemented");
                }
            }
        }

        ParcelableHelper(Parcel source) {
            Map<SettingKey<?>, Object> values = new HashMap<>();
            int count = source.readInt();

            for (int index = 0; index < count; ++index) {
                String keyName = source.readString();
                Class valueType = (Class) source.readSerializable();
                // The key is rebuilt from its name and type. Since equals compares both of these,
                // it matches the static key constants.
                SettingKey<?> key = new SettingKey<>(valueType, keyName);
                switch (source.readInt()) {
                    case 1:
                        // Loads the value with the class loader of the key's value type, so the
                        // value's own class can be found when it is read back.
                        values.put(key, source.readParcelable(key.getValueType().getClassLoader()));
                        break;
                    case 2:
                        values.put(key, source.readSerializable());
                        break;
                    case -1:
                        values.put(key, null);
                        break;
                    default:
                        throw new IllegalStateException("Not implemented");
                }
            }

            this.values = Collections.unmodifiableMap(values);
        }
    }

    public static final class SettingKey<T> {
        private final Class<T> valueType;
        private final String keyName;

        SettingKey(Class<T> valueType, String keyName) {
            this.valueType = valueType;
            this.keyName = keyName;
        }

        public Class<T> getValueType() {
            return valueType;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            SettingKey<?> that = (SettingKey<?>) object;
            if (!valueType.equals(that.valueType)) {
                return false;
            }
            if (!keyName.equals(that.keyName)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = valueType.hashCode();
            result = 31 * result + keyName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return keyName;
        }
    }

    public static final class SettingsValues {

        private final Map<SettingKey<?>, Object> values = new HashMap<>();

        private SettingsValues() {
            // use the static method
        }

        /**
         * Pooled instances are cleared in recycle, so a fresh obtain starts out empty apart from
         * the copied entries.
         */
        static SettingsValues obtain(SettingsValues wrapped) {
            SettingsValues instance = valuesPool.acquire();
            if (instance == null) {
                instance = new SettingsValues();
            }

            if (wrapped != null) {
                instance.values.putAll(wrapped.values);
            }

            return instance;
        }

        @SuppressWarnings("unchecked")
        protected final <T> T get(SettingKey<T> key) {
            return (T) values.get(key);
        }

        public FlashMode getFlashMode() {
            return get(flashModeKey);
        }

        public FocusMode getFocusMode() {
            return get(focusModeKey);
        }

        public Location getLocation() {
            return get(gpsLocationKey);
        }

        public int getJpegOrientation() {
            Integer value = get(jpegOrientationKey);
            return value == null ? -1 : (int) value;
        }

        public int getJpegQuality() {
            Integer value = get(jpegQualityKey);
            return value == null ? -1 : (int) value;
        }

        public float getZoomDigital() {
            Float zoomDigital = get(zoomDigitalKey);
            // Returns -1 when no zoom is set, the same sentinel the integer getters use.
            return zoomDigital == null ? -1 : zoomDigital;
        }

        void recycle() {
            values.clear();
            valuesPool.release(this);
        }
    }

    /**
     * Collects a list of settings in order to apply them together.
     * <p>
     * <p>
     * If a value is <code>null</code>, a default value will be set where one is available.
     * </p>
     * <p>
     * <p>
     * Create a new editor by calling {@link CameraSettings#edit()} on an existing instance.
     * </p>
     */
    public static final class SettingsEditor {
        private final Map<SettingKey<?>, Object> pendingValues = new HashMap<>();
        private final Map<SettingKey<?>, Object> appliedValues = new HashMap<>();
        private int generation;

        private CameraSettings settings;

        private SettingsEditor() {
            // use the static method
        }

        static SettingsEditor obtain(CameraSettings settings) {
            SettingsEditor instance = editorPool.acquire();
            if (instance == null) {
                instance = new SettingsEditor();
            }
            instance.settings = settings;
            // The display rotation is stored as the editor's generation, which mergeFrom compares
            // between editors.
            instance.generation = CameraHolder.getInstance().getDisplayRotation();
            return instance;
        }

        public Future<?> commitAsync() {
            return CameraHolder.getInstance().applySettings(this);
        }

        /**
         * Runs prepareSettings first, then pushes only keys whose pending value differs from the
         * stored one into the camera. The stored values are merged only after every setter has
         * returned, so a setter that throws leaves settingsValues unchanged.
         */
        AppliedSettings apply() throws Exception {
            settings.prepareSettings();

            TaggedLogger.Companion.debug(mapToString(pendingValues, "Settings set "));

            for (SettingKey<?> key : pendingValues.keySet()) {
                Object newValue = pendingValues.get(key);
                Object oldValue = settings.settingsValues.get(key);

                final boolean changed;
                // A value counts as changed when exactly one of old and new is null, or both are
                // non-null and unequal. Setting a key to the value it already has does nothing and
                // is not recorded in appliedValues.
                if ((oldValue == null && newValue != null) || (oldValue != null && newValue == null)) {
                    changed = true;
                } else {
                    changed = (oldValue != null && !oldValue.equals(newValue));
                }

                if (changed) {
                    // A null focus mode falls back to chooseFocusMode. If no mode is supported at
                    // all, the key is skipped with a warning instead of passing null to the
                    // setter.
                    if (focusModeKey.equals(key)) {
                        if (newValue == null) {
                            newValue = settings.chooseFocusMode();
                        }

                        if (newValue == null) {
                            TaggedLogger.Companion.warn("New focus mode is null");
                        } else {
                            settings.setFocusMode((FocusMode) newValue);
                            appliedValues.put(key, newValue);
                        }
                    } else if (jpegQualityKey.equals(key)) {
                        // A null quality falls back to 100, the same value applyDefaults uses.
                        // appliedValues still records the original null, not the fallback.
                        settings.setJpegQuality(newValue == null ? 100 : (int) newValue);
                        appliedValues.put(key, newValue);
                    } else if (jpegOrientationKey.equals(key)) {
                        // A null orientation falls back to the current display orientation at
                        // apply time.
                        settings.setJpegOrientation(newValue == null ? CameraApi.CameraHelper.getDisplayOrientation() : (int) newValue);
                        appliedValues.put(key, newValue);
                    } else if (fpsRangeKey.equals(key)) {
                        settings.setFpsRange((RangeSupportInteger) newValue);
                        appliedValues.put(key, newValue);
                    } else if (gpsLocationKey.equals(key)) {
                        settings.setLocation((Location) newValue);
                        appliedValues.put(key, newValue);
                    } else if (flashModeKey.equals(key)) {
                        // A null flash mode falls back to chooseFlashMode, the same way as the
                        // focus mode.
                        if (newValue == null) {
                            newValue = settings.chooseFlashMode();
                        }

                        if (newValue == null) {
                            TaggedLogger.Companion.warn("New flash mode is null");
                        } else {
                            settings.setFlashMode((FlashMode) newValue);
                            appliedValues.put(key, newValue);
                        }
                    } else if (zoomDigitalKey.equals(key)) {
                        // A null zoom falls back to 1.0, which means no zoom.
                        settings.setZoomDigital(newValue == null ? 1.0f : (float) newValue);
                        appliedValues.put(key, newValue);
                    } else if (focusAreaKey.equals(key)) {
                        settings.setFocusArea((ViewPosition) newValue);
                        appliedValues.put(key, newValue);
                    } else if (exposureAreaKey.equals(key)) {
                        settings.setExposureArea((ViewPosition) newValue);
                        appliedValues.put(key, newValue);
                    } else if (sceneModeKey.equals(key)) {
                        // A null scene mode falls back to getDefaultSceneMode. If that is null
                        // too, the setter is skipped.
                        if (newValue == null) {
                            newValue = settings.getDefaultSceneMode();
                        }

                        if (newValue == null) {
                            TaggedLogger.Companion.warn("New scene mode is null");
                        } else {
                            settings.setSceneMode((SceneMode) newValue);
                            appliedValues.put(key, newValue);
                        }
                    } else {
                        // Every key that can reach pendingValues must have a branch here. A new
                        // SettingKey without one makes apply throw once its value changes.
                        throw new IllegalStateException("not implemented");
                    }
                }
            }

            // oldValues is a snapshot taken before the merge, and newValues is one taken after.
            // Both come from the pool and are handed back through AppliedSettings.recycle.
            SettingsValues oldValues = SettingsValues.obtain(settings.settingsValues);
            // All pending keys are stored, including unchanged ones and the raw nulls. The
            // fallback values chosen above are not what gets stored here.
            settings.settingsValues.values.putAll(pendingValues);
            SettingsValues newValues = SettingsValues.obtain(settings.settingsValues);

            TaggedLogger.Companion.debug(mapToString(appliedValues, "Settings applied "));

            // The flag is true only if at least one setter ran. An editor with no effective change
            // still triggers the callback, with false.
            settings.onSettingsApplied(!appliedValues.isEmpty());
            return AppliedSettings.obtain(this, oldValues, newValues);
        }

        void recycle() {
            pendingValues.clear();
            appliedValues.clear();
            // -1 marks a recycled editor, so mergeFrom will not match it against a live generation
            // unless the display rotation is also -1.
            generation = -1;
            // Drops the owner reference before the editor goes back to the pool. After recycle the
            // editor must not be used until obtain sets a new owner.
            settings = null;
            editorPool.release(this);
        }

        public SettingsEditor setExposureArea(ViewPosition focusArea) {
            pendingValues.put(exposureAreaKey, focusArea);
            return this;
        }

        public SettingsEditor setFlashMode(FlashMode flashMode) {
            pendingValues.put(flashModeKey, flashMode);
            return this;
        }

        public SettingsEditor setFocusArea(ViewPosition focusArea) {
            pendingValues.put(focusAreaKey, focusArea);
            return this;
        }

        public SettingsEditor setFocusMode(FocusMode focusMode) {
            pendingValues.put(focusModeKey, focusMode);
            return this;
        }

        public SettingsEditor setLocation(Location location) {
            pendingValues.put(gpsLocationKey, location);
            return this;
        }

        public SettingsEditor setJpegOrientation(int jpegOrientation) {
            pendingValues.put(jpegOrientationKey, jpegOrientation);
            return this;
        }

        public SettingsEditor setJpegQuality(int quality) {
            pendingValues.put(jpegQualityKey, quality);
            return this;
        }

        public SettingsEditor mergeFrom(SettingsEditor fromEditor) {
            // Only editors created under the same display rotation are merged. Stale values from a
            // different rotation are dropped.
            if (fromEditor == null || fromEditor.generation != generation) {
                return this;
            }

            for (SettingKey<?> key : fromEditor.pendingValues.keySet()) {
                // Values already set on this editor win. Only keys missing here are copied over
                // from the other editor.
                if (!pendingValues.containsKey(key)) {
                    Object value = fromEditor.pendingValues.get(key);
                    TaggedLogger.Companion.debug("set missing %s with %s", key.keyName, value);
                    pendingValues.put(key, value);
                }
            }
            return this;
        }

        public SettingsEditor setFromHelper(ParcelableHelper helper) {
            for (SettingKey<?> key : helper.values.keySet()) {
                Object value = helper.values.get(key);
                TaggedLogger.Companion.debug("set parcelable helper %s with %s", key.keyName, value);
                pendingValues.put(key, value);
            }
            return this;
        }

        public SettingsEditor setZoomDigital(float zoom) {
            // Written as a negated range so that NaN is rejected too. For example, with a maximum
            // of 4.0, the value 0.5 is refused with a warning and the editor keeps no zoom entry.
            if (!(zoom >= 1.0f && zoom <= settings.getMaxZoomDigital())) {
                TaggedLogger.Companion.warn("zoom value not allowed %f, maxZoomDigital %f", zoom, settings.getMaxZoomDigital());
                return this;
            }

            pendingValues.put(zoomDigitalKey, zoom);
            return this;
        }

        @Override
        public String toString() {
            return mapToString(pendingValues, "Editor");
        }
    }
}
