package app.velvitra.update

import io.reactivex.functions.BiFunction

/**
 * Pairs the session with the list of client space guids.
 */
internal object SessionGuidsZipper : BiFunction<Any, Any, Any>
{
    /**
     * The session must be the first source and the guid list the second, or the casts throw.
     */
    override fun apply(t1: Any, t2: Any): Any
    {
        val sessionStr = t1 as String
        val guids = t2 as List<String>
        return Pair(sessionStr, guids)
    }
}
