/*
 * Both functions compare the clock with one shared lastCallTime and update it on every call, so
 * calls at 0 ms and then 200 ms make the second isRapidTap return true.
 */
package app.core

private var lastCallTime = 0L

/**
 * 节流处理：距离上次调用不足 300 毫秒时返回 true
 */
fun isRapidTap(): Boolean {
    val curTime = System.currentTimeMillis()
    return if (curTime - lastCallTime < 300) {
        lastCallTime = curTime
        true
    } else {
        lastCallTime = curTime
        false
    }
}

/**
 * 节流处理，根据超时时间判断
 */
fun isRapidTapWithin(timeout: Long): Boolean {
    val curTime = System.currentTimeMillis()
    return if (curTime - lastCallTime < timeout) {
        lastCallTime = curTime
        true
    } else {
        lastCallTime = curTime
        false
    }
}
