/*
 * Maps errors to a value for SpaceBean streams; the logger tag comes from the VelviTraRepository
 * passed in.
 */
package app.velvitra.update

import android.util.Log
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Function

/**
 * Logs the error and falls back to an empty [SpaceBean].
 */
internal class EmptySpaceBeanFallback(private val manager: VelviTraRepository) : Function<Any, Any>
{
    /**
     * The getter reads loggerTag again on each access rather than caching it.
     */
    private val TAG: String
        get() = manager.loggerTag

    override fun apply(t: Any): Any
    {
        // Input must be a Throwable; any other value makes the cast throw.
        val e = t as Throwable
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, e.toString())
        }
        return SpaceBean()
    }
}
