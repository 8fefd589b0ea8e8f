/*
 * Reports the device's CPU core count and top clock in MHz, read once from the sysfs CPU directory
 * on the first use of either public property. Only entries named cpu followed by digits count as
 * cores. Each core's cpufreq max-frequency file is read in kHz and the largest value wins. If no
 * value can be read, or the directory cannot be listed, the default clock is used instead.
 */
package com.evernote.android.hardware

import android.util.Log
import java.io.File
import java.io.FilenameFilter
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import logging.core.Logger

object CpuManager {

    /**
     * Fallback clock in MHz, not kHz.
     */
    private var defaultFrequency = 1800

    val maxFrequency get() = stats.maxFrequency

    val numberOfCores get() = stats.numberOfCores

    internal class Stats(val numberOfCores: Int, val maxFrequency: Int) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Stats) return false
            return numberOfCores == other.numberOfCores && maxFrequency == other.maxFrequency
        }

        override fun hashCode(): Int {
            var result = numberOfCores
            result = 31 * result + maxFrequency
            return result
        }

        override fun toString(): String {
            return "Stats(numberOfCores=$numberOfCores, maxFrequency=$maxFrequency)"
        }
    }

    /**
     * StatsProvider computes the value on the first read of either property, and the same Stats is
     * reused afterwards.
     */
    private val stats by lazy(StatsProvider)

    private object StatsProvider : () -> Stats {
        override fun invoke(): Stats {
            val pattern = Pattern.compile("cpu\\d+")
            val files = File("/sys/devices/system/cpu").listFiles(CpuDirFilter(pattern))
            if (files == null) {
                // An unlistable directory gives two cores and the default clock, which is already
                // in MHz, so no division by 1000 follows.
                return Stats(2, defaultFrequency)
            } else {
                // An empty listing still reports one core.
                val cores = maxOf(files.size, 1)
                val lastException = Ref.ObjectRef<Exception?>()
                // Each reader returns -1 for a missing, empty or non-numeric file, and an empty
                // sequence also maps to -1, so -1 means no core gave a value.
                var maxFrequency = files.asSequence().map(MaxFrequencyReader(lastException)).maxOrNull() ?: -1
                if (maxFrequency == -1) lastException.element?.let { Logger.log(Log.ASSERT, null, null, it.message) }

                if (maxFrequency == -1) {
                    Logger.log(Log.ASSERT, null, null, "Changed default frequency to $defaultFrequency MHz")
                    // The read values are in kHz, the default is in MHz
                    maxFrequency = defaultFrequency * 1000
                }

                Logger.d("CPU cores $cores, max frequency $maxFrequency")
                // Integer division truncates: for example, 1804800 kHz becomes 1804 MHz.
                return Stats(cores, maxFrequency / 1000)
            }
        }

        // Reads the first line of a core's max frequency file; a failure is kept in lastException
        private class MaxFrequencyReader(private val lastException: Ref.ObjectRef<Exception?>) : (File) -> Int {
            override fun invoke(file: File): Int {
                return try {
                    File(file, "cpufreq/cpuinfo_max_freq").readLines().firstOrNull()?.trim()?.let {
                        it.toIntOrNull()
                    } ?: -1
                } catch (e: Exception) {
                    lastException.element = e
                    -1
                }
            }
        }

        private class CpuDirFilter(private val pattern: Pattern) : FilenameFilter {
            override fun accept(dir: File?, name: String?) = pattern.matcher(name).matches()
        }
    }
}
