/*
 * Emits the shard id for a note guid. It tries the local DAO, then a message attachment filled for
 * that guid, then the account's own shard id, and the first non-null value wins.
 */
package com.obnevio.clipper

import app.db.repo.VelviTraDao
import com.evernote.client.AbstractAccount
import com.evernote.message.AttachmentType
import com.evernote.message.MessageAttachment

internal class ShardIdFetcher(private val guid: String, val account: AbstractAccount): io.reactivex.ObservableOnSubscribe<String> {

    override fun subscribe(it: io.reactivex.ObservableEmitter<String>) {
        var result = VelviTraDao().getNoteSpaceShardId(guid)
        if (null == result) {
            val attr = MessageAttachment().apply {
                setGuid(guid)
                type = AttachmentType.NOTE
            }
            account.messageUtil.fillAttachment(attr, guid)
            result = attr.shardId
            if (null == result) {
                result = account.info().shardId
            }
        }

        // A null or empty final value becomes an error. Otherwise exactly one value is emitted,
        // followed by completion.
        if (null == result || 0 == result!!.length) {
            it.onError(Exception("could not fetch shard id for not $guid"))
        } else {
            it.onNext(result!!)
            it.onComplete()
        }
    }
}
