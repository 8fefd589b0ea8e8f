/*
 * Rx mapping function that turns a (note GUID, hash) pair into a SharingResource with a fixed
 * linked flag; the two shared instances serve the non-linked and linked tables.
 */
package com.evernote.android.permission.sharing

import io.reactivex.functions.Function

internal class ResourceMapper<T : Any, R : Any>(private val linked: Boolean) : Function<T, R> {

    override fun apply(t: T): R =
            @Suppress("UNCHECKED_CAST") (t as Pair<String, String>).let { (noteGuid, resourceHash) ->
                SharingAdapter.SharingResource(noteGuid, linked, resourceHash) as R
            }

    companion object {

        val instance = ResourceMapper<Pair<String, String>, SharingAdapter.SharingResource>(false)

        val linkedInstance = ResourceMapper<Pair<String, String>, SharingAdapter.SharingResource>(true)
    }
}
