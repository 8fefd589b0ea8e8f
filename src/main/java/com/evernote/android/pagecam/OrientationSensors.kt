package com.evernote.android.pagecam

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Class for collecting orientation, linear acceleration, and rotational velocity data from
 * onboard sensors. If a needed sensor is not present, that variable will always return the
 * value set by [FloatArray.fill].
 */
class OrientationSensors(private val context: Context) {

    /**
     * sensorManager is a getter, so reading it here works even though it is declared below. Absent
     * sensors give null.
     */
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val linearAccelerationSensor = sensorManager.getDefaultSensor(
            Sensor.TYPE_LINEAR_ACCELERATION)
    private val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    private val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

    private val listener = object : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent) {
            // Same monitor as the @Synchronized methods, so readers never see an array half
            // copied.
            synchronized(this@OrientationSensors) {

                // Unreliable events are dropped; the arrays keep their previous values.
                if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    return
                }

                when (event.sensor.type) {
                    // Only the first three values are copied, even when the event carries more.
                    Sensor.TYPE_ACCELEROMETER -> System.arraycopy(event.values, 0,
                            accelerometerValues, 0, accelerometerValues.size)

                    Sensor.TYPE_MAGNETIC_FIELD -> System.arraycopy(event.values, 0,
                            magneticValues, 0, magneticValues.size)

                    Sensor.TYPE_LINEAR_ACCELERATION -> System.arraycopy(event.values, 0,
                            linearAcceleration, 0, linearAcceleration.size)

                    Sensor.TYPE_GYROSCOPE -> System.arraycopy(event.values, 0, gyroscopeValues, 0,
                            gyroscopeValues.size)
                }

                // start() fills both arrays with NaN; no rotation is computed until each has had
                // an event.
                if (accelerometerValues[0].isNaN() || magneticValues[0].isNaN()) {
                    return
                }

                // getRotationMatrix returns false when it can't compute a matrix, e.g. in free
                // fall; orientation then keeps its last values.
                val gotRotation = SensorManager.getRotationMatrix(rotationMatrix,
                        inclinationMatrix, accelerometerValues, magneticValues)

                if (gotRotation) {
                    SensorManager.getOrientation(rotationMatrix, orientation)
                    // swap and rotate the orientation axes
                    val roll = orientation[0]
                    // Index 0 takes index 2, index 1 is negated, and index 2 becomes minus the
                    // saved index 0 plus π/2: a saved 0 gives about -1.571.
                    orientation[0] = orientation[2]
                    orientation[1] = -orientation[1]
                    orientation[2] = -(roll + Math.PI / 2).toFloat()
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // do nothing
        }
    }

    private val accelerometerValues = FloatArray(3)
    private val linearAcceleration = FloatArray(3)
    private val magneticValues = FloatArray(3)
    private val gyroscopeValues = FloatArray(3)
    private val rotationMatrix = FloatArray(16)
    private val inclinationMatrix = FloatArray(16)
    private val orientation = FloatArray(3)

    @Volatile
    private var isRegistered = false

    private val sensorManager: SensorManager
        get() = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager


    /**
     * Check if the sensor readings returned for this device make sense. In particular, make sure
     * the vector 0 values are not NaN.
     * @return True if the device's values are valid, false otherwise.
     */
    @Synchronized
    fun hasValidReadings(): Boolean {
        // Stays false on devices missing the linear acceleration sensor, the gyroscope, or either
        // sensor that orientation needs.
        return !(linearAcceleration[0].isNaN() ||
                orientation[0].isNaN() ||
                gyroscopeValues[0].isNaN())
    }

    /**
     * Register appropriate sensor listeners.
     */
    @Synchronized
    fun start() {
        if (!isRegistered) {
            // Missing sensors are skipped; their arrays stay NaN.
            if (accelerometer != null) {
                sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
            }
            if (linearAccelerationSensor != null) {
                sensorManager.registerListener(listener, linearAccelerationSensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
            if (magnetometer != null) {
                sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL)
            }
            if (gyroscope != null) {
                sensorManager.registerListener(listener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL)
            }

            // Filling after registering is safe because events wait for this same monitor, so none
            // land before the fill.
            accelerometerValues.fill(Float.NaN)
            linearAcceleration.fill(Float.NaN)
            magneticValues.fill(Float.NaN)
            gyroscopeValues.fill(Float.NaN)
            orientation.fill(Float.NaN)

            isRegistered = true
        }
    }

    /**
     * Unregister all listeners for the associated sensors.
     */
    @Synchronized
    fun stop() {
        if (isRegistered) {
            // The flag is cleared first, so start() called afterward registers again.
            isRegistered = false
            sensorManager.unregisterListener(listener)
        }
    }

    /**
     * Get linear acceleration, in m/s^2 on the x, y and z axes.
     * @return 3 floating point values that represent m/s^2 of linear acceleration.
     */
    @Synchronized
    fun getLinearAcceleration(): FloatArray {
        // Returns the live array, not a copy; later events overwrite its contents.
        return linearAcceleration
    }

    @Synchronized
    fun getOrientation(): FloatArray {
        return orientation
    }

    /**
     * Get rotational velocity around the x, y and z axes. The sign of the values indicates
     * the direction of rotation--positive values represent a counter-clockwise direction of
     * rotation, while negative values represent a clockwise direction of rotation.
     * @return 3 floating point values that represent radians/second of rotation.
     */
    @Synchronized
    fun getGyroscopeValues(): FloatArray {
        return gyroscopeValues
    }
}
