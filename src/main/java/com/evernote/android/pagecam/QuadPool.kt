package com.evernote.android.pagecam

import androidx.core.util.Pools

/**
 * Reusable pool for [DocArea] instances. See [DocArea] for more information on reusing [DocArea] instances.
 */
internal val pool = Pools.SynchronizedPool<DocArea>(20)
