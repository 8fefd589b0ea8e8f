package com.evernote.android.permission.sharing

import io.reactivex.functions.Function

internal class ResourceMapper<T : Any, R : Any> : Function<T, R> {

    override fun apply(t: T): R =
            @Suppress("UNCHECKED_CAST") (t as Pair<String, String>).let { (noteGuid, resourceHash) ->
                SharingAdapter.SharingResource(noteGuid, false, resourceHash) as R
            }

    companion object {

        val instance = ResourceMapper<Pair<String, String>, SharingAdapter.SharingResource>()
    }
}
