/*
 * Produces random waveform values for one attachment. loadWaveData computes them on the IO
 * scheduler and hands the list to the callback on the main thread, which drives WaveLoadQueue to
 * its next task.
 */
package app.note.wave

import logging.core.Logger
import com.evernote.note.composer.Attachment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.random.Random

class WaveTask(
    private val attachment: Attachment,
    private val callback: AttachmentListener,
    private val count: Int
) {
    private val maxValue = 10

    fun loadWaveData() {
        Logger.debug("lxm attachment loadWaveData....count = $count")
        Single.create<List<Double>> { emitter ->
            val waveList = computeWave(count)
            emitter.onSuccess(waveList)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ waveData ->
                callback.onAttachment(null, attachment, waveData)
            }, Functions.ERROR_CONSUMER)
    }

    fun computeWave(count: Int): List<Double> {
        val result = mutableListOf<Double>()
        for (i in 0..count) {
            // 固定小数点符号，保证格式化结果可被toDouble解析
            val decimalFormat = DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT))
            // nextInt(10) gives 0 to 9, so each value lies between -0.5 and 0.4; for example, 3
            // gives 3/10 - 0.5 = -0.2.
            val random = Random.nextInt(maxValue)
            val waveValue = (random * 1.0 / maxValue - 0.5).let {
                decimalFormat.format(it).toDouble()
            }
            Logger.debug("wave value = $waveValue")
            result.add(waveValue)
        }
        return result
    }

}
